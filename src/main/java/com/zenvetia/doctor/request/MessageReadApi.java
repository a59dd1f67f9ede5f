/*
 * Marks one message as read on the server by sending its id through VolleyUtils; the result goes
 * to the caller's handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageReadApi {
    /**
     * 标记消息已读
     */
    public static void markMessageRead(String msgId, ResponseHandler responseHandler) {
        String url = ApiConfig.baseUrl + "api/msg/read.html";

        Map<String, String> params = new HashMap<>();
        params.put("msgId", msgId);

        VolleyUtils.sendRequest(url, params, responseHandler);
    }
}
