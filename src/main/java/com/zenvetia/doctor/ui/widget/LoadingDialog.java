/*
 * A borderless loading dialog that shows dialog_loading in a window sized to its content.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.zenvetia.doctor.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    /**
     * Back still closes it, but a touch outside does not.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this line
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
