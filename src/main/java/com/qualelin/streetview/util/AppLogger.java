/*
 * Writes debug messages to Logcat under the streetview tag; String.valueOf logs a null message as
 * "null".
 */
package com.qualelin.streetview.util;

import android.util.Log;

/**
 * 街景日志
 */
public class AppLogger {

    private static final String TAG = "streetview";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
