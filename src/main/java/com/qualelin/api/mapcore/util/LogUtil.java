package com.qualelin.api.mapcore.util;

import android.util.Log;

/**
 * 地图 SDK 的调试日志。The code is the caller's message number.
 */
public class LogUtil {
    public static final String TAG = "mapcore";
    public static final String LOG_TAG = TAG;

    public static void log(String tag, String msg, int code) {
        Log.d(TAG, tag + " [" + code + "] " + msg);
    }

    public static void write(String tag, String msg, int code) {
        log(tag, msg, code);
    }
}
