/*
 * Shows the dialog_rule layout in a transparent window with no title, sized to its content. It is
 * closed by tapping tv_rule_close.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.zenvetia.doctor.R;

/**
 * 预约规则对话框, 规则文字在 dialog_rule 布局中
 */
public class RuleDialog extends Dialog {

    public RuleDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rule);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // findViewById only finds the view after setContentView; if tv_rule_close is absent from
        // the layout, this throws NullPointerException.
        findViewById(R.id.tv_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
