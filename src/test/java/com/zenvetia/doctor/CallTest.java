/*
 * Robolectric tests of the doctor's call flow, from the due appointment row to the call screen and
 * back to chat. Most tests log the doctor in through Driver, put a second signalling client online
 * or offline as the patient, and start a call. They then play the patient's side by accepting or
 * refusing the invite. Assertions read the app's views, AgoraManager's status fields, the state
 * the RTC engine records, and the call records, SMS notices and diagnosis flags kept by
 * HospitalServer. The patient field is shared with the @After method, which logs that client out.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AgoraStatusEnum;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.RtcEventHandler;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.widget.CallTypeDialog;
import com.zenvetia.doctor.ui.widget.FullScreenDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.RtcEngine;
import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The SMS checks count notices sent to exactly this string.
     */
    private static final String PATIENT_PHONE = "13800138001";
    /**
     * Null in tests that never create a patient.
     */
    private Patient patient;

    /** The patient's app (王芳, appointment 5001): a second signalling client under her phone number. */
    static class Patient extends AgoraAPI.CallBack {
        final AgoraAPIOnlySignal client = AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), "patient-app");
        String channel, doctor, extra;
        /**
         * Set before the invite arrives to make the callback accept inside onInviteReceived, that
         * is, before the doctor's side has taken any later step.
         */
        boolean acceptAtOnce;

        Patient(boolean online) {
            client.callbackSet(this);
            client.login2("patient-app", PATIENT_PHONE, "patient-token", 0, "", 15, 3);
            // When offline, the client logs in and straight out again, so the callback stays set
            // but the account cannot be reached.
            if (!online) {
                client.logout();
            }
        }

        @Override
        public void onInviteReceived(String channelID, String account, int uid, String extra) {
            channel = channelID;
            doctor = account;
            this.extra = extra;
            if (acceptAtOnce) {
                client.channelInviteAccept(channelID, account, 0, "");
            }
        }
    }

    @After
    public void signOutPatient() {
        // Tests without a patient leave the field null, hence the check.
        if (patient != null) {
            patient.client.logout();
        }
    }

    @Test
    public void appointmentRowOpensItsPageAndDueAppRowAsksPermissionsThenOffersCallTypes() throws Exception {
        MainActivity main = Driver.login();
        // dueRow waits for the list to fill before it returns the first row.
        View row = dueRow(main);
        assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("发起会话", ((TextView) row.findViewById(R.id.tv_call)).getText().toString());
        // A tap on the name opens the appointment page; a tap on the row itself takes the call
        // path below.
        row.findViewById(R.id.tv_name).performClick();
        Activity page = Driver.next();
        assertTrue(page instanceof CommonWebViewActivity);
        assertEquals("https://hospital.example/#/d-info-appointment/5001",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Without the two permissions, the row tap asks for them instead of opening the call-type
        // dialog.
        row.performClick();
        // getLatestDialog may be null here; instanceof then gives false, which also passes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CallTypeDialog);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)));
        // The user grants them in the system's dialog, then taps the row again.
        grantCallPermissions();
        // The same row, now with both permissions granted, opens the dialog at once.
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CallTypeDialog && dialog.isShowing());
        assertEquals("语音通话", ((TextView) dialog.findViewById(R.id.tv_voice_call)).getText().toString());
        assertEquals("视频通话", ((TextView) dialog.findViewById(R.id.tv_video_call)).getText().toString());
    }

    @Test
    public void callToOfflinePatientSendsSmsNoticeAndToast() throws Exception {
        // The patient logs in and out, so the call cannot reach her.
        patient = new Patient(false);
        MainActivity main = Driver.login();
        // Counted before calling so the wait below looks for a new notice rather than any notice.
        int notices = noticesTo(PATIENT_PHONE);
        call(main, R.id.tv_voice_call);
        Driver.waitUntil(() -> noticesTo(PATIENT_PHONE) > notices);
        assertEquals("患者不在线，已发送短信通知", ShadowToast.getTextOfLatestToast());
        // No activity may be started: an offline patient gets no call screen.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void callToOnlinePatientJoinsChannelAndInvitesHerAndHerRefusalReturnsToChatOutOfTheChannel() throws Exception {
        patient = new Patient(true);
        // The proximity sensor is registered before login, so it exists when the call begins; the
        // end of the test checks that it no longer reacts.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        MainActivity main = Driver.login();
        assertEquals(AgoraStatusEnum.ON_LINE, AgoraManager.signalStatus);
        // The doctor id that the invite's extra JSON must carry, checked as doctorId below.
        assertEquals(12, AppContext.uid);
        ChatActivity chat = startCall(main, R.id.tv_voice_call);
        assertEquals(ChatActivity.MODE_ALL, (int) chat.getMode());
        assertEquals(AgoraStatusEnum.ON_LINE, AgoraManager.channelStatus);
        // The doctor's engine joined the very channel the patient's invite named.
        assertEquals(patient.channel, AgoraManager.getInstance().getRtcEngine().channel);
        JSONObject extra = new JSONObject(patient.extra);
        assertEquals("12", extra.getString("doctorId"));
        // Voice calls send callType 1; the video test expects 2.
        assertEquals("1", extra.getString("callType"));

        // The patient refuses; the app must leave the channel and switch back to the chat page.
        patient.client.channelInviteRefuse(patient.channel, patient.doctor, 0, "");
        assertBackInChat(chat);
        // the call is over: the channel is left, and covering the proximity sensor no longer blanks the screen
        assertEquals(AgoraStatusEnum.OFF_LINE, AgoraManager.channelStatus);
        // A reading of 0 means something is near the sensor; with the call over, it must not bring
        // up the full-screen dialog.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertFalse(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
    }

    @Test
    public void recallRingsInTheOpenChatPageUntilHerRefusal() throws Exception {
        patient = new Patient(true);
        List<MediaPlayer> rings = new ArrayList<>();
        // Collects every MediaPlayer the app creates, so each ring from both invites can be
        // checked at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(player));
        ChatActivity chat = startCall(Driver.login(), R.id.tv_voice_call);
        Driver.waitUntil(() -> !rings.isEmpty() && rings.get(0).isPlaying());
        patient.client.channelInviteRefuse(patient.channel, patient.doctor, 0, "");
        assertBackInChat(chat);

        // Cleared so the wait below sees only the new invite that the recall sends.
        patient.channel = null;
        // The recall icon on the chat page, which assertBackInChat has just shown to be visible.
        chat.getChatFragmentInstance().getView().findViewById(R.id.iv_recallable).performClick();
        // The recall brings the same chat activity forward instead of starting a new one.
        assertSame(chat, Driver.next());
        Driver.waitUntil(() -> patient.channel != null);
        // The last player created is the ring for the recall.
        assertTrue(rings.get(rings.size() - 1).isPlaying());
        patient.client.channelInviteRefuse(patient.channel, patient.doctor, 0, "");
        assertBackInChat(chat);
        // Every player created during both rings must have stopped after the second refusal.
        for (MediaPlayer ring : rings) {
            assertFalse(ring.isPlaying());
        }
    }

    @Test
    public void voiceCallRingsUntilAcceptedThenRunsTimerAndHangsUpToChatClosingRecord() throws Exception {
        patient = new Patient(true);
        // A one-element array so the lambda can store the created player.
        MediaPlayer[] ring = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = player);
        ChatActivity chat = startCall(Driver.login(), R.id.tv_voice_call);
        View call = chat.getCallFragmentInstance().getView();
        // Before acceptance the ringing animation shows and the ring plays, while the hang-up
        // control stays hidden.
        Driver.waitUntil(() -> call.findViewById(R.id.iv_anim).getVisibility() == View.VISIBLE
                && ring[0] != null && ring[0].isPlaying());
        assertEquals(View.GONE, call.findViewById(R.id.tv_interrupt_call).getVisibility());

        patient.client.channelInviteAccept(patient.channel, patient.doctor, 0, "");
        // The record is found by channel name once the accept reaches the app and it reports the
        // call.
        Driver.waitUntil(() -> record(patient.channel) != null);
        Map<String, Object> record = record(patient.channel);
        // The record ties the call to appointment 5001, caller 12 (the doctor id asserted
        // elsewhere) and answerer 101.
        assertEquals("5001", record.get("orderId"));
        assertEquals("12", record.get("callerId"));
        assertEquals("101", record.get("answerId"));
        // After acceptance the hang-up control appears and the ringing animation and sound stop.
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_interrupt_call).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.iv_anim).getVisibility());
        assertFalse(ring[0].isPlaying());
        TextView time = call.findViewById(R.id.tv_time);
        // The timer shows mm:ss, so 00:02 means two seconds have passed since the call connected.
        Driver.waitUntil(() -> "00:02".equals(time.getText().toString()));

        // Removing the entry first lets the wait below see only the status written by this
        // hang-up.
        HospitalServer.diagnosisStatus.remove("5001");
        call.findViewById(R.id.tv_interrupt_call).performClick();
        Driver.waitUntil(() -> Boolean.TRUE.equals(record.get("ended")) && HospitalServer.diagnosisStatus.containsKey("5001"));
        // Hanging up marks the appointment's diagnosis status true.
        assertTrue(HospitalServer.diagnosisStatus.get("5001"));
        assertBackInChat(chat);
        assertEquals(AgoraStatusEnum.OFF_LINE, AgoraManager.channelStatus);
    }

    @Test
    public void callAcceptedBeforeTheRingStartsNeverRings() throws Exception {
        patient = new Patient(true);
        // The patient accepts inside the invite callback, before the app's ring could start.
        patient.acceptAtOnce = true;
        List<MediaPlayer> rings = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(player));
        ChatActivity chat = startCall(Driver.login(), R.id.tv_voice_call);
        // 1.5 s gives any ring that was going to start time to be created.
        Driver.runFor(1500);
        assertEquals(View.VISIBLE, chat.getCallFragmentInstance().getView().findViewById(R.id.tv_interrupt_call).getVisibility());
        // No MediaPlayer was created at all, not just stopped.
        assertTrue(rings.isEmpty());
    }

    @Test
    public void videoCallShowsPatientVideoAndControlsDriveTheEngine() throws Exception {
        patient = new Patient(true);
        ChatActivity chat = startCall(Driver.login(), R.id.tv_video_call);
        assertEquals("2", new JSONObject(patient.extra).getString("callType"));
        View call = chat.getCallFragmentInstance().getView();
        patient.client.channelInviteAccept(patient.channel, patient.doctor, 0, "");
        // Gives the accept 200 ms to reach the app before the big video area is checked.
        Driver.runFor(200);
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_video_big).getVisibility());

        // The patient's first video frame, as the RTC SDK reports it to the app's handler.
        new RtcEventHandler().onFirstRemoteVideoDecoded(101, 640, 480, 0);
        Driver.runFor(200);
        AgoraManager agora = AgoraManager.getInstance();
        RtcEngine engine = agora.getRtcEngine();
        // The remote canvas is bound to uid 101, the uid passed in the decoded-frame event above.
        assertEquals(101, engine.remoteCanvas.uid);
        // The patient's video fills the big frame and the doctor's own preview fills the small
        // one.
        assertSame(agora.remoteView, ((ViewGroup) call.findViewById(R.id.layout_video_big)).getChildAt(0));
        assertSame(agora.localView, ((ViewGroup) call.findViewById(R.id.layout_video_small)).getChildAt(0));

        // Each control flips one engine state in turn: mute, speakerphone, the switch away from
        // the front camera, and local video off, which also hides the local view.
        call.findViewById(R.id.tv_mute).performClick();
        assertTrue(engine.localAudioMuted);
        call.findViewById(R.id.tv_speaker).performClick();
        assertTrue(engine.speakerphoneEnabled);
        call.findViewById(R.id.iv_camera).performClick();
        assertFalse(engine.frontCamera);
        call.findViewById(R.id.tv_video).performClick();
        assertTrue(engine.localVideoMuted);
        assertEquals(View.GONE, agora.localView.getVisibility());

        // Hiding the call moves the pager to page 1, the chat page, where an icon leads back to
        // the call.
        call.findViewById(R.id.iv_hide).performClick();
        Driver.runFor(200);
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(View.VISIBLE, chat.getChatFragmentInstance().getView().findViewById(R.id.iv_call).getVisibility());
    }

    @Test
    public void endTimeNoticeShowsOnlyOnceConnectedWithUnderTenMinutesLeft() throws Exception {
        patient = new Patient(true);
        call(Driver.login(), R.id.tv_voice_call);
        Intent intent = null;
        // Polls in 50 ms steps for up to 20 s until the app has started the call activity; that
        // intent is then given a new end time.
        for (int waited = 0; intent == null && waited < 20000; waited += 50) {
            Driver.runFor(50);
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The appointment ends in 5 minutes: the end time the app hands to the call screen.
        intent.putExtra("time", new SimpleDateFormat("yyyy.MM.dd HH:mm").format(System.currentTimeMillis() + 5 * 60000));
        // The activity is built from the changed intent instead of the one the app started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Driver.waitUntil(() -> patient.channel != null);
        View call = chat.getCallFragmentInstance().getView();
        TextView time = call.findViewById(R.id.tv_time);
        // Two and a half seconds of ringing must not show the notice, because the call has not
        // connected.
        Driver.runFor(2500);
        assertNotEquals("距离本次沟通结束时间不足10分钟哦", time.getText().toString());

        patient.client.channelInviteAccept(patient.channel, patient.doctor, 0, "");
        // Once the call connects, the timer view shows the notice in place of the time.
        Driver.waitUntil(() -> "距离本次沟通结束时间不足10分钟哦".equals(time.getText().toString()));
    }

    private static View dueRow(MainActivity main) throws InterruptedException {
        ListView list = main.mHomeFragment.getView().findViewById(R.id.lv_my_appointments);
        // The list loads asynchronously, so the first row is awaited rather than read at once.
        Driver.waitUntil(() -> list.getChildCount() > 0);
        // The first row is appointment 5001, an APP consultation due within 5 minutes.
        return list.getChildAt(0);
    }

    private static void grantCallPermissions() {
        // Granted at the application level, so later permission checks in the activity pass.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** Taps the due row and the call type in the dialog. */
    private static void call(MainActivity main, int callType) throws InterruptedException {
        // Permissions are granted first so the row tap goes straight to the call-type dialog.
        grantCallPermissions();
        dueRow(main).performClick();
        // The latest dialog is the call-type dialog opened by the tap; callType is the id of its
        // voice or video item.
        ShadowDialog.getLatestDialog().findViewById(callType).performClick();
    }

    /**
     * Returns only once the patient holds the invite, so callers can answer it at once.
     */
    private ChatActivity startCall(MainActivity main, int callType) throws Exception {
        call(main, callType);
        ChatActivity chat = (ChatActivity) Driver.next();
        Driver.waitUntil(() -> patient.channel != null);
        return chat;
    }

    private static void assertBackInChat(ChatActivity chat) throws InterruptedException {
        // Waits 1.5 s, then expects page 1 of vp_content, which holds the chat fragment where the
        // recall icon lives.
        Driver.runFor(1500);
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(View.VISIBLE, chat.getChatFragmentInstance().getView().findViewById(R.id.iv_recallable).getVisibility());
    }

    /**
     * Returns the first record whose channel matches, or null while none exists yet; waitUntil
     * callers poll on that null.
     */
    private static Map<String, Object> record(String channel) {
        for (Map<String, Object> r : HospitalServer.callRecords.values()) {
            if (channel.equals(r.get("channel"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Counts notices to this exact phone string; notices to other numbers are ignored.
     */
    private static int noticesTo(String phone) {
        int n = 0;
        for (String p : HospitalServer.smsNotices) {
            if (p.equals(phone)) {
                n++;
            }
        }
        return n;
    }
}
