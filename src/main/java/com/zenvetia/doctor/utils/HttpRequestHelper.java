/*
 * Sends a form-encoded POST built from the params map and delivers the response asynchronously to
 * the given OkHttp callback. Below Android 5.0 it first installs an AppSslSocketFactory built from
 * the first X509TrustManager in the platform's default trust store.
 */
package com.zenvetia.doctor.utils;

import android.os.Build;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.FormEncodingBuilder;
import com.zenvetia.doctor.app.AppSslSocketFactory;

import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequestHelper {

    public static void executeRequest(String url, Map<String, String> params, Callback responseCallback) {
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // params must be non-null; each entry becomes one form field, in map iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();

        // 1. android 5.0以下版本使用以下代码处理https
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // use the platform's default trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager xtm = null;
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        xtm = (X509TrustManager) trustManager;
                        break;
                    }
                }
                client.setSslSocketFactory(new AppSslSocketFactory(xtm));

            } catch (Exception e) {
                // Any failure while building the trust manager or the factory is rethrown
                // unchecked, so the request is never enqueued and the callback is not called.
                throw new RuntimeException(e);
            }
        }
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(responseCallback);
    }
}
