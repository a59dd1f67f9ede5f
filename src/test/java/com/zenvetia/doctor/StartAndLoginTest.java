package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void loginOpensMainScreenWithSession() throws Exception {
        MainActivity main = Driver.login();
        assertTrue(AppContext.sessionId.startsWith("JSESSIONID="));
        assertEquals(12, AppContext.doctorInfo.getId());
        assertTrue(main.getClass() == MainActivity.class);
        assertTrue(HospitalServer.sessions.containsValue(12));
    }

    @Test
    public void splashOpensLoginWithoutSavedSession() throws Exception {
        Activity next = Driver.loginScreen();
        assertTrue(next instanceof LoginActivity);
    }
}
