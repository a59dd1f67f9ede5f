/*
 * Signs a user in, and lets a hidden logo gesture switch the API environment. A click on the login
 * button checks both fields, shows a loading dialog and passes the credentials plus an app version
 * suffix to LoginApi.login with mCallback. That callback stores the session on success and reports
 * the outcome to mHanler as a message code. mHanler's handleMessage then shows a toast and, on
 * success, opens MainActivity and finishes this screen. Nine quick taps on the logo flip a
 * persisted test flag and rewrite the shared ApiConfig.baseUrl that later requests read.
 */
package com.zenvetia.doctor.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.LoginSession;
import com.zenvetia.doctor.request.LoginApi;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.BaseActivity;
import com.zenvetia.doctor.utils.CookieUtils;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.SharedPrefs;

import java.io.IOException;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Message codes sent from mCallback to mHanler; handleMessage ignores any other value.
     */
    private final int LOGIN_SUCCESS = 1;
    private final int LOGIN_FAIL = 0;

    private ImageView mIvLogo;
    private EditText mEtUsername;
    private EditText mEtPassword;
    private Button mBtnLogin;

    /**
     * Created in onCreate on the main thread, so its messages are handled there. It exists before
     * any login can finish, because the button listener can only run after onCreate has returned.
     */
    private Handler mHanler;

    /**
     * Time of the previous logo tap. It starts at 0, so the first tap always starts a fresh
     * sequence and the initial -1 count is never used.
     */
    private long mLogoClickTime;
    private int mClickCount = -1;

    /**
     * 登录请求回调
     */
    private Callback mCallback = new Callback() {
        @Override
        public void onResponse(Response response) {
            // The loading dialog is dismissed first on every path, whatever the outcome.
            hideLoadingDialog();

            // Any status other than 200 counts as failure without looking at headers or body.
            if (response.code() != 200) {
                mHanler.sendEmptyMessage(LOGIN_FAIL);
            } else {
                try {
                    // 从响应头中取出cookie
                    List<String> cookies = response.headers("Set-Cookie");
                    // Without a Set-Cookie header there is no session to keep, so this is treated
                    // as failure.
                    if (cookies.isEmpty()) {
                        mHanler.sendEmptyMessage(LOGIN_FAIL);
                    } else {
                        // All Set-Cookie values are joined in header order, and
                        // CookieUtils.extractCookies derives the stored session string from the
                        // joined text.
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < cookies.size(); i++) {
                            buffer.append(cookies.get(i));
                        }
                        String sessionCookie = CookieUtils.extractCookies(buffer.toString());
                        // 登录成功保存cookie、用户名、密码、登录时间等数据
                        LoginSession.saveSession(mActivity, sessionCookie, mEtUsername.getText().toString(), mEtPassword.getText()
                                .toString(), System.currentTimeMillis(), response.body().string());
                        // Success is signalled only after saveSession returns.
                        // response.body().string() is evaluated as an argument before that call,
                        // so if reading the body throws, nothing is saved and the catch reports
                        // failure instead.
                        mHanler.sendEmptyMessage(LOGIN_SUCCESS);
                    }
                } catch (Exception e) {
                    mHanler.sendEmptyMessage(LOGIN_FAIL);
                }
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            hideLoadingDialog();
            // Network-level errors such as a failed connection or a timeout take the same failure
            // path as a bad status code.
            mHanler.sendEmptyMessage(LOGIN_FAIL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        // The button starts unclickable, and the watcher below toggles it from the username field
        // alone: one or more characters make it clickable, and an empty field makes it unclickable
        // again. The password field has no watcher.
        mBtnLogin.setClickable(false);
        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    mBtnLogin.setClickable(true);
                } else {
                    mBtnLogin.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 登录按钮
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mEtUsername.getText().toString();
                String password = mEtPassword.getText().toString();

                // checkInput shows a toast and returns false for the first field that
                // DateUtils.isBlank rejects, so no request is sent.
                if (checkInput(username, password)) {
                    // 通过校验的情况下, 开启登录
                    showLoadingDialog();
                    // The suffix keeps its leading space. With versionName "2.1" it becomes "
                    // V2.1", and if the package lookup throws it stays " UnKnown".
                    String versionSuffix=" UnKnown";
                    try {
                        versionSuffix= " V"+mActivity.getPackageManager().getPackageInfo(getPackageName(),0).versionName;
                    } catch (Exception e) {
                        Log.i("tt", "获取版本信息失败");
                    }
                    LoginApi.login(username, password,versionSuffix, mCallback);
                }
            }
        });

        mHanler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == LOGIN_FAIL) {
                    Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                } else if (msg.what == LOGIN_SUCCESS) {
                    Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    finish();
                }
            }
        };

        // 连续快速点击logo切换测试/正式环境
        mIvLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();

                // The 5000 ms window is measured between consecutive taps, not over the whole
                // sequence, and a longer pause restarts the count at 1.
                if (now - mLogoClickTime > 5000) {
                    mClickCount = 1;
                } else {
                    // Quick taps raise the count from 1 up to 8. The next quick tap finds 8, so it
                    // resets the count to 0 and toggles the environment. Each toggle therefore
                    // needs nine taps in a row.
                    if (mClickCount < 8) {
                        mClickCount++;
                    } else {
                        mClickCount = 0;
                        // The stored flag is read and negated, so each toggle moves to the other
                        // environment.
                        setBaseUrl(!SharedPrefs.getBoolean(mActivity, "XZ_IS_TEST"));

                    }
                }
                mLogoClickTime = now;
            }
        });
    }

    /**
     * Persists the flag under "XZ_IS_TEST" and assigns the static ApiConfig.baseUrl. Code that
     * reads baseUrl later, such as the message list's web routes, then uses the chosen host. The
     * toast names the environment just selected.
     */
    private void setBaseUrl(boolean isTest) {
        SharedPrefs.putBoolean(mActivity, "XZ_IS_TEST", isTest);
        ApiConfig.baseUrl = isTest ? "https://hospital.sandbox.example/" : "https://hospital.example/";
        Toast.makeText(mActivity, isTest ? "已切换测试环境" : "已切换正式环境", Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the username before the password, so only the first missing field is reported, each
     * with a long toast. It returns true only when neither is blank.
     */
    private boolean checkInput(String username, String password) {
        boolean canDoNext = false;

        if (DateUtils.isBlank(username)) {
            Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_LONG).show();
        } else if (DateUtils.isBlank(password)) {
            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_LONG).show();
        } else {
            canDoNext = true;
        }
        return canDoNext;
    }
}
