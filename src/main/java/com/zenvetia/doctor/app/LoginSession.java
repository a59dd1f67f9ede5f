/*
 * Keeps the login state in two places: AppContext's static fields for the running app and
 * SharedPrefs for later launches. saveSession writes both after a login, and restoreSession
 * rebuilds AppContext from SharedPrefs and picks the server base URL. clearSession empties both,
 * isSessionExpired judges the stored login time, and reportAppVersion sends a device and version
 * line to the server.
 */
package com.zenvetia.doctor.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.bean.LoginBean;
import com.zenvetia.doctor.request.LoginApi;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.SharedPrefs;

/**
 * Login Session
 */

public class LoginSession {

    /**
     * 读取登录状态
     */
    public static void restoreSession(Context context) {
        // The flag is set before anything is read. The stored doctor info is the raw login JSON,
        // parsed again here the same way saveSession parses it.
        AppContext.isLoggedIn = true;
        AppContext.sessionId = SharedPrefs.getString(context, "XZ_SESSION_ID");
        AppContext.userName = SharedPrefs.getString(context, "XZ_USERNAME");
        // After saveSession, this reads the empty string stored there, not a password.
        AppContext.userPwd = SharedPrefs.getString(context, "XZ_USERPWD");

        String doctorInfo = SharedPrefs.getString(context, "XZ_DOCTOR_INFO");
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(doctorInfo, LoginBean.class);
        AppContext.doctorInfo = loginBean.getData();

        boolean isTest = SharedPrefs.getBoolean(context, "XZ_IS_TEST");
        // The request classes build their URLs from ApiConfig.baseUrl, so after a restart this
        // must run before any of them are called.
        ApiConfig.baseUrl = isTest ? "https://hospital.sandbox.example/" : "https://hospital.example/";
    }

    /**
     * 保存登录后的状态信息
     */
    public static void saveSession(Context context, String sessionId, String userName, String userPwd, long loginTime, String doctorInfo) {
        // The JSON is parsed before any state is touched, so a parse failure leaves AppContext and
        // SharedPrefs unchanged.
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(doctorInfo, LoginBean.class);
        LoginBean.DoctorInfo doctorBean = loginBean.getData();

        AppContext.isLoggedIn = true;
        AppContext.sessionId = sessionId;
        AppContext.userName = userName;
        AppContext.userPwd = userPwd;
        AppContext.doctorInfo = doctorBean;

        SharedPrefs.putBoolean(context, "XZ_IS_LOGIN", true);
        SharedPrefs.putString(context, "XZ_SESSION_ID", sessionId);
        SharedPrefs.putString(context, "XZ_USERNAME", userName);
        // The password stays in memory only; an empty value replaces one saved before.
        SharedPrefs.putString(context, "XZ_USERPWD", "");
        // isSessionExpired compares this value with System.currentTimeMillis, so callers should
        // pass milliseconds on that same clock.
        SharedPrefs.putLong(context, "XZ_LOGIN_TIME", loginTime);
        SharedPrefs.putString(context, "XZ_DOCTOR_INFO", doctorInfo);
    }

    /**
     * 清除登录后保存的状态
     */
    public static void clearSession(Context context) {
        AppContext.isLoggedIn = false;
        AppContext.sessionId = "";
        AppContext.userName = "";
        AppContext.userPwd = "";
        AppContext.doctorInfo = null;
        // uid returns to 0 along with the other fields.
        AppContext.uid = 0;
        SharedPrefs.clearAll(context);
    }

    /**
     * 验证登录有效期(9天)
     */
    public static boolean isSessionExpired(Context context) {
        long loginTime = SharedPrefs.getLong(context, "XZ_LOGIN_TIME");
        // The limit is 9 * 24 * 60 * 60 * 1000 = 777,600,000 ms, which still fits in an int. A
        // login ten days ago gives 864,000,000 ms and counts as expired; a negative stored time
        // also counts as expired.
        return loginTime < 0 || System.currentTimeMillis() - loginTime > 9 * 24 * 60 * 60 * 1000;
    }

    /**
     * 上报当前版本信息
     */
    public static void reportAppVersion(Context context) {
        // The suffix starts with a space so LoginApi can append it straight after "SDK-n". It
        // stays " UnKnown" if the package lookup fails; a versionName of 2.1 gives " V2.1".
        String versionSuffix = " UnKnown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionSuffix = " V" + info.versionName;
        } catch (Exception e) {
            Log.i("tt", "获取版本信息失败");
        }

        // The reply is only logged; neither outcome changes the session state.
        LoginApi.bindLoginInfo(versionSuffix, new ResponseHandler(context) {
            @Override
            public void onSuccess(String response) {
                Log.i("JPush", response);
            }

            @Override
            public void onError(VolleyError error) {
                Log.i("JPush", "error");
            }
        });
    }
}
