/*
 * Gets a temporary storage account from the server in one step. fetchStsAccount takes the response
 * text that VolleyUtils.getRequestSync returns directly and turns it into a GetSTSAccountBean with
 * Gson.
 */
package com.zenvetia.doctor.request;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.bean.GetSTSAccountBean;
import com.zenvetia.doctor.utils.VolleyUtils;

public class StsAccountApi {
    private static final String TAG = StsAccountApi.class.getSimpleName();

    /**
     * 向App Server申请临时授权账号
     */
    public static GetSTSAccountBean fetchStsAccount(Response.ErrorListener errorListener) {
        String url = ApiConfig.baseUrl + "api/aliyun/oss/applySTSAccount.html";
        String respString = VolleyUtils.getRequestSync(url, errorListener);

        // The bean stays null when the text is not valid JSON, so callers must handle a null
        // result; errorListener is handed to VolleyUtils unchanged.
        GetSTSAccountBean bean = null;
        try {
            bean = new Gson().fromJson(respString, GetSTSAccountBean.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Json Parsing Failed: ", e);
        }

        return bean;
    }
}
