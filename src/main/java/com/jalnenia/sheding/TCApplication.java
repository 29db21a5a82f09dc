/*
 * Sets up process-wide state once per app start: the screen size in static fields, the logger, the
 * utility library and one shared HTTP client that screens reach through the static instance. The
 * user id and token are read from the "userInfo" preferences on every call, so they follow
 * whatever was stored last. The slot helper turns an index into a pixel offset from the stored
 * width.
 */
package com.jalnenia.sheding;

import android.app.Application;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.MyOkHttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TCApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    private static TCApplication instance;
    public static int widthPixels;
    public static int heightPixels;
    private MyOkHttp myOkHttp;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // Clearing before adding leaves exactly one adapter, so each log line is printed once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        Utils.init(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        myOkHttp = new MyOkHttp(client);
    }

    public static TCApplication getApplication() {
        return instance;
    }

    public MyOkHttp getMyOkHttp() {
        return myOkHttp;
    }

    public String getUserId_2() {
        return PrefsUtil.getString(this, "userInfo", "userid", "");
    }

    public String getToken() {
        return PrefsUtil.getString(this, "userInfo", "token", "");
    }

    /**
     * Ten coin slots, two staggered rows of five across the screen width, as offsets inside
     * LeftFragment's iconlayout.
     */
    public Point getPointByIndex(int index) {
        // Example: width 1080 gives cell 216; index 7 gives x = 2*216 + 27 = 459 and y = 1*216 +
        // 72 = 288, because odd indices drop a third of a cell.
        int cell = widthPixels / 5;
        int x = (index % 5) * cell + cell / 8;
        int y = (index / 5) * cell + (index % 2) * cell / 3;
        return new Point(x, y);
    }
}
