/*
 * Asks for the doctor's newest messages through VolleyUtils with an empty parameter map; the reply
 * goes to the caller's handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class NewestMessageApi {
    /**
     * 获取最新消息
     */
    public static void fetchNewestMessages(ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/msg/listDoctorNewestMessages.html";

        Map<String, String> params = new HashMap<>();

        VolleyUtils.sendRequest(url, params, handler);
    }
}
