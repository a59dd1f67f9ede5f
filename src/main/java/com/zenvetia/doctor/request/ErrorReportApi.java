/*
 * Sends an error text to the server's report endpoint and ignores the reply in both the success
 * and the error case.
 */
package com.zenvetia.doctor.request;

import com.android.volley.VolleyError;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class ErrorReportApi {
    /**
     * 上报错误信息
     */
    public static void reportError(String message) {
        String url = ApiConfig.baseUrl + "api/report/error.html";

        // When logged in, the user name goes in front: user "dr01" and message "timeout" give
        // "dr01医生 timeout". When logged out, the text is "医生 timeout".
        String prefix = AppContext.isLoggedIn ? AppContext.userName : "";
        Map<String, String> params = new HashMap<>();
        params.put("msg", prefix + "医生 " + message);

        VolleyUtils.sendRequest(url, params, new ResponseHandler(AppContext.getInstance()) {
            @Override
            public void onSuccess(String response) {}

            @Override
            public void onError(VolleyError error) {}
        });
    }
}
