/*
 * Shows an AlertDialog whose positive button opens the system's details screen for this app, where
 * the user can change permissions, and the return arrives as an activity result under a request
 * code. Builder gathers the host, message, title, button texts, negative listener and request
 * code; build passes them to the private constructor, which creates the dialog at once, and show
 * only displays it. Empty button texts fall back to the platform OK and Cancel strings.
 */
package com.zenvetia.doctor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class AppSettingsDialog {

    private AlertDialog dialog;

    private AppSettingsDialog(final Object host, final Context context, String rationale, String title, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener listener, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(rationale);
        builder.setTitle(title);
        String realTitle = TextUtils.isEmpty(positiveButtonText)? context.getString(android.R.string.ok):positiveButtonText;
        String realCancelTitle = TextUtils.isEmpty(negativeButtonText)?context.getString(android.R.string.cancel):negativeButtonText;
        // Request codes of zero or below, including the builder's default -1, become 3249 so
        // startActivityForResult gets a positive code; setRequestCode(0) also yields 3249.
        final int realCode = requestCode<=0?3249:requestCode;

        builder.setPositiveButton(realTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The package Uri scopes the settings screen to this app, using the package name
                // from context.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startSettingsForResult(host,intent,realCode);
            }
        });
        // The negative listener may be null, in which case the button only dismisses the dialog.
        builder.setNegativeButton(realCancelTitle, listener);
        dialog = builder.create();
    }

    /**
     * Only Activity, support Fragment and platform Fragment hosts can start settings; for any
     * other host type no branch matches and the click starts nothing.
     */
    private void startSettingsForResult(Object host, Intent intent,int requestCode){
        if (host instanceof Activity) {
            ((Activity)host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment)host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment)host).startActivityForResult(intent, requestCode);
        }
    }

    public void show(){
        this.dialog.show();
    }

    public static class Builder {
        private final Object host;
        private final Context context;
        private final String rationale;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * -1 means unset; the dialog constructor turns it into the default code.
         */
        private int requestCode = -1;

        /**
         * The only constructor takes an Activity, which serves as both the result host and the
         * dialog context, so a fragment can't be made the host through this builder.
         */
        public Builder(Activity host, String rationale) {
            this.host = host;
            this.context = host;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeButton(String negative, DialogInterface.OnClickListener negativeListener) {
            this.negativeText = negative;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this.host, this.context, this.rationale, this.title, this.positiveText, this.negativeText, this.negativeListener, this.requestCode);
        }

    }

}
