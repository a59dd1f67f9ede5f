/*
 * Builds the two login requests. login sends the credentials through HttpRequestHelper to an
 * OkHttp callback, while bindLoginInfo goes through VolleyUtils to a ResponseHandler. Both read
 * the push registration id from JPush and describe the device as its model, SDK level and a
 * version suffix.
 */
package com.zenvetia.doctor.request;

import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.HttpRequestHelper;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginApi {
    /**
     * 登录
     */
    public static void login(String username, String password, String versionSuffix, com.squareup.okhttp.Callback callback) {
        String registrationId = JPushInterface.getRegistrationID(AppContext.getInstance());

        String url = ApiConfig.baseUrl + "passport/login.html";
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("userType", "1");
        params.put("password", password);
        // For model "M1", SDK 26 and suffix " UnKnown", this gives "M1 SDK-26 UnKnown"; the suffix
        // carries its own leading space.
        params.put("loginDevice", Build.MODEL + " SDK-" + Build.VERSION.SDK_INT + versionSuffix);
        // A blank registration id is sent as "0" here, while bindLoginInfo sends the id unchanged.
        params.put("registrationId", DateUtils.isBlank(registrationId) ? "0" : registrationId);

        HttpRequestHelper.executeRequest(url, params, callback);
    }

    /**
     * 上报JPush Id
     */
    public static void bindLoginInfo(String versionSuffix, ResponseHandler responseHandler) {
        String registrationId = JPushInterface.getRegistrationID(AppContext.getInstance());

        String url = ApiConfig.baseUrl + "api/common/user/bindLoginInfo.html";
        Map<String, String> params = new HashMap<>();
        params.put("registrationId", registrationId);
        params.put("device", Build.MODEL + " SDK-" + Build.VERSION.SDK_INT + versionSuffix);

        VolleyUtils.sendRequest(url, params, responseHandler);
    }
}
