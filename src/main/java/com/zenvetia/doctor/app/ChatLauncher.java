package com.zenvetia.doctor.app;

import android.content.Context;
import android.content.Intent;

import com.zenvetia.doctor.ui.activity.ChatActivity;

public class ChatLauncher {
    //启动语音，视频通话
    public static void startChat(Context context,String name,String avatar,int mode, String endTime){
        // startCall passes MODE_ALL. The extra keys are name, avatar, mode and time.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("mode", mode);
        intent.putExtra("time",endTime);
        context.startActivity(intent);
    }
}
