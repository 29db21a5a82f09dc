/*
 * Sends the video, the cover and the signature as one multipart POST to the fixed UPLOAD_URL, then
 * turns the JSON answer into a TXPublishResult that reaches the listener on the main looper.
 * Unlike the Tencent SDK, it never reports upload progress: onPublishProgress is never called.
 */
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Tencent UGC SDK's publisher, a cloud upload that is not rebuilt: it uploads
 * the video and the cover with the signature to the backend stand-in's vodUpload and reports the
 * fileId and URLs it answers, through the main looper.
 */
public class TXUGCPublish {
    public static final String UPLOAD_URL = "https://server.example:8443/sheding/vodUpload";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    /**
     * Both the context and customKey are ignored here.
     */
    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        final File video = new File(param.videoPath);
        File cover = new File(param.coverPath);
        if (!video.exists() || !cover.exists()) {
            return -1;
        }
        MediaType type = MediaType.parse("application/octet-stream");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("signature", String.valueOf(param.signature))
                .addFormDataPart("video", video.getName(), RequestBody.create(type, video))
                .addFormDataPart("cover", cover.getName(), RequestBody.create(type, cover))
                .build();
        CLIENT.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(-1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("code") != 200) {
                        finish(json.getInt("code"), json.optString("msg"), null);
                    } else {
                        finish(0, "", json.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    finish(-1, e.getMessage(), null);
                }
            }
        });
        return 0;
    }

    private void finish(int code, String msg, JSONObject data) {
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = code;
        result.descMsg = msg;
        if (data != null) {
            result.videoId = data.optString("fileId");
            result.videoURL = data.optString("videoURL");
            result.coverURL = data.optString("coverURL");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPublishComplete(result);
                }
            }
        });
    }
}
