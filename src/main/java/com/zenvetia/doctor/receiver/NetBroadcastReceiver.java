/*
 * Passes connectivity changes to the listener held in MainActivity.mNetEvent. On each
 * CONNECTIVITY_ACTION broadcast it asks NetworkUtils for the current network type and hands that
 * int on, or does nothing when no listener is set.
 */
package com.zenvetia.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.utils.NetworkUtils;

/**
 * 网络状态变化广播, 把当前网络类型告诉 MainActivity.mNetEvent
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so only connectivity broadcasts do work here.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // -1 when there is no usable network, see NetworkUtils.getNetworkType.
            int netType = NetworkUtils.getNetworkType(context);
            // mNetEvent is a static field that may be null while no screen has set it.
            if (MainActivity.mNetEvent != null) {
                MainActivity.mNetEvent.onNetChange(netType);
            }
        }
    }

    /**
     * 网络状态变化监听
     */
    public interface NetChangeListener {
        void onNetChange(int netType);
    }
}
