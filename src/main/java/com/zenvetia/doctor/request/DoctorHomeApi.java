/*
 * Fetches the doctor's home page data from a URL that already carries pageIndex=1. It adds start
 * as the caller gives it and a fixed limit of 10, and passes the reply to the caller's handler.
 */
package com.zenvetia.doctor.request;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class DoctorHomeApi {
    /**
     * 获取首页信息
     */
    public static void fetchDoctorHomePage(String start, ResponseHandler handler) {
        String url = ApiConfig.baseUrl + "api/doctor/index/getDoctorHomePageInfo.html?pageIndex=1";

        Map<String, String> params = new HashMap<>();
        params.put("start", start);
        params.put("limit", String.valueOf(10));

        VolleyUtils.sendRequest(url, params, handler);
    }
}
