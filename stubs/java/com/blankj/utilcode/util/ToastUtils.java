package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for AndroidUtilCode's ToastUtils: a short toast on the main thread.
 */
public final class ToastUtils {
    public static void showShort(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
