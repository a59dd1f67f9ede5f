/*
 * Shows a full-screen, non-cancelable progress indicator whose bar and "n / 100" label change
 * through setProgress. setProgress posts the value to a Handler created in onCreate, and that
 * handler's handleMessage applies it. Callers on any thread therefore reach the views on the
 * thread that created the dialog.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetia.doctor.R;

/**
 * Dialog of upload process indicator
 */
public class UploadProgressDialog extends Dialog {

    private Context context;

    private ProgressBar progressBar;
    private TextView progressText;

    private Handler progressHandler;

    public UploadProgressDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        setOwnerActivity((Activity) context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressText = (TextView) findViewById(R.id.tv_progress);

        // The no-argument Handler binds to the Looper of the thread running onCreate; setProgress
        // before show() finds this field null and throws.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateProgress(msg.arg1);
            }
        };
    }

    public void setProgress(int progress) {
        // Zero and negative values are dropped, so this method cannot move the bar back to 0.
        if (progress > 0) {
            Message msg = Message.obtain();
            msg.arg1 = progress;
            progressHandler.sendMessage(msg);
        }
    }

    private void updateProgress(int progress) {
        if (progress > 0) {
            progressBar.setProgress(progress);
            // For 45 the label reads "45 / 100"; the label shows values above 100 exactly as
            // given.
            String text = progress + " / 100";
            progressText.setText(text);
        }
    }
}
