/*
 * Asks the server whether a newer app version exists, sending the fixed values "0" for appChannel
 * and "202" for appCode, and passes the reply to the caller's handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class VersionApi {
    /**
     * 检查新版本
     */
    public static void checkUpdate(ResponseHandler responseHandler) {
        String url = ApiConfig.baseUrl + "api/app/version/update.html";

        Map<String, String> params = new HashMap<>();
        params.put("appChannel", "0");
        params.put("appCode", "202");

        VolleyUtils.sendRequest(url, params, responseHandler);
    }
}
