/*
 * Builds the requests for the call endpoints. Each method appends its path to ApiConfig.baseUrl,
 * puts its arguments into a string map, and passes both with the caller's handler to
 * VolleyUtils.sendRequest, so replies and errors reach that handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class AgoraApi {
    /**
     * 获取Agora信息
     */
    public static void fetchAgoraInfo(String channelName, ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/agora/getAgoraInfoV1.html";
        Map<String, String> params = new HashMap<>();
        params.put("channelName", channelName);
        // expiredTimeInSeconds is 24 * 3600 = 86400, one day; fetchAgoraMediaChannelKey sends the
        // same value.
        params.put("expiredTimeInSeconds", String.valueOf(24 * 3600));
        VolleyUtils.sendRequest(url, params, handler);
    }

    /**
     * 获取媒体通道密钥
     */
    public static void fetchAgoraMediaChannelKey(String channelName, ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/agora/getAgoraMediaChannelKey.html";
        Map<String, String> params = new HashMap<>();
        params.put("channelName", channelName);
        params.put("expiredTimeInSeconds", String.valueOf(24 * 3600));
        VolleyUtils.sendRequest(url, params, handler);
    }

    /**
     * 初始化通话
     */
    public static void initCall(String channel, Integer callerId, Integer answerId, String orderId, ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/agora/initCall.html";
        Map<String, String> params = new HashMap<>();
        // The ids are sent as text; String.valueOf on a null Integer yields the text "null".
        params.put("callerId", String.valueOf(callerId));
        params.put("answerId", String.valueOf(answerId));
        params.put("channel", channel);
        params.put("orderId", orderId);
        VolleyUtils.sendRequest(url, params, handler);
    }

    /**
     * 结束通话
     */
    public static void endCall(String recordId, ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/agora/endCall.html";
        Map<String, String> params = new HashMap<>();
        params.put("recordId", recordId);
        VolleyUtils.sendRequest(url, params, handler);
    }
}
