/*
 * Collects a url, tag, params and files; enqueue then sends a form body, or a multipart body once
 * any file was added, on the MyOkHttp client, and hands each parsed answer to the
 * JsonResponseHandler through the main looper.
 */
package com.tsy.sdk.myokhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for MyOkHttp's PostBuilder. Sends the params as a form POST, or as multipart when a
 * file is added. A 2xx body that parses as a JSON object or array reaches the matching onSuccess;
 * anything else reaches onFailure(status, message), with status 0 when no HTTP answer came. The
 * callbacks run on the main thread.
 */
public class PostBuilder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MyOkHttp myOkHttp;
    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostBuilder addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostBuilder addFile(String key, File file) {
        files.put(key, file);
        return this;
    }

    public PostBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void enqueue(final JsonResponseHandler handler) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            body = multi.build();
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        myOkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure(0, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body() == null ? "" : response.body().string().trim();
                final boolean ok = response.isSuccessful();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        Object json = null;
                        try {
                            if (ok && text.startsWith("{")) {
                                json = new JSONObject(text);
                            } else if (ok && text.startsWith("[")) {
                                json = new JSONArray(text);
                            }
                        } catch (Exception e) {
                            json = null;
                        }
                        if (json instanceof JSONObject) {
                            handler.onSuccess(code, (JSONObject) json);
                        } else if (json instanceof JSONArray) {
                            handler.onSuccess(code, (JSONArray) json);
                        } else {
                            handler.onFailure(code, "status=" + code + ", body=" + text);
                        }
                    }
                });
            }
        });
    }
}
