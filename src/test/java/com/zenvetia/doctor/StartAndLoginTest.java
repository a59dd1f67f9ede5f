/*
 * Covers the splash screen, the login screen and the stored session against the stub hospital
 * server. Driver opens the splash or logs in, and the tests read back SharedPrefs keys, AppContext
 * fields and what the server recorded, such as bound-login reports and its session table. A saved
 * session lets the splash skip login. The test-server switch is a SharedPrefs flag that
 * ApiConfig's base URL follows. A session counts as expired nine days after the stored login time.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.LoginSession;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;
import com.zenvetia.doctor.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void splashOpensLoginWithoutSavedSession() throws Exception {
        Activity next = Driver.loginScreen();
        // With nothing saved, the splash goes to the login screen.
        assertTrue(next instanceof LoginActivity);
    }

    @Test
    public void splashRestoresSavedLoginAndReportsVersion() throws Exception {
        // Logging in first saves the session that the relaunch below restores.
        Driver.login();
        Application app = RuntimeEnvironment.getApplication();
        // The flag as the logo switch stores it.
        SharedPrefs.putBoolean(app, "XZ_IS_TEST", true);
        String saved = SharedPrefs.getString(app, "XZ_SESSION_ID");
        // The report count before relaunch, so the wait below sees only the report this launch
        // sends.
        int bound = HospitalServer.boundLogins.size();

        Driver.launch();
        assertTrue(Driver.next() instanceof MainActivity);
        assertEquals(saved, AppContext.sessionId);
        assertEquals(Driver.ACCOUNT, AppContext.userName);
        assertEquals(12, AppContext.doctorInfo.getId());
        // The saved test flag makes the relaunch point the base URL at the test server.
        assertEquals("https://hospital.sandbox.example/", ApiConfig.baseUrl);
        Driver.waitUntil(() -> HospitalServer.boundLogins.size() > bound);
        Map<String, String> report = HospitalServer.boundLogins.get(bound);
        assertEquals("12", report.get("doctorId"));
        // The device field ends with the app's version name.
        assertTrue(report.get("device").endsWith(" V2.0.2"));
    }

    @Test
    public void loginOpensMainScreenWithSession() throws Exception {
        MainActivity main = Driver.login();
        String session = SharedPrefs.getString(main, "XZ_SESSION_ID");
        assertEquals(session, AppContext.sessionId);
        assertTrue(SharedPrefs.getBoolean(main, "XZ_IS_LOGIN"));
        assertEquals(Driver.ACCOUNT, SharedPrefs.getString(main, "XZ_USERNAME"));
        // The login time is stamped at login, so it is under a minute old here.
        assertTrue(System.currentTimeMillis() - SharedPrefs.getLong(main, "XZ_LOGIN_TIME") < 60000);
        // the password stays in memory only
        assertFalse(main.getSharedPreferences(SharedPrefs.prefsFileName, Context.MODE_PRIVATE).getAll().containsValue(Driver.PASSWORD));
        assertEquals(12, AppContext.doctorInfo.getId());
        // The cookie the server handed out, e.g. JSESSIONID=...; Domain=.hospital.example
        String id = session.substring("JSESSIONID=".length()).split(";")[0];
        // The server's session table maps the cookie's id to doctor 12, the same doctor that
        // AppContext holds.
        assertEquals(Integer.valueOf(12), HospitalServer.sessions.get(id));
    }

    @Test
    public void loginRefusesBlankFieldsAndWrongPassword() throws Exception {
        Activity login = Driver.loginScreen();
        // Blank fields are refused with a toast before any request is made.
        submit(login, "", Driver.PASSWORD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        submit(login, Driver.ACCOUNT, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit(login, Driver.ACCOUNT, "654321");
        // The server rejects the wrong password, so the failure toast comes later and the test
        // waits for it.
        Driver.waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(SharedPrefs.getBoolean(login, "XZ_IS_LOGIN"));
        assertFalse(AppContext.isLoggedIn);
    }

    @Test
    public void nineQuickLogoTapsSwitchToTestServer() throws Exception {
        Activity login = Driver.loginScreen();
        // Eight taps leave the flag off; the ninth tap switches it on.
        for (int i = 0; i < 8; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        assertFalse(SharedPrefs.getBoolean(login, "XZ_IS_TEST"));
        login.findViewById(R.id.iv_logo).performClick();
        assertTrue(SharedPrefs.getBoolean(login, "XZ_IS_TEST"));
        // Switching also points ApiConfig's base URL at the test server straight away.
        assertEquals("https://hospital.sandbox.example/", ApiConfig.baseUrl);
        assertEquals("已切换测试环境", ShadowToast.getTextOfLatestToast());

        submit(login, Driver.ACCOUNT, Driver.PASSWORD);
        assertTrue(Driver.next() instanceof MainActivity);
        // The server names the host the login reached in the cookie's Domain.
        assertTrue(AppContext.sessionId.endsWith("Domain=.hospital.sandbox.example"));
    }

    @Test
    public void sessionExpiresNineDaysAfterLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // 9 * 24 * 3600 is 777,600 as an int, and * 1000L turns the product into 777,600,000 ms in
        // long arithmetic.
        long nineDays = 9 * 24 * 3600 * 1000L;
        // With no login time stored, the session counts as expired.
        assertTrue(LoginSession.isSessionExpired(app));
        // One minute short of nine days old is still valid; one minute past nine days is expired.
        SharedPrefs.putLong(app, "XZ_LOGIN_TIME", System.currentTimeMillis() - nineDays + 60000);
        assertFalse(LoginSession.isSessionExpired(app));
        SharedPrefs.putLong(app, "XZ_LOGIN_TIME", System.currentTimeMillis() - nineDays - 60000);
        assertTrue(LoginSession.isSessionExpired(app));
    }

    private static void submit(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Both fields are set before the click so the login handler reads the new text.
        login.findViewById(R.id.btn_login).performClick();
    }
}
