/*
 * Routes caught errors to one shared reporter. report always prints the stack trace, then forwards
 * it with type 1 to the static instance when one is set. Here, init and handle do nothing.
 */
package com.qualelin.trace.net;

import android.content.Context;

import com.qualelin.trace.model.AppConfig;

public class CrashReporter {

    protected static CrashReporter instance;
    protected boolean enabled = true;
    protected Thread.UncaughtExceptionHandler defaultHandler;

    public static void report(final Throwable throwable, final String method, final String msg) {
        throwable.printStackTrace();
        if (instance != null)
            instance.handle(throwable, 1, method, msg);
    }

    protected void init(final Context context, AppConfig config, boolean debug) {
    }

    protected void handle(Throwable throwable, int type, String method, String msg) {

    }
}
