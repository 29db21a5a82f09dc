package com.tencent.rtmp;

/**
 * Stand-in for the Tencent media SDK's player settings; kept, not used, as nothing is cached.
 */
public class TXVodPlayConfig {
    String cacheFolderPath;
    int maxCacheItems;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int count) {
        maxCacheItems = count;
    }
}
