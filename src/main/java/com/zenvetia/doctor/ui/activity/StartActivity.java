/*
 * Splash screen: after two seconds it opens the main screen when the saved login flag is set and
 * the session has not expired, restoring that session and reporting the app version first.
 * Otherwise it opens the login screen. In both cases it finishes itself.
 */
package com.zenvetia.doctor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.LoginSession;
import com.zenvetia.doctor.ui.activity.base.BaseActivity;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;
import com.zenvetia.doctor.utils.SharedPrefs;

public class StartActivity extends BaseActivity {
    /**
     * Kept as a field so onDestroy can cancel the pending jump.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = SharedPrefs.getBoolean(mActivity, "XZ_IS_LOGIN");
                if (isLogin && !LoginSession.isSessionExpired(mActivity)) {
                    // 恢复登录保存的信息
                    LoginSession.restoreSession(mActivity);
                    // 上报一次APP版本
                    LoginSession.reportAppVersion(mActivity);
                    jump(true);
                }else {
                    jump(false);
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Left before the delay ends (Back): nothing opens after the user has gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void jump(boolean isLogin) {
        Intent intent = new Intent();
        if (isLogin) {
            intent.setClass(mActivity, MainActivity.class);
        } else {
            intent.setClass(mActivity, LoginActivity.class);
        }
        mActivity.startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
