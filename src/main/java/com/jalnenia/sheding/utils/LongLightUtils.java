/*
 * Sets or clears the keep-screen-on flag on an activity's window. While the flag is set, the
 * screen stays on as long as that window is visible.
 */
package com.jalnenia.sheding.utils;

import android.app.Activity;
import android.view.WindowManager;

public class LongLightUtils {

    /**
     * 保持常亮
     * @param activity
     */
    public static void keepScreenLongLight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 恢复自动息屏
     * @param activity
     */
    public static void clearScreenLongLight(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
