package com.zenvetia.doctor;

import android.app.Activity;
import android.app.Application;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import stubhost.AppHost;
import stubserver.HospitalServer;

/**
 * Runs the app as a user does, from the launcher, against the replacement server (tests' helper).
 */
public final class Driver {
    public static final String ACCOUNT = "doctor01";
    public static final String PASSWORD = "123456";

    /** Starts the app from the launcher intent, as a fresh process would, and returns the splash. */
    public static Activity launch() throws Exception {
        HospitalServer.start();
        // The app keeps its state in statics; a phone starts each run in a new process.
        AgoraManager.getInstance().destroy();
        AppContext.isLoggedIn = false;
        AppContext.sessionId = "";
        AppContext.unreadCount = 0;
        ApiConfig.baseUrl = "https://hospital.example/";
        // Android's default host name verifier checks the certificate; the JVM's refuses every name.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        // A phone has one external storage; FileProvider keeps its path from its first use.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external-storage").toAbsolutePath());
        // It keeps the app's own folders too, which Robolectric makes anew for each test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Robolectric's MediaPlayer plays only what it is told about: the call screen's ringtone. Its looping
        // playback spins at the end of the media, so the ringtone is said to last longer than any test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zenvetia.doctor/"
                + R.raw.ringtone_incoming_call), new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        return AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The login screen, after the splash. */
    public static Activity loginScreen() throws Exception {
        launch();
        return next();
    }

    /** Logs in with the sample account and returns the main screen once signalling is online. */
    public static MainActivity login() throws Exception {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_username)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = (MainActivity) next();
        waitUntil(() -> AgoraManager.signalStatus == com.zenvetia.doctor.app.AgoraStatusEnum.ON_LINE);
        return main;
    }

    /** Runs the app until it starts an activity, and launches that one. */
    public static Activity next() throws Exception {
        return AppHost.next(20000);
    }

    public static void runFor(long millis) throws InterruptedException {
        AppHost.runFor(millis);
    }

    /** Runs the app until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > 20000) {
                throw new AssertionError("condition not met in 20 s");
            }
            runFor(50);
        }
    }
}
