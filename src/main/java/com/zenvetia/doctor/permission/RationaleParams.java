/*
 * Carries the button string resources, message, request code and permissions for a rationale
 * dialog, and round-trips them through a Bundle so a dialog fragment can rebuild them from its
 * arguments.
 */
package com.zenvetia.doctor.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * 提示信息参数Bean
 */
public class RationaleParams {

    int positiveButton;
    int negativeButton;
    String rationaleMessage;
    int requestCode;
    String[] permissions;

    RationaleParams(int positiveButton, int negativeButton, String rationaleMessage, int requestCode, String[] permissions) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.rationaleMessage = rationaleMessage;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * Keys must match toBundle exactly; a missing int key reads as 0 and a missing string or array
     * reads as null.
     */
    RationaleParams(Bundle bundle) {
        positiveButton = bundle.getInt("positiveButton");
        negativeButton = bundle.getInt("negativeButton");
        rationaleMessage = bundle.getString("rationaleMsg");
        requestCode = bundle.getInt("requestCode");
        permissions = bundle.getStringArray("permissions");
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("positiveButton", positiveButton);
        bundle.putInt("negativeButton", negativeButton);
        bundle.putString("rationaleMsg", rationaleMessage);
        bundle.putInt("requestCode", requestCode);
        bundle.putStringArray("permissions", permissions);
        return bundle;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; the two int
     * fields must be valid string resource ids.
     */
    AlertDialog createDialog(Context context, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setCancelable(false).setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener).setMessage(rationaleMessage).create();
    }

}
