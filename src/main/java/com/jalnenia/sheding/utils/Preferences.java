/*
 * Three string key constants, which callers receive as compile-time constant values.
 */
package com.jalnenia.sheding.utils;

public class Preferences {

    public static final String SETTING_AUTO_CHECK = "auto_check";

    // 设置，仅WiFi下自动下载
    public static final String SETTING_WIFI_ONLY = "Wifi_Only";

    public static final String APP_VERSION = "app_version";

}
