package com.tencent.ugc;

/**
 * Stand-in for the Tencent UGC SDK's info reader, a decoder that is not rebuilt: it answers 0 for
 * what only decoding could tell (fps, sample rate).
 */
public class TXVideoInfoReader {
    private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance() {
        return INSTANCE;
    }

    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        return new TXVideoEditConstants.TXVideoInfo();
    }
}
