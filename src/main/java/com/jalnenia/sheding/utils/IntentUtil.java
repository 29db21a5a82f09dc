/*
 * Starts an activity of the given class with a plain explicit intent and, when finishCaller is
 * true, finishes the caller right after.
 */
package com.jalnenia.sheding.utils;

import android.app.Activity;
import android.content.Intent;

public class IntentUtil {

    public static void startActivity(Activity activity, Class<?> cls, boolean finishCaller) {
        activity.startActivity(new Intent(activity, cls));
        if (finishCaller) {
            activity.finish();
        }
    }
}
