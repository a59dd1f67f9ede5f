/*
 * Base for the app's activities: on creation it makes the status bar translucent, sets mActivity
 * and pushes the activity onto AppManager's stack, and on destruction it removes it again.
 * Permission results go to PermissionUtils, which calls back onPermissionGranted or
 * onPermissionDenied here. A reusable loading dialog is offered as well.
 */
package com.zenvetia.doctor.ui.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AppManager;
import com.zenvetia.doctor.permission.PermissionUtils;
import com.zenvetia.doctor.ui.widget.LoadingDialog;

import java.util.List;

/**
 * 宿主Activity基类
 */
public class BaseActivity extends FragmentActivity
        implements PermissionUtils.PermissionCallbacks {
    private static final String TAG = BaseActivity.class.getCanonicalName();
    private static final int PERMANENTLY_DENIED_REQUEST_CODE = 428;
    /**
     * Set in onCreate, so it stays null until a subclass's super.onCreate has run.
     */
    public BaseActivity mActivity;

    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);

        mActivity = this;
        AppManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        Log.d(TAG, perms.size() + " permissions granted.");
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        String content = getString(R.string.rationale);
        // Request codes 1, 3, 4, 5 and 6 each get their own message, for example 5 gets the
        // location one; any other code keeps the general rationale.
        switch (requestCode) {
            case 1:
                content = getString(R.string.rationale_for_agora);
                break;
            case 3:
                content = "此功能需要存储卡读取权限，请在设置界面勾选";
                break;
            case 4:
                content = "此功能必须要摄像头权限，请在设置界面勾选";
                break;
            case 5:
                content = "此功能需要定位权限，请在设置界面勾选";
                break;
            case 6:
                content = "此功能必须要摄像头权限，请在设置界面勾选";
                break;
        }

        // The settings dialog appears only when the denied permissions are permanently denied; a
        // plain denial shows nothing.
        if (PermissionUtils.arePermissionsPermanentlyDenied(this, perms)) {
            PermissionUtils.showSettingsDialog(this, content,
                    getString(R.string.rationale_title),
                    getString(android.R.string.ok), getString(android.R.string.cancel),
                    0);
        }
    }

    /**
     * Creates the dialog on first use and reuses it while it exists.
     */
    public void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(mActivity);
        }
        mDialog.show();
    }

    public void hideLoadingDialog() {
        // Skipped while the activity is finishing. Otherwise the dialog is dismissed and dropped,
        // so the next show builds a new one.
        if (mDialog != null && !mActivity.isFinishing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 设置状态栏透明
     */
    public void setTranslucentStatus(boolean on) {
        // KitKat and later only; the flag bit is set or cleared without touching the window's
        // other flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;

            } else {
                winParams.flags &= ~bits;

            }
            win.setAttributes(winParams);
        }
    }
}
