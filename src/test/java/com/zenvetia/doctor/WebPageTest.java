package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.fragment.home.MoreFragment;
import com.zenvetia.doctor.ui.widget.RuleDialog;
import com.zenvetia.doctor.utils.WebViewLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.agora.AgoraAPIOnlySignal;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private AgoraAPIOnlySignal patient;

    @After
    public void patientLeaves() {
        if (patient != null) {
            patient.logout();
        }
    }

    @Test
    public void mineTabLoadsWithCookieFollowsRouteInfoAndNineTitleTapsExit() throws Exception {
        MainActivity main = Driver.login();
        tab(main, 2).performClick();
        MoreFragment more = main.mMoreFragment;
        View page = more.getView();
        String url = ApiConfig.baseUrl + "#/d-information";
        assertEquals(url, shadowOf(more.mWv).getLastLoadedUrl());
        assertEquals(AppContext.sessionId.split(";")[0], CookieManager.getInstance().getCookie(url));

        bridge(() -> more.reportRouteInfo(url, "个人中心"));
        assertEquals("个人中心", text(page, R.id.tv_top_bar_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_left).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_edit).getVisibility());
        bridge(() -> more.reportRouteInfo(url, "我的账户"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tixian).getVisibility());
        page.findViewById(R.id.layout_right).performClick();
        String cash = ApiConfig.baseUrl + "#/d-get-cash";
        assertEquals(cash, shadowOf(more.mWv).getLastLoadedUrl());
        // a route without a title keeps the title and takes the right button back to editing
        bridge(() -> more.reportRouteInfo(url, null));
        assertEquals("我的账户", text(page, R.id.tv_top_bar_title));
        assertEquals(View.GONE, page.findViewById(R.id.tv_tixian).getVisibility());
        // a link to another site opens in the phone's browser, not in the page with the bridge
        assertTrue(shadowOf(more.mWv).getWebViewClient().shouldOverrideUrlLoading(more.mWv, "https://www.example.org/news"));
        assertEquals("https://www.example.org/news", shadowOf(main).getNextStartedActivity().getDataString());
        // the WebView records the page's way from the first page in its history
        shadowOf(more.mWv).pushEntryToHistory(url);
        shadowOf(more.mWv).pushEntryToHistory(cash);
        bridge(() -> more.reportRouteInfo(cash, "提现"));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_left).getVisibility());

        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 8; i++) {
            page.findViewById(R.id.tv_top_bar_title).performClick();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        page.findViewById(R.id.tv_top_bar_title).performClick();
        assertEquals("2s后清除数据退出app", ShadowToast.getTextOfLatestToast());
        // 2 s later it clears the session and calls System.exit (AppManager.exitApp), which would end the
        // test JVM: the clock isn't run on
    }

    @Test
    public void headImageFromGalleryOrCameraIsCroppedAndAnswersThePageWhichReloadsOnBack() throws Exception {
        MainActivity main = Driver.login();
        tab(main, 2).performClick();
        MoreFragment more = main.mMoreFragment;
        List<Uri[]> answers = pickPhoto(main, 1);
        cropAnswers(main, 200, new Intent());
        Driver.waitUntil(() -> !answers.isEmpty());
        Uri head = answers.get(0)[0];
        assertEquals(main.getPackageName() + ".provider", head.getAuthority());

        // the camera's photo goes to the gallery through the media scanner, then the same way to the page
        List<Uri[]> fromCamera = pickPhoto(main, 0);
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertTrue(scanned.size() == 1 && new File(scanned.iterator().next()).isFile());
        // this crop app answers OK without data
        cropAnswers(main, 200, null);
        Driver.waitUntil(() -> !fromCamera.isEmpty());
        assertEquals(main.getPackageName() + ".provider", fromCamera.get(0)[0].getAuthority());

        // the page tells of the new head image; back to its first page reloads it
        bridge(more::updateHeadImage);
        int reloads = shadowOf(more.mWv).getReloadInvocations();
        more.getView().findViewById(R.id.layout_left).performClick();
        Driver.runFor(600);
        assertEquals(reloads + 1, shadowOf(more.mWv).getReloadInvocations());
    }

    @Test
    public void failedCompressionIsToldAndAnswersThePageWithNothing() throws Exception {
        MainActivity main = Driver.login();
        tab(main, 2).performClick();
        List<Uri[]> answers = pickPhoto(main, 1);
        // the phone has no room for the compressed copy: its cache folder can't take new files
        File cache = main.getCacheDir();
        assertTrue(cache.renameTo(new File(cache.getPath() + ".old")) && cache.createNewFile());
        cropAnswers(main, 1200, new Intent());
        Driver.waitUntil(() -> !answers.isEmpty());
        assertNull(answers.get(0));
        assertTrue(ShadowToast.showedToast("上传图片失败，请重试"));
        assertTrue(ShadowToast.showedToast("图片压缩失败，请重试"));
    }

    @Test
    public void webPageGivesCookieAndBridgeOnlyToAppPagesAndHasItsButtons() throws Exception {
        MainActivity main = Driver.login();
        main.mHomeFragment.getView().findViewById(R.id.tv_appointment).performClick();
        CommonWebViewActivity web = (CommonWebViewActivity) Driver.next();
        String url = ApiConfig.baseUrl + "#/d-doctor-appointment";
        assertEquals(url, shadowOf(web.mWv).getLastLoadedUrl());
        assertEquals(AppContext.sessionId.split(";")[0], CookieManager.getInstance().getCookie(url));
        assertSame(web, shadowOf(web.mWv).getJavascriptInterface("_myAppBridge"));
        bridge(() -> web.reportRouteInfo(url, "我的预约"));
        assertEquals("我的预约", text(web.getWindow().getDecorView(), R.id.tv_top_bar_title));
        // the app's pages stay in it; a link to another site opens in the phone's browser
        WebViewClient client = shadowOf(web.mWv).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web.mWv, url + "/1"));
        assertTrue(client.shouldOverrideUrlLoading(web.mWv, "https://www.example.org/news"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news", browser.getDataString());

        assertEquals("管理", text(web.getWindow().getDecorView(), R.id.tv_right));
        web.findViewById(R.id.layout_right).performClick();
        CommonWebViewActivity manage = (CommonWebViewActivity) Driver.next();
        assertEquals(ApiConfig.baseUrl + "#/d-manage-appointment", shadowOf(manage.mWv).getLastLoadedUrl());
        assertEquals("规则", text(manage.getWindow().getDecorView(), R.id.tv_right));
        manage.findViewById(R.id.layout_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RuleDialog);

        // the page went on to a second page; back returns to the first, a second back leaves
        shadowOf(manage.mWv).pushEntryToHistory(ApiConfig.baseUrl + "#/d-manage-appointment");
        shadowOf(manage.mWv).pushEntryToHistory(ApiConfig.baseUrl + "#/d-manage-appointment/1");
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(manage.mWv).getGoBackInvocations());
        assertFalse(manage.isFinishing());
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(manage.isFinishing());

        String outside = "https://www.example.org/news";
        WebViewLauncher.openWebView(main, outside);
        CommonWebViewActivity other = (CommonWebViewActivity) Driver.next();
        assertEquals(outside, shadowOf(other.mWv).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(outside));
        assertNull(shadowOf(other.mWv).getJavascriptInterface("_myAppBridge"));
        // a page without the bridge goes on through other sites' links
        assertFalse(shadowOf(other.mWv).getWebViewClient().shouldOverrideUrlLoading(other.mWv, outside + "/2"));
    }

    @Test
    public void pagesStartConsultWithThePatient() throws Exception {
        MainActivity main = Driver.login();
        patient = ChatTest.patientOnline(main, new ArrayList<>());
        // the mine tab's page asks for a consultation
        bridge(() -> main.mMoreFragment.openConsult(5001, ChatTest.PHONE, "王芳", ChatTest.HEAD));
        ChatActivity chat = (ChatActivity) Driver.next();
        assertEquals("王芳患者", text(chat.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(ChatTest.PHONE, AgoraManager.getInstance().targetChannel);
        // the doctor ends it through its confirm dialog, the chat page's only way out
        chat.findViewById(R.id.layout_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();

        // an appointment page calls the patient, who is online
        main.mHomeFragment.getView().findViewById(R.id.tv_appointment).performClick();
        CommonWebViewActivity web = (CommonWebViewActivity) Driver.next();
        bridge(() -> web.callPatient(ChatTest.PHONE, "王芳", ChatTest.HEAD, "5001", "101"));
        assertTrue(web.isFinishing());
        ChatActivity call = (ChatActivity) Driver.next();
        assertEquals(ChatActivity.MODE_ALL, (int) call.getMode());
        assertEquals("王芳", call.getName());
    }

    /**
     * The page's file input asks the WebView for a file; 手机拍照 (item 0), and the camera writes its photo where
     * it was asked, or 手机相册 (item 1), and the system's picker answers a photo.
     */
    private static List<Uri[]> pickPhoto(MainActivity main, int item) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = main.mMoreFragment.mWv;
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.layout_sheet_content);
        assertEquals("手机拍照", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("手机相册", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        Intent answer = null;
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picker.intent.getAction());
            Uri output = picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        } else {
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
            answer = new Intent().setData(Uri.fromFile(photo));
        }
        photo.getParentFile().mkdirs();
        ChatTest.writeJpeg(photo, 1200, 1000);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        return answers;
    }

    /** The crop app writes its square result where it was asked and answers OK, with the given data. */
    private static void cropAnswers(MainActivity main, int side, Intent answer) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        ChatTest.writeJpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), side, side);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, answer);
    }

    /** Calls as the page's JS bridge does, from its own thread. */
    private static void bridge(Runnable call) throws Exception {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        Driver.runFor(50);
    }

    private static View tab(MainActivity main, int index) {
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0)).getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
