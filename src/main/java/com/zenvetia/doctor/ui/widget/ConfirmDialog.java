/*
 * Two-button confirm dialog built from texts passed to the constructor. onCreate binds those texts
 * to the layout's views. The negative button only closes the dialog, while the positive button
 * closes it and then runs the caller's listener with the clicked view.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zenvetia.doctor.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {

    private Context context;
    private View.OnClickListener listener;
    private String title;
    private String content;
    private String positiveText;
    private String negativeText;

    private TextView titleView;
    private TextView contentView;
    private TextView negativeView;
    private TextView positiveView;

    /**
     * Not cancelable, so back presses and outside touches are ignored and only the two buttons
     * close it; the context must be an Activity because of the cast.
     */
    public ConfirmDialog(Context context, String title, String content, String positiveText, String negativeText,
                         View.OnClickListener listener) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
        setOwnerActivity((Activity) context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The view fields are found here, so they stay null until the dialog is first created by
        // show().
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        negativeView = (TextView) findViewById(R.id.tv_negative);
        positiveView = (TextView) findViewById(R.id.tv_positive);

        titleView.setText(title);
        contentView.setText(content);
        positiveView.setText(positiveText);
        negativeView.setText(negativeText);

        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; it runs after dismiss, with the positive view as its
                // argument.
                dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }
}
