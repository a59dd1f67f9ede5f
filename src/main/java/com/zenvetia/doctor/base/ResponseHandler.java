/*
 * Adapts Volley's success and error listener callbacks to two abstract methods, so a subclass
 * handles a string response in onSuccess and a VolleyError in onError.
 */
package com.zenvetia.doctor.base;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ResponseHandler {
    private  Context context;
    private Response.Listener<String> successListener;
    private Response.ErrorListener errorListener;

    public ResponseHandler(Context context){
        this.context = context;
    }

    /**
     * Each call builds a new listener and overwrites the stored field; the listener only forwards
     * the response string to onSuccess.
     */
    public Response.Listener<String> getSuccessListener() {
        successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess(response);
            }
        };
        return successListener;
    }

    public Response.ErrorListener getErrorListener() {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        };
        return errorListener;
    }

    public abstract void onError(VolleyError error);
    public abstract void onSuccess(String response);
    /**
     * Default no-op; a subclass may override it to see the raw NetworkResponse.
     */
    public void onNetworkResponse(NetworkResponse response){}
}
