/*
 * Sends SDK messages to logcat under the tag "trace": info, error, and log at debug level.
 */
package com.qualelin.trace.util;

import android.util.Log;

/**
 * 轨迹 SDK 的日志输出。
 */
public class TraceLog {
    private static final String TAG = "trace";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
