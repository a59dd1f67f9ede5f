/*
 * Reports to the server whether the consultation for an order succeeded, sending the order id with
 * "true" or "false". The outcome is only written to the log under the tag xzAgoraEngine.
 */
package com.zenvetia.doctor.request;

import android.util.Log;

import com.android.volley.VolleyError;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class DiagnosisApi {
    /**
     * 通告后台问诊结果
     */
    public static void updateDiagnosisStatus(String orderId, boolean isSuccess) {
        String url = ApiConfig.baseUrl + "api/order/updateDiagnosisStatus.html";

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("success", isSuccess ? "true" : "false");

        VolleyUtils.sendRequest(url, params, new ResponseHandler(AppContext.getInstance()) {
            @Override
            public void onSuccess(String response) {
                Log.i("xzAgoraEngine", response);
            }

            @Override
            public void onError(VolleyError error) {
                // A VolleyError's getMessage() can be null, so toString() is used instead and
                // Log.i always receives text.
                String message = error.getMessage() == null ? error.toString() : error.getMessage();
                Log.i("xzAgoraEngine", message);
            }
        });
    }
}
