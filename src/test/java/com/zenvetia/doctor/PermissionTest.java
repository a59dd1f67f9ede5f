/*
 * Checks the app's permission helper. A request with a rationale first shows an explanation dialog
 * and asks the system after the dialog's positive button. Results go to log lines, to annotated
 * receiver methods and, for permanent denials, to a dialog that opens the app's settings page.
 * Robolectric's shadow package manager decides for each permission whether a rationale may be
 * shown, and a denied permission with that flag off counts as permanently denied. Dialogs and log
 * lines are read from Robolectric's shadows after idling the main looper.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenvetia.doctor.permission.OnPermissionGranted;
import com.zenvetia.doctor.permission.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void requestShowsRationaleThenPermanentDenialOffersSettings() throws Exception {
        Activity login = Driver.loginScreen();
        // With the camera's rationale flag on, the helper explains first, so the system request
        // waits for the dialog's button.
        rationale(login, CAMERA, true);
        PermissionUtils.requestPermissionsWithRationale(login, "需要摄像头和麦克风权限", 1, CAMERA, AUDIO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要摄像头和麦克风权限", shadowOf(dialog).getMessage().toString());
        click(dialog);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Permissions reach the system in the order passed, so the microphone is second.
        assertEquals(AUDIO, request.requestedPermissions[1]);

        // The system answers: camera granted, microphone denied with "don't ask again".
        rationale(login, CAMERA, false);
        login.onRequestPermissionsResult(1, new String[]{CAMERA, AUDIO}, new int[]{GRANTED, DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.rationale_for_agora), shadowOf(settings).getMessage().toString());
        click(settings);
        Intent opened = shadowOf(login).getNextStartedActivity();
        // The positive button opens the system's details page for this app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.getAction());
        assertEquals("package:com.zenvetia.doctor", opened.getDataString());
    }

    @Test
    public void resultsGoToCallbacksAndAnnotatedMethods() throws Exception {
        Activity login = Driver.loginScreen();
        Receiver receiver = new Receiver();

        // Storage denied but its rationale may still be shown: the activity hears of it, no settings dialog.
        rationale(login, STORAGE, true);
        // This overload also takes a receiver object whose annotated methods may be called.
        PermissionUtils.onRequestPermissionsResult(3, new String[]{CAMERA, STORAGE}, new int[]{GRANTED, DENIED},
                login, receiver);
        assertTrue(logged("1 permissions granted."));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With one denial no annotated method runs, and because storage's rationale is still
        // allowed there is no settings dialog either.
        assertEquals(0, receiver.granted3 + receiver.granted4);

        PermissionUtils.onRequestPermissionsResult(3, new String[]{CAMERA, STORAGE}, new int[]{GRANTED, GRANTED},
                login, receiver);
        assertTrue(logged("2 permissions granted."));
        // Only methods annotated with the matching request code run: code 3 reaches
        // storageGranted, never cameraGranted.
        assertEquals(1, receiver.granted3);
        assertEquals(0, receiver.granted4);

        // Permanently denied: the settings dialog tells what the request code needs.
        rationale(login, STORAGE, false);
        PermissionUtils.onRequestPermissionsResult(3, new String[]{STORAGE}, new int[]{DENIED}, login);
        assertEquals("此功能需要存储卡读取权限，请在设置界面勾选",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The settings message differs per request, code 3 with storage and code 6 with camera,
        // each naming what its feature needs.
        PermissionUtils.onRequestPermissionsResult(6, new String[]{CAMERA}, new int[]{DENIED}, login);
        assertEquals("此功能必须要摄像头权限，请在设置界面勾选",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as the permission request or the
        // settings activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rationale(Activity activity, String permission, boolean show) {
        // Robolectric answers shouldShowRequestPermissionRationale from this flag, which is set
        // per permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static boolean logged(String message) {
        // Log lines written by work posted to the main looper appear only after that work runs.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogs().stream().anyMatch(log -> message.equals(log.msg));
    }

    /** A receiver of results that has only @OnPermissionGranted methods. */
    static class Receiver {
        /**
         * Count calls to each annotated method, so the test sees which request codes reached them.
         */
        int granted3;
        int granted4;

        @OnPermissionGranted(requestCode = 3)
        void storageGranted() {
            granted3++;
        }

        @OnPermissionGranted(requestCode = 4)
        void cameraGranted() {
            granted4++;
        }
    }
}
