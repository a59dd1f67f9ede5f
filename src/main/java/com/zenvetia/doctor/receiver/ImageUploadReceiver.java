/*
 * Reacts to the status broadcasts from the image upload service, which are told apart by an
 * integer flag. Each finished upload result goes to the chat fragment of the chat activity held by
 * the Agora manager, so the fragment can update the picture.
 */
package com.zenvetia.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.bean.ImageUploadResult;
import com.zenvetia.doctor.service.ImageUploadIntentService;
import com.zenvetia.doctor.ui.activity.ChatActivity;

public class ImageUploadReceiver extends BroadcastReceiver{

    private static final String TAG = ImageUploadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive:" + Thread.currentThread().getId());
        // A missing flag defaults to -1. The service sends 0 when it is created, and that needs no
        // action here; 1 carries a finished ImageUploadResult.
        int flag = intent.getIntExtra(ImageUploadIntentService.EXTRA_FLAG, -1);
        Log.d(TAG," flag:" + flag);
        switch (flag) {
            case -1:
                Log.d(TAG,"ImageUpload Service Destroy...");
                break;
            case 0:
                break;
            case 1:
                ImageUploadResult result = intent.getParcelableExtra(ImageUploadIntentService.EXTRA_RESULT);
                Log.d(TAG,"ImageUpload Result.... " + result.getObjectKey() + "status: " + result.getStatus());
                updatePicInChat(result);
                break;
        }
    }

    private void updatePicInChat(ImageUploadResult uploadResult) {
        // The chat activity is read from the shared manager, not from the receiving context.
        ChatActivity chatActivity = AgoraManager.getInstance().chatActivity;
        if (chatActivity.getChatFragmentInstance() != null) {
            chatActivity.getChatFragmentInstance().updatePic(uploadResult);
        }

    }
}
