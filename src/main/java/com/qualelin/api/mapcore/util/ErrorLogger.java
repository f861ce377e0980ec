/*
 * Sends an exception to Android's error log under LogUtil.TAG with the message "Class.method".
 * logThrowable and record only forward to logException, so all three behave the same.
 */
package com.qualelin.api.mapcore.util;

import android.util.Log;

/**
 * 地图 SDK 的异常记录：异常、所在类和方法。The three names are one record.
 */
public class ErrorLogger {

    public static void logException(Throwable e, String className, String method) {
        Log.e(LogUtil.TAG, className + "." + method, e);
    }

    public static void logThrowable(Throwable e, String className, String method) {
        logException(e, className, method);
    }

    public static void record(Throwable e, String className, String method) {
        logException(e, className, method);
    }
}
