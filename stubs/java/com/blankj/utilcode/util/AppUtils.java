package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

/**
 * Stand-in for AndroidUtilCode's AppUtils: the app's versionName from its manifest.
 */
public final class AppUtils {
    public static String getAppVersionName() {
        try {
            return Utils.getApp().getPackageManager()
                    .getPackageInfo(Utils.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
