package com.zenvetia.doctor.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

public class NotificationHelper {

    public static void addLocalNotification(Context context, String msgTitle, String msgText, long delayMillis) {
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent(msgText);
        ln.setTitle(msgTitle);
        // delayMillis is used as the notification id. No delay or broadcast time is set here.
        ln.setNotificationId(delayMillis);

        JPushInterface.addLocalNotification(context, ln);
    }
}
