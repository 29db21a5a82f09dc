package com.tencent.liteav.basic.log;

import android.util.Log;

/**
 * Stand-in for the Tencent media SDK's internal log: writes to the Android log.
 */
public class TXCLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
