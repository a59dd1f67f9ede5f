/*
 * Shows a wrap-content update prompt with version, size and content text, a close icon and a
 * positive button. The positive button closes the dialog and then runs the listener set through
 * setUpdateListener. The view-setting methods use fields found in onCreate, so the dialog must be
 * shown before they are called, and blank values leave the layout's own text in place.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.utils.DateUtils;

/**
 * Dialog used to remind user when APP has new version
 */
public class UpdateDialog extends Dialog {

    private Context context;

    private View.OnClickListener updateListener;

    private ImageView closeView;
    private TextView versionView;
    private TextView sizeView;
    private TextView contentView;
    private TextView positiveView;

    public UpdateDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        setOwnerActivity((Activity) context);
        // Not cancelable, so the back key leaves the prompt open; the close icon and the positive
        // button are the only ways to dismiss it, and hideCloseButton can remove the icon.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeView = (ImageView) findViewById(R.id.iv_cancel);
        versionView = (TextView) findViewById(R.id.tv_version);
        sizeView = (TextView) findViewById(R.id.tv_size);
        contentView = (TextView) findViewById(R.id.tv_content);
        positiveView = (TextView) findViewById(R.id.tv_positive);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (updateListener != null) {
                    updateListener.onClick(v);
                }
            }
        });
    }

    /**
     * Null is ignored, so an existing listener is kept.
     */
    public void setUpdateListener(View.OnClickListener l) {
        if (l != null) {
            this.updateListener = l;
        }
    }

    /**
     * Passing false does nothing, and this method never makes a hidden close button visible again.
     */
    public void hideCloseButton(boolean hidden) {
        if (hidden) {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * Calling this before show() throws NullPointerException, because contentView is only assigned
     * in onCreate; text for which DateUtils.isBlank is true is skipped.
     */
    public void setContent(String text) {
        if (!DateUtils.isBlank(text)) {
            contentView.setText(text);
        }
    }

    public void setVersion(String version) {
        if (!DateUtils.isBlank(version)) {
            versionView.setText(version);
        }
    }

    public void setSize(String size) {
        if (!DateUtils.isBlank(size)) {
            sizeView.setText(size);
        }
    }
}
