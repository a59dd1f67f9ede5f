/*
 * Handles push broadcasts from the JPush library by action. It logs registration ids, custom
 * messages, rich push callbacks and connection changes. When a notification arrives while the app
 * process is running, it marks an unread message on the main activity. When a notification is
 * opened and the process is not running, it launches the app. Before dispatch, formatExtras turns
 * the whole extras bundle into one log string.
 */
package com.zenvetia.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.zenvetia.doctor.app.AppManager;
import com.zenvetia.doctor.ui.activity.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Every branch and formatExtras read this bundle directly; a null bundle makes
            // formatExtras throw, and the catch below then ends handling before any branch runs.
            Bundle bundle = intent.getExtras();
            Logger.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            // Each branch compares the action with a library constant; an action that matches none
            // is only logged.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d("JPush", "[MyReceiver] 接收到推送下来的通知");
                Logger.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                // The unread count is set only while the app's process is running, and each
                // notification passes 1 rather than adding to a count.
                if(AppManager.isProcessRunning(context, "com.zenvetia.doctor")){
                    MainActivity activity = MainActivity.getInstance();
                    activity.setUnreadMsg(1);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d("JPush", "[MyReceiver] 用户点击打开了通知");
                // Only a process that is not running gets the launcher intent; if the process is
                // running, opening the notification does nothing more here.
                if(!AppManager.isProcessRunning(context,"com.zenvetia.doctor")){
                    Intent mAppStartIntent = context.getPackageManager().getLaunchIntentForPackage("com.zenvetia.doctor");
                    // NEW_TASK is needed because startActivity is called with a receiver's
                    // context, not an activity.
                    mAppStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(mAppStartIntent);
                    }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Logger.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle){
        // Reads each key as the type it was stored as: the notification id as an int, the
        // connection flag as a boolean, and the extra JSON expanded into one line per inner key.
        // Every other key is read as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or missing extra JSON string is logged and adds nothing to the output.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    // For example, the extra {"a":"1","b":"2"} adds two lines, one with [a - 1]
                    // and one with [b - 2], each after the outer key.
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so malformed JSON adds no
                    // lines for this key, and the loop moves on to the next key.
                    Logger.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
