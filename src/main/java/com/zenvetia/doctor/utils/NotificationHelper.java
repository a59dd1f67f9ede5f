/*
 * Posts a JPush local notification with the given title, text and id.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

public class NotificationHelper {

    public static void addLocalNotification(Context context, String msgTitle, String msgText, long notificationId) {
        JPushLocalNotification ln = new JPushLocalNotification();
        // Builder id 0 selects the default JPush notification builder.
        ln.setBuilderId(0);
        ln.setContent(msgText);
        ln.setTitle(msgTitle);
        // No delay or broadcast time is set here.
        ln.setNotificationId(notificationId);

        JPushInterface.addLocalNotification(context, ln);
    }
}
