/*
 * Maps login-state broadcasts to the home fragment's error note: a login success hides it, and a
 * login failure or a logout shows it.
 */
package com.zenvetia.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetia.doctor.ui.activity.MainActivity;

public class AgoraStatusReceiver extends BroadcastReceiver {

    /**
     * Set once at construction; if it is null, or its home fragment is not set yet, every
     * broadcast is ignored.
     */
    private MainActivity activity;

    public AgoraStatusReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null && activity.mHomeFragment != null) {
            String action = intent.getAction();
            if ("action.agora_login_success".equals(action)) {
                activity.mHomeFragment.showErrorNote(false);
            } else if ("action.agora_login_fail".equals(action)) {
                activity.mHomeFragment.showErrorNote(true);
            } else if ("action.agora_logout".equals(action)) {
                activity.mHomeFragment.showErrorNote(true);
            }
        }
    }
}
