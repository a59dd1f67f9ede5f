/*
 * Shows a full-screen, cancelable sheet offering voice call, video call and cancel. Voice and
 * video each run the listener registered for them, if any, and then close the dialog, while taps
 * on the empty area or on cancel only close it. Listeners are read at click time, so they may be
 * set before or after show().
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenvetia.doctor.R;

/**
 * Dialog use to choose to start voice or video call
 */
public class CallTypeDialog extends Dialog {

    private Context context;

    private TextView voiceCallView;
    private TextView videoCallView;
    private TextView cancelView;

    private View.OnClickListener voiceCallListener;
    private View.OnClickListener videoCallListener;

    /**
     * The context is cast to Activity to become the owner, so an application or service context
     * throws ClassCastException here.
     */
    public CallTypeDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        setOwnerActivity((Activity) context);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_call_type);
        // Match-parent size lets the transparent view_empty area cover the screen around the
        // options, which is what turns an outside tap into dismiss().
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        voiceCallView = (TextView) findViewById(R.id.tv_voice_call);
        videoCallView = (TextView) findViewById(R.id.tv_video_call);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        voiceCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A voice choice with no listener registered still closes the dialog.
                if (voiceCallListener != null) {
                    voiceCallListener.onClick(v);
                }
                dismiss();
            }
        });

        videoCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCallListener != null) {
                    videoCallListener.onClick(v);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null is ignored, so a registered listener can be replaced but not cleared.
     */
    public void setVoiceCallListener(View.OnClickListener l) {
        if (l != null) {
            this.voiceCallListener = l;
        }
    }

    public void setVideoCallListener(View.OnClickListener l) {
        if (l != null) {
            this.videoCallListener = l;
        }
    }
}
