/*
 * Static front for CrashReporter: init keeps one ErrorReporter in the inherited instance field,
 * and log forwards to report.
 */
package com.qualelin.trace.net;

import android.content.Context;

import com.qualelin.trace.model.AppConfig;

/**
 * 轨迹 SDK 的错误上报入口，即 CrashReporter：init 创建唯一实例，report 和 log 都交给它处理。
 */
public class ErrorReporter extends CrashReporter {

    public static synchronized void init(Context context, AppConfig config) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        // Runs on every call, not only the first, so later calls re-initialise the same object
        // with the new context and config.
        instance.init(context, config, false);
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public static void log(Throwable throwable, String method, String msg) {
        report(throwable, method, msg);
    }
}
