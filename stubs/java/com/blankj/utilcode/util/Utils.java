package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Stand-in for AndroidUtilCode's Utils (the served 1.30.7 lacks members the app calls): keeps the
 * application that the other stand-in utilities use.
 */
public final class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
