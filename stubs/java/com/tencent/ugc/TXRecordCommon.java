package com.tencent.ugc;

import android.os.Bundle;

/**
 * Stand-in for the Tencent UGC SDK's recording types: the settings, the result and the listener
 * the recorder screen uses.
 */
public class TXRecordCommon {
    public static class TXUGCCustomConfig {
        public int videoFps = 20;
        public int audioSampleRate = 48000;
        public int maxDuration = 16000;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }
}
