package com.qualelin.streetview.storage;

import android.content.Context;

import com.qualelin.streetview.net.ClientConfig;

/**
 * 错误日志: the static entry to the crash reporter of the street view SDK.
 */
public class ErrorLogger extends CrashReporter {

    public static synchronized void log(Context context, ClientConfig config) {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        instance.init(context, config, true);
    }

    public static void logException(Throwable ex, String key, String value) {
        report(ex, key, value);
    }
}
