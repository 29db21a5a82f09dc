/*
 * Keeps the config from startCameraCustomPreview and stamps the time in startRecord, which returns
 * -1 until a config is set. In stopRecord it writes a short text file and a flat 90x160 JPEG,
 * capping the length at maxDuration, and posts the result on the main looper. Unlike the SDK, no
 * camera frames are captured.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Tencent UGC SDK's recorder, a camera that is not rebuilt. It keeps the preview
 * settings and, for a recording, writes a small file that names what it "recorded" (settings, the
 * follow-shot source, the length) and a plain cover image; the result comes through the main
 * looper.
 */
public class TXUGCRecord {
    private static TXUGCRecord instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCCustomConfig config;
    private String followPath;
    private String videoPath;
    private String coverPath;
    private long startedAt = -1;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.config = config;
        return 0;
    }

    public void setVideoPath(String followPath) {
        this.followPath = followPath;
    }

    public int startRecord(String videoPath, String coverPath) {
        if (config == null || startedAt >= 0) {
            return -1;
        }
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        startedAt = SystemClock.uptimeMillis();
        return 0;
    }

    public int stopRecord() {
        if (startedAt < 0) {
            return -1;
        }
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        long length = Math.min(SystemClock.uptimeMillis() - startedAt, config.maxDuration);
        startedAt = -1;
        try {
            FileOutputStream out = new FileOutputStream(videoPath);
            out.write(("stand-in recording: fps=" + config.videoFps + " audioSampleRate=" + config.audioSampleRate
                    + " lengthMs=" + length + " follow=" + followPath + "\n").getBytes("UTF-8"));
            out.close();
            Bitmap cover = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            cover.eraseColor(Color.rgb(0x33, 0x66, 0x99));
            out = new FileOutputStream(coverPath);
            cover.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            result.retCode = 0;
            result.videoPath = videoPath;
            result.coverPath = coverPath;
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordComplete(result);
                }
            }
        });
        return 0;
    }

    public void stopCameraPreview() {
        config = null;
        followPath = null;
    }
}
