/*
 * Robolectric tests of the chat page: text in both directions, the case page, recalling an offline
 * patient, and photo messages from the camera and the gallery. Each test logs the doctor in. Most
 * put the patient online as a second signalling client whose received messages collect in
 * patientGot, then open the chat the way the web bridge does. Upload failures are caused by
 * clearing HospitalServer's session and credential maps and OssUploadHelper's static client.
 * Robolectric runs no started service, so runUploadService handles one queued upload intent per
 * call.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.bean.ChatBean;
import com.zenvetia.doctor.bean.MessageBean;
import com.zenvetia.doctor.service.ImageUploadIntentService;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.widget.BigPicDialog;
import com.zenvetia.doctor.utils.ConsultCallHelper;
import com.zenvetia.doctor.utils.OssUploadHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;
import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String PHONE = "13800138001";
    static final String HEAD = "https://oss-bucket.example/head/patient101.png";
    /**
     * Raw JSON strings the patient's client received, in arrival order; tests index into it.
     */
    private final List<String> patientGot = new ArrayList<>();
    private AgoraAPIOnlySignal patient;

    @After
    public void patientLeaves() {
        if (patient != null) {
            patient.logout();
        }
    }

    @Test
    public void textGoesBothWaysIsKeptPerPatientAndSavedOnClose() throws Exception {
        MainActivity main = Driver.login();
        patient = patientOnline(main, patientGot);
        ActivityController<ChatActivity> chat = openChat();
        ListView list = chat.get().findViewById(R.id.lv_chat);
        // unsaved messages of this patient come from the server once the chat shows
        Driver.waitUntil(() -> texts(list).contains("没有发烧, 就是夜里咳得厉害"));

        EditText input = chat.get().findViewById(R.id.et_content);
        input.setText("多喝水");
        // The send goes through the keyboard's send action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The first message the patient received is the one just sent; targetId 101 is the patient
        // id used to open the chat.
        JsonObject sent = JsonParser.parseString(patientGot.get(0)).getAsJsonObject();
        assertEquals("多喝水", sent.get("content").getAsString());
        assertEquals(101, sent.get("targetId").getAsInt());
        // the patient answers through the relay
        long id = System.currentTimeMillis();
        // The patient's reply goes to the doctor's account name as a serialized MessageBean built
        // with the current time.
        patient.messageInstantSend(AppContext.userName, 0,
                new Gson().toJson(new MessageBean(101, 12, 2, id, 1, "好的谢谢", id)), "m1");
        Driver.waitUntil(() -> texts(list).contains("好的谢谢"));

        // layout_left ends the chat only after the positive button in the confirm dialog.
        chat.get().findViewById(R.id.layout_left).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定结束?", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.tv_positive).performClick();
        Driver.runFor(100);
        assertTrue(chat.get().isFinishing());
        // the system destroys a finished activity
        chat.pause().stop().destroy();
        // Saving is checked on HospitalServer by content and patient id 101.
        Driver.waitUntil(() -> saved("多喝水") && saved("好的谢谢"));

        // Reopening the chat for the same patient brings both messages back from saved history.
        ChatActivity again = openChat().get();
        assertTrue(texts(again.findViewById(R.id.lv_chat)).containsAll(List.of("多喝水", "好的谢谢")));
    }

    @Test
    public void casePageAndRecallOfflinePatient() throws Exception {
        Driver.login();
        // Counted before opening, because opening the chat itself sends a notice.
        int opened = HospitalServer.smsNotices.size();
        ChatActivity chat = openChat().get();
        // showing the chat checks the patient quietly: offline, so an SMS notice and no toast
        Driver.waitUntil(() -> HospitalServer.smsNotices.size() > opened);
        // layout_right opens the patient's case page in CommonWebViewActivity at a URL that ends
        // in the patient id.
        chat.findViewById(R.id.layout_right).performClick();
        Intent casePage = shadowOf(chat).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), casePage.getComponent().getClassName());
        assertEquals(ApiConfig.baseUrl + "#/d-p-case/101", casePage.getStringExtra("url"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // With the call permissions granted and time passed, the recall icon must show.
        Driver.runFor(1500);
        View recall = chat.findViewById(R.id.iv_recallable);
        assertEquals(View.VISIBLE, recall.getVisibility());
        int sms = HospitalServer.smsNotices.size();
        recall.performClick();
        Driver.waitUntil(() -> HospitalServer.smsNotices.size() > sms);
        // The new notice sits at the index counted before the tap and goes to this patient's
        // phone.
        assertEquals(PHONE, HospitalServer.smsNotices.get(sms));
        assertEquals("患者不在线，已发送短信通知", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsUploadedSentAndShownBig() throws Exception {
        MainActivity main = Driver.login();
        patient = patientOnline(main, patientGot);
        ChatActivity chat = openChat().get();
        File photo = takePhoto(chat);
        ListView list = chat.findViewById(R.id.lv_chat);
        // The newest row is the photo, listed locally before any upload.
        int row = list.getAdapter().getCount() - 1;
        ChatBean preview = (ChatBean) list.getAdapter().getItem(row);
        assertTrue(preview.isLocalMsg());

        // Runs the upload the app queued; the patient receives the message only after that.
        runUploadService();
        Driver.waitUntil(() -> !patientGot.isEmpty());
        JsonObject sent = JsonParser.parseString(patientGot.get(0)).getAsJsonObject();
        assertEquals(2, sent.get("messageType").getAsInt());
        // content is the uploaded object's URL; stripping the bucket prefix leaves the key under
        // which HospitalServer stored the bytes.
        String key = sent.get("content").getAsString().replace("https://oss-bucket.example/", "");
        // compressed before the upload
        assertTrue(HospitalServer.objects.get(key).length < photo.length());
        // The same row object stops being local once the upload succeeds.
        assertFalse(preview.isLocalMsg());

        // The row view is built anew from the adapter and tapped; the picture opens in
        // BigPicDialog.
        list.getAdapter().getView(row, null, list).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BigPicDialog);
    }

    @Test
    public void firstImageWithoutCredentialsIsMarkedFailed() throws Exception {
        Driver.login();
        ChatActivity chat = openChat().get();
        // a new process has no OSS client yet, and the server no longer has the session credentials need
        ReflectionHelpers.setStaticField(OssUploadHelper.class, "ossClient", null);
        HospitalServer.sessions.clear();
        // Nothing is sent to a patient here, so failure shows only as the toast and the error
        // mark.
        takePhoto(chat);
        runUploadService();
        Driver.waitUntil(() -> ShadowToast.showedToast("图片发送失败"));
        ListView list = chat.findViewById(R.id.lv_chat);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_error).getVisibility());
    }

    @Test
    public void galleryPicksUpToNineAndUploadsRenewCredentialsOrAreMarkedFailedAndResent() throws Exception {
        MainActivity main = Driver.login();
        patient = patientOnline(main, patientGot);
        ChatActivity chat = openChat().get();
        ListView list = chat.findViewById(R.id.lv_chat);
        // Waits for earlier messages to load so that the count taken next is a stable starting
        // point.
        Driver.waitUntil(() -> list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_add).performClick();
        // tv_func_b is the gallery item in the add dialog; takePhoto uses tv_func_a, the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_func_b).performClick();
        Activity picker = Driver.next();
        // the system's picker answers with ten photos
        File photo = new File(chat.getCacheDir(), "picked.jpg");
        writeJpeg(photo, 64, 48);
        ClipData picked = ClipData.newRawUri("photos", Uri.fromFile(photo));
        // The loop adds nine items to the first, making ten; the app lists nine.
        for (int i = 1; i < 10; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(photo)));
        }
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Nine local rows are added at once, starting at index before.
        assertEquals(before + 9, list.getAdapter().getCount());
        assertTrue(((ChatBean) list.getAdapter().getItem(before)).isLocalMsg());

        runUploadService();
        // Each runUploadService handles one queued image, so the patient gets one more message per
        // run.
        Driver.waitUntil(() -> patientGot.size() == 1);
        // the bucket no longer knows the credentials (as when they expire): the upload gets new ones
        HospitalServer.stsTokens.clear();
        runUploadService();
        Driver.waitUntil(() -> patientGot.size() == 2);
        // Exactly one new set of credentials was issued for the second image.
        assertEquals(1, HospitalServer.stsTokens.size());

        // with the session gone too, no new credentials: the service reports the third image failed
        HospitalServer.stsTokens.clear();
        // A copy of the sessions, kept so they can be put back for the resend.
        Map<String, Integer> sessions = new HashMap<>(HospitalServer.sessions);
        HospitalServer.sessions.clear();
        runUploadService();
        Driver.waitUntil(() -> ShadowToast.showedToast("图片发送失败"));
        // before + 2 is the third gallery image, the one uploaded with no session.
        View error = list.getAdapter().getView(before + 2, null, list).findViewById(R.id.iv_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        // the session is back: a tap on the mark sends it again
        HospitalServer.sessions.putAll(sessions);
        // Clears the queued service intents so the next runUploadService picks up the resend, not
        // uploads left from the earlier picks.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        error.performClick();
        runUploadService();
        Driver.waitUntil(() -> patientGot.size() == 3);
        JsonObject resent = JsonParser.parseString(patientGot.get(2)).getAsJsonObject();
        // The resend reuses the failed row's message id instead of making a new message.
        assertEquals(((ChatBean) list.getAdapter().getItem(before + 2)).getId(), resent.get("messageId").getAsString());
        assertEquals(2, resent.get("messageType").getAsInt());
    }

    /** Taps the camera item; the camera app writes its photo where the app asked and answers OK. */
    private static File takePhoto(ChatActivity chat) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_func_a).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's output URI path starts with /external/; removing that prefix maps it onto
        // external storage, where the test writes the photo.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        // 1200 by 1000 random pixels make a large JPEG, leaving the compression check room to
        // show.
        writeJpeg(photo, 1200, 1000);
        // The result carries no data; the photo is known only by the file at EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Robolectric runs no started service by itself: run the one the app started, as the system would. */
    private static void runUploadService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create then startCommand makes the service run once on the given intent.
        Robolectric.buildService(ImageUploadIntentService.class, intent).create().startCommand(0, 1);
    }

    /** A photo of random pixels, as a camera or gallery would give. */
    static void writeJpeg(File file, int width, int height) throws Exception {
        // Random pixels barely compress, so the file size grows with width times height.
        int[] pixels = new int[width * height];
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            // The OR sets alpha to 255 whatever nextInt returns, so every pixel is opaque.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** The patient's app: a second signalling client logged in under the patient's phone. */
    static AgoraAPIOnlySignal patientOnline(Activity context, List<String> got) {
        // Registered under an instance name separate from the doctor's client.
        AgoraAPIOnlySignal patient = AgoraAPIOnlySignal.getInstance(context, "patient-app");
        patient.callbackSet(new AgoraAPI.CallBack() {
            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                // Only instant messages are recorded; other callbacks keep the CallBack defaults.
                got.add(msg);
            }
        });
        patient.login2("patient-app", PHONE, "patient-token", 0, "", 15, 3);
        return patient;
    }

    /** Opens the chat as the web page's bridge does, keeping the activity's controller. */
    static ActivityController<ChatActivity> openChat() throws Exception {
        // The helper is expected to start the chat activity; its intent is taken from the
        // application and built into a real activity.
        ConsultCallHelper.openConsultCall(101, "王芳", HEAD, PHONE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with no recycled view.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.tv_content);
            // Rows without tv_content are skipped, so only text contents are returned.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static boolean saved(String content) {
        for (Map<String, Object> m : HospitalServer.chatMessages) {
            // A message counts only if both the content and the patient id 101 match.
            if (content.equals(m.get("content")) && Integer.valueOf(101).equals(m.get("patientId"))) {
                return true;
            }
        }
        return false;
    }
}
