/*
 * Drives both rationale dialog fragments on the login screen with one shared set of arguments. OK
 * on the support-library fragment must request the permission under the given request code. Cancel
 * on the framework fragment must lead the activity to a settings prompt once the system reports
 * that no rationale should be shown. The main looper is idled after each show and click because
 * fragment transactions and dialog clicks are handled as posted messages, so the asserts would
 * otherwise run before them.
 */
package com.zenvetia.doctor.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zenvetia.doctor.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RationaleDialogTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void rationaleDialogsRequestOnOkAndReportDenialOnCancel() throws Exception {
        FragmentActivity login = (FragmentActivity) Driver.loginScreen();
        // One Bundle serves both fragments, so both dialogs carry the same message and request
        // code 3, which the asserts below check.
        Bundle args = new RationaleParams(android.R.string.ok, android.R.string.cancel, "需要存储卡读取权限", 3,
                new String[]{STORAGE}).toBundle();

        RationaleDialogFragmentCompat compat = new RationaleDialogFragmentCompat();
        compat.setArguments(args);
        compat.show(login.getSupportFragmentManager(), "compat");
        // show() only commits the fragment transaction; getDialog() is null until the looper has
        // run it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) compat.getDialog();
        assertEquals("需要存储卡读取权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(login).getLastRequestedPermission().requestCode);

        // Cancel reports the denial to the activity, which offers the settings for a permanent one.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // With shouldShowRequestPermissionRationale false for storage, the denial counts as
        // permanent, which is what makes the activity offer the settings screen instead of asking
        // again.
        RationaleDialogFragment plain = new RationaleDialogFragment();
        plain.setArguments(args);
        plain.show(login.getFragmentManager(), "plain");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) plain.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此功能需要存储卡读取权限，请在设置界面勾选",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
