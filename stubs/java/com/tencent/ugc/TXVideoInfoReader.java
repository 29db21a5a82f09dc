package com.tencent.ugc;

import java.io.File;

/**
 * Stand-in for the Tencent UGC SDK's info reader, a decoder that is not rebuilt: it answers the
 * file's size and 0 for what only decoding could tell (fps, sample rate, duration).
 */
public class TXVideoInfoReader {
    private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance() {
        return INSTANCE;
    }

    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        info.fileSize = new File(path).length();
        return info;
    }
}
