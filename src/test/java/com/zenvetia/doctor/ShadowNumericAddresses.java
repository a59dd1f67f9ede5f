package com.zenvetia.doctor;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's InetAddresses.isNumericAddress takes any host name for a numeric address, so the OSS client
 * would refuse the bucket's endpoint; tells numeric addresses apart as Android does (tests' host setup).
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return com.google.common.net.InetAddresses.isInetAddress(address);
    }
}
