/*
 * Reads and stores chat messages through VolleyUtils. fetchChatMessages asks for the messages
 * between one patient and one doctor, relative to the last message id it is given; saveChatMessage
 * sends a whole message bean as one JSON string. Both pass the caller's handler on unchanged.
 */
package com.zenvetia.doctor.request;

import com.google.gson.Gson;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.bean.SaveMessageBean;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageApi {
    /**
     * 获取消息记录
     */
    public static void fetchChatMessages(int patientId, int doctorId, long lastMsgId, ResponseHandler responseHandler) {
        String url = ApiConfig.baseUrl + "api/msg/listChatMessageForClient.html";

        Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(patientId));
        params.put("doctorId", String.valueOf(doctorId));
        params.put("lastMessageId", String.valueOf(lastMsgId));

        VolleyUtils.sendRequest(url, params, responseHandler);
    }

    /**
     * 保存消息到服务器
     */
    public static void saveChatMessage(SaveMessageBean bean, ResponseHandler responseHandler) {
        String url = ApiConfig.baseUrl + "api/msg/saveChatMessage.html";

        Map<String, String> params = new HashMap<>();
        // Gson turns the bean into one JSON text under the single key saveMessageRequest, rather
        // than into separate fields.
        params.put("saveMessageRequest", new Gson().toJson(bean));

        VolleyUtils.sendRequest(url, params, responseHandler);
    }
}
