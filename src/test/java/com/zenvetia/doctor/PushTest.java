/*
 * Checks the app's push setup and the receiver of push broadcasts under Robolectric. The first
 * test inspects what application startup registered with the push library and posts a local
 * notification. The other two send broadcasts as the push service would, then read the messages
 * tab's unread dot, the shared unread count and the next started activity. Whether opening a
 * notification launches the app depends on the process list that the shadow activity manager
 * reports.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.StartActivity;
import com.zenvetia.doctor.utils.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void appStartsPushWithCustomBuilderAndPostsLocalNotification() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppContext);
        // Builder number 1 uses the app's custom notification layout.
        assertEquals(R.layout.customer_notitfication_layout, JPushInterface.builders.get(1).layout);
        // A non-empty registration id shows the push library was started when the application was
        // created.
        assertTrue(JPushInterface.getRegistrationID(app).length() > 0);

        NotificationHelper.addLocalNotification(app, "预约提醒", "您的预约即将开始", 1001);
        // The helper posts under the id it is given, so the shadow manager finds the notification
        // by 1001.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1001);
        assertEquals("预约提醒", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的预约即将开始", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationReceivedLightsUnreadDotWhileAppRuns() throws Exception {
        MainActivity main = Driver.login();
        ListView appointments = main.findViewById(R.id.lv_my_appointments);
        Driver.waitUntil(() -> appointments.getCount() > 0); // the home page, with its unread count, has come
        View messagesTab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0)).getChildAt(1);
        View dot = messagesTab.findViewWithTag("dot");
        messagesTab.performClick();
        // Opening the messages tab clears the dot; runFor lets the tab's work finish before the
        // check.
        Driver.runFor(200);
        assertEquals(View.GONE, dot.getVisibility());

        push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a9b"));
        push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "{}"));
        push(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        // Registration, custom message and connection-change broadcasts all leave the unread dot
        // off.
        assertEquals(View.GONE, dot.getVisibility());

        push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        assertEquals(View.VISIBLE, dot.getVisibility());
        // A received notification raises the shared unread count by one, from 0 here, and shows
        // the dot.
        assertEquals(1, AppContext.unreadCount);

        // Opening the notification while the app runs starts nothing.
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void notificationOpenedLaunchesAppWhenNotRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only JPush's own process runs, not the app's.
        ActivityManager.RunningAppProcessInfo pushProcess = new ActivityManager.RunningAppProcessInfo();
        pushProcess.processName = "com.zenvetia.doctor:pushcore";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(pushProcess));
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // With no process named after the app's package alone, opening the notification starts
        // StartActivity.
        assertTrue(Driver.next() instanceof StartActivity);
    }

    /** Sends a push broadcast as the JPush service does; the manifest's JPushReceiver receives it. */
    private static void push(Intent intent) {
        // The category must be the package name for the manifest receiver's filter to match, which
        // the assertion below checks.
        intent.addCategory("com.zenvetia.doctor");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(intent));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so onReceive has run by the time push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
