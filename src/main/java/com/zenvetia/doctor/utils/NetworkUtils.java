/*
 * Maps the active network to ConnectivityManager.TYPE_MOBILE, TYPE_WIFI or -1, and tells whether
 * such a code counts as usable.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关工具类
 *
 */

public class NetworkUtils {

    /**
     * 判断网络连接类型
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network returns -1 at once. An active network that is not connected, or any
        // type other than mobile and Wi-Fi, also ends as -1.
        if (networkInfo == null) {
            return netType;
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                netType = ConnectivityManager.TYPE_MOBILE;
            } else if (nType == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                netType = ConnectivityManager.TYPE_WIFI;
            }
        }
        return netType;
    }

    /**
     * 判断网络连接类型是否有效
     * Wifi or Mobile
     */
    public static boolean isValidNetworkType(int netType) {
        // Only mobile and Wi-Fi give true; -1 and every other code fall through to false.
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                return true;
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case -1:
                return false;

        }
        return false;
    }
}
