/*
 * Sends HTTP requests through the app-wide Volley queue held by AppContext. sendRequest queues a
 * POST with form parameters and reports the result to a ResponseHandler's listeners.
 * getRequestSync queues a GET and blocks on a RequestFuture for up to 30 seconds. Both add
 * AppContext.sessionId as a cookie header unless DateUtils.isBlank reports it blank.
 */
package com.zenvetia.doctor.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VolleyUtils {
    /**
     * Evaluates to "VolleyUtils" and tags the log lines of the synchronous GET failures.
     */
    private static final String LOG_TAG = VolleyUtils.class.getSimpleName();

    /**
     * POST请求联系网络,将请求参数封装成 Map 形式上传
     *
     * @param URL 请求网址的字符串形式
     * @param params 请求参数
     * @param handler 响应处理
     */
    public static void sendRequest(String URL, final Map<String, String> params, final ResponseHandler handler) {
        // The handler supplies both listeners, so success and failure are delivered to it rather
        // than returned to the caller.
        StringRequest strRequest = new StringRequest(Request.Method.POST, URL, handler.getSuccessListener(), handler.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A null or empty map falls back to the base implementation instead of sending an
                // empty form.
                if (params == null || params.size() == 0) {
                    return super.getParams();
                } else {
                    return params;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The handler sees the raw NetworkResponse, with its status and headers, on
                // Volley's worker thread before the body is parsed and delivered.
                handler.onNetworkResponse(response);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // add headers <key,value>  cookies
                if (!DateUtils.isBlank(AppContext.sessionId)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // 设置cookies
                    map.put("cookie", AppContext.sessionId);
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };

        Log.i("xzAgoraEngine", strRequest.getUrl());
        // Returns at once, and the response arrives later through the handler's listeners.
        AppContext.getInstance().requestQueue.add(strRequest);
    }

    /**
     * GET 请求联系网络获取最原始的响应数据
     *  Notice : 不能在主线程调用，否则可能发生死锁
     *
     * @param URL 请求网址的字符串形式
     * @param errorListener
     * @return 响应数据对象
     */
    public static String getRequestSync(final String URL, Response.ErrorListener errorListener) {
        // The future serves as both the success and the error listener, so get() returns the body
        // or throws.
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future receives the response or the error; errorListener hears of a failure once,
        // below.
        StringRequest request = new StringRequest(URL, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // add headers <key,value>  cookies
                if (!DateUtils.isBlank(AppContext.sessionId)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // 设置cookies
                    map.put("cookie", AppContext.sessionId);
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };

        AppContext.getInstance().requestQueue.add(request);
        // On a timeout the request is left in the queue, and only the wait ends.
        try {
            // the result is the response body as a String
            return future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Sync Get-Request Interrupted Error: ", e);
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e(LOG_TAG, "Sync Get-Request Failed: ", e);
            // ExecutionException wraps the request's own VolleyError, such as a network or HTTP
            // status failure, which is wrapped again here.
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e(LOG_TAG, "Sync Get-Request Timeout Error: ", e);
            errorListener.onErrorResponse(new VolleyError(e));
        }
        // Each failure path reaches this point after calling errorListener, so a null return
        // always follows an error callback.
        return null;
    }
}
