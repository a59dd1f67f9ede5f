/*
 * Starts a consultation call in one of two ways. sendConsultMessage packs the target into a
 * Message with what 1000 and sends it to AgoraManager's handler. openConsultCall, on the UI
 * thread, writes the target into shared AgoraManager and AppContext fields and then opens the
 * single-chat screen.
 */
package com.zenvetia.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AgoraStatusEnum;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.ChatLauncher;
import com.zenvetia.doctor.ui.activity.ChatActivity;

public class ConsultCallHelper {


    @Deprecated
    public static void sendConsultMessageWithoutId(String targetChannledId, String targetName, String targetHeadImg, String orderId) {
        // Same as sendConsultMessage with no targetId, so the bundle gets no targetId entry.
        sendConsultMessage(targetChannledId, targetName, targetHeadImg, orderId, null);
    }

    public static void sendConsultMessage(String targetChannledId, String targetName, String targetHeadImg, String orderId, String targetId) {
        Message callMessage = new Message();
        callMessage.what = 1000;
        callMessage.getData().putString("targetChannel", targetChannledId);
        callMessage.getData().putString("targetName", targetName);
        callMessage.getData().putString("targetHeadImage", targetHeadImg);
        // orderId must parse as an int; null or non-numeric text throws NumberFormatException
        // before anything is sent.
        callMessage.getData().putInt("targetOrderId", Integer.valueOf(orderId));
        if (targetId != null) {
            callMessage.getData().putInt("targetId", Integer.valueOf(targetId));
        }
        AgoraManager.getInstance().getHandler().sendMessage(callMessage);
    }

    public static void openConsultCall(final int targetId, final String targetName, final String targetHeadImg, final String targetChannledId) {
        Log.i("xzAgoraEngine", "openConsult Call");
        // This context is cast to Activity to reach runOnUiThread, so AgoraManager must be holding
        // an Activity.
        final Context context = AgoraManager.getInstance().getContext();
        final AgoraManager agoraManager = AgoraManager.getInstance();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Signal login is started only when the status is OFF_LINE; the target fields are
                // then assigned and the chat opened whatever the login outcome.
                if (AgoraManager.signalStatus == AgoraStatusEnum.OFF_LINE) {
                    agoraManager.loginSignal();
                }
                agoraManager.targetName = targetName;
                agoraManager.targetId = targetId;
                AppContext.targetHeadImage = targetHeadImg;
                agoraManager.targetChannel = targetChannledId;
                ChatLauncher.startChat(context, targetName, targetHeadImg, ChatActivity.MODE_SINGLE_CHAT, "");
            }
        });
    }


}
