package com.tencent.ugc;

/**
 * Stand-in for the Tencent UGC SDK's constants: the video facts the info reader answers.
 */
public class TXVideoEditConstants {
    public static class TXVideoInfo {
        public float fps;
        public int audioSampleRate;
    }
}
