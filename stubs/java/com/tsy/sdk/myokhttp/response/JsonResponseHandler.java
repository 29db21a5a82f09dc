package com.tsy.sdk.myokhttp.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for MyOkHttp's JsonResponseHandler: the three callbacks PostBuilder calls on the main
 * thread.
 */
public abstract class JsonResponseHandler {
    public void onSuccess(int statusCode, JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONArray response) {
    }

    public abstract void onFailure(int statusCode, String error_msg);
}
