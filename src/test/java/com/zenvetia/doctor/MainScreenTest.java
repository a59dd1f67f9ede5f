/*
 * Tests MainActivity itself: its tabs and unread dot, back key handling, tabs that need a login,
 * reactions to connectivity and proximity events, cleanup on destroy, the update dialog and
 * download, the signalling status note, and error reports sent to the server. Most tests log in
 * through Driver. Others launch without a session, or build the activity with Robolectric directly
 * so its lifecycle can be stepped. Server and signalling state live in statics on HospitalServer
 * and AgoraManager, so tests take counts before acting and compare after, and put back any static
 * they change.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AgoraStatusEnum;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.AppUpdater;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;
import com.zenvetia.doctor.ui.widget.FullScreenDialog;
import com.zenvetia.doctor.ui.widget.UpdateDialog;
import com.zenvetia.doctor.ui.widget.UploadProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubhost.AppHost;
import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsUnreadDotBackKeysAndSignallingAfterLogin() throws Exception {
        // Driver.login returns once the main screen's delayed signalling login is online.
        MainActivity main = Driver.login();
        assertEquals(AgoraStatusEnum.ON_LINE, AgoraManager.signalStatus);
        ListView appointments = main.findViewById(R.id.lv_my_appointments);
        // This waits on the adapter, which fills after the screen appears.
        Driver.waitUntil(() -> appointments.getAdapter().getCount() > 0);

        ViewPager pager = main.findViewById(R.id.vp_content);
        // Tab 1 is the messages tab; the tab helper reads the bar's first child.
        View messagesTab = tab(main, 1);
        View dot = messagesTab.findViewWithTag("dot");
        // Opening the tab must clear both the dot and the shared AppContext.unreadCount.
        main.setUnreadMsg(3);
        assertEquals(View.VISIBLE, dot.getVisibility());
        messagesTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(0, AppContext.unreadCount);

        // From another tab, back returns to the home tab and shows no exit warning.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        // One back on home only warns: a second one would end the process (System.exit).
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Only the second back press is sent, so the screen must still be running, with the
        // warning toast as the only effect.
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutLoginTabsAskToLoginAndDeviceEventsReachScreen() throws Exception {
        Driver.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The sensor is added before the main screen starts, so the screen has a proximity sensor
        // to listen to.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        // Without a session: the main screen from the intent the splash and the login screen send.
        MainActivity main = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        // This drops the activities started so far, so the next started activity read below is the
        // one the tab click starts.
        shadowOf(app).clearNextStartedActivities();

        tab(main, 2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A tab that needs a login neither changes the page nor moves the selection off the home
        // tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(tab(main, 0).isSelected());

        // The system's connectivity broadcast, with the network off and then on again.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running for a while lets the screen handle the broadcast before its layouts are checked.
        Driver.runFor(1100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_net).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_root).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Driver.runFor(1100);
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_net).getVisibility());

        // The ear covers the proximity sensor: nothing without a call, a blank screen during one.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        // A reading of 0 counts as covered, but with no call channel online no blank dialog
        // appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        AgoraManager.channelStatus = AgoraStatusEnum.ON_LINE; // as RtcEventHandler sets it once the call's channel is joined
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        Dialog blank = ShadowDialog.getLatestDialog();
        assertTrue(blank instanceof FullScreenDialog && blank.isShowing());
        // A reading of 5 counts as uncovered and dismisses the blank dialog that was shown.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertFalse(blank.isShowing());
        // channelStatus is static, so it is set back for later tests.
        AgoraManager.channelStatus = AgoraStatusEnum.OFF_LINE;
    }

    @Test
    public void destroyedMainScreenLeavesNoReceiverOrSensorListenerBehind() throws Exception {
        Driver.launch();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // Receivers are counted before the screen exists, so ones registered elsewhere cancel out.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // setup runs create, start and resume, after which the screen is the only sensor listener.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // the system destroys it, as on a rotation or when the app is left
        screen.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void versionCheckOffersUpdateThatDownloadsAndInstalls() throws Exception {
        MainActivity main = Driver.login();
        // The version check runs after login, so the dialog is awaited, not expected at once.
        Driver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("2.0.3", text(update, R.id.tv_version));
        // 64KB matches the file checked below: 64 × 1024 = 65536 bytes.
        assertEquals("64KB", text(update, R.id.tv_size));
        assertEquals("1. 优化问诊通话\n2. 修复已知问题", text(update, R.id.tv_content));
        assertEquals(View.VISIBLE, update.findViewById(R.id.iv_cancel).getVisibility());

        update.findViewById(R.id.tv_positive).performClick();
        assertFalse(update.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UploadProgressDialog && progress.isShowing());
        // getNextStartedActivity removes the intent it returns, so the first non-null one is
        // stored in this array, which the lambda can write to.
        Intent[] install = new Intent[1];
        Driver.waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The progress dialog closes once the download ends and the install starts.
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // kept in the app's own storage, where no other app can replace it before the install
        assertEquals("content://com.zenvetia.doctor.provider/cache/MyClinic_Patient.apk", install[0].getData().toString());
        assertEquals(64 * 1024, new File(main.getCacheDir(), "MyClinic_Patient.apk").length());

        // The sample server offers no forced update: built as MainActivity.updateApp builds one for lastForce 1.
        new AppUpdater(main, "https://hospital.example/download/app.apk").setForceUpdate(true).show();
        // A forced update hides the cancel icon, leaving no way to dismiss the dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).getVisibility());
    }

    @Test
    public void signallingBroadcastsToggleErrorNoteAndTapReconnects() throws Exception {
        MainActivity main = Driver.login();
        View note = main.findViewById(R.id.tv_error_note);
        assertEquals(View.GONE, note.getVisibility());

        // The relay refuses a login with an empty token: plays a failed signalling login.
        AgoraManager.getInstance().getSignalApi().login2("", Driver.ACCOUNT, "", 0, "", 15, 3);
        // Running briefly lets the failure reach the screen before the note is checked.
        Driver.runFor(100);
        assertEquals(View.VISIBLE, note.getVisibility());

        // A tap logs in again: the status drops to OFF_LINE at once, then comes back online.
        note.performClick();
        assertEquals(AgoraStatusEnum.OFF_LINE, AgoraManager.signalStatus);
        Driver.waitUntil(() -> AgoraManager.signalStatus == AgoraStatusEnum.ON_LINE);
        // Online status is reached before the note hides, so the screen gets extra time.
        Driver.runFor(100);
        assertEquals(View.GONE, note.getVisibility());

        // The relay drops the connection.
        AgoraManager.getInstance().getSignalApi().logout();
        Driver.runFor(100);
        assertEquals(View.VISIBLE, note.getVisibility());
    }

    /**
     * The bar's first child holds the tab views in order, so a position picks a tab.
     */
    private static View tab(MainActivity main, int position) {
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        return ((ViewGroup) bar.getChildAt(0)).getChildAt(position);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void failedSignallingLoginAndMediaKeyAreReportedToServer() throws Exception {
        MainActivity main = Driver.login();
        // The server forgets the session (e.g. it restarted); the app restarts with its saved login.
        String session = AppContext.sessionId.substring("JSESSIONID=".length()).split(";")[0];
        HospitalServer.sessions.remove(session);
        // Reports are appended, so index reports is the first new one, and reports + 1 the second.
        int reports = HospitalServer.errorReports.size();
        // The saved login sends the relaunched app straight to the main screen, which Driver.next
        // returns.
        Driver.launch();
        main = (MainActivity) Driver.next();
        Driver.waitUntil(() -> HospitalServer.errorReports.size() > reports);
        // Only the prefix, the account followed by fixed text, is checked; the rest of the report
        // varies.
        assertTrue(HospitalServer.errorReports.get(reports).startsWith(Driver.ACCOUNT + "医生 通信系统登录失败:"));
        // The relay's "patient online" answer leads here (AgoraManager's handler, message 1004).
        AgoraManager.getInstance().fetchMediaKey("1700000000000", main);
        Driver.waitUntil(() -> HospitalServer.errorReports.size() > reports + 1);
        assertTrue(HospitalServer.errorReports.get(reports + 1).startsWith(Driver.ACCOUNT + "医生 获取媒体key失败"));
    }
}
