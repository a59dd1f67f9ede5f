/*
 * Requests the doctor home banner: the fixed path is appended to ApiConfig.baseUrl and sent
 * through VolleyUtils with an empty parameter map, and the reply goes to the caller's handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class BannerApi {
    /**
     * 获取首页顶部Banner
     */
    public static void fetchDoctorBanner(ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/app/static/doctorBanner.html";

        Map<String, String> params = new HashMap<>();

        VolleyUtils.sendRequest(url, params, handler);
    }
}
