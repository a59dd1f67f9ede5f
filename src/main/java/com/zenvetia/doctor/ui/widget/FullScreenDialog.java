/*
 * Non-cancelable dialog in the Full_Screen style showing a fixed layout, so only a dismiss call
 * from code closes it.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenvetia.doctor.R;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.Full_Screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_full_srceen);
        setCancelable(false);
    }
}
