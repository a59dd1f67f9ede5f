/*
 * Asks the server to send a call message to one patient as a fire-and-forget request: the handler
 * built here ignores both success and error, so the caller learns nothing of the outcome.
 */
package com.zenvetia.doctor.request;

import com.android.volley.VolleyError;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class CallMessageApi {
    /**
     * 发送呼叫消息到患者
     */
    public static void sendCallMessageToPatient(int patientId) {
        String url = ApiConfig.baseUrl + "api/msg/sendCallMsgToPatient.html";

        Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(patientId));

        // The handler takes its context from AppContext.getInstance(), so the caller supplies
        // none.
        VolleyUtils.sendRequest(url, params, new ResponseHandler(AppContext.getInstance()) {
            @Override
            public void onSuccess(String response) {}

            @Override
            public void onError(VolleyError error) {}
        });
    }
}
