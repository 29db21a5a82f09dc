package com.tencent.ugc;

/**
 * Stand-in for the Tencent UGC SDK's publishing types: the upload request, its result and the
 * listener.
 */
public class TXUGCPublishTypeDef {
    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
