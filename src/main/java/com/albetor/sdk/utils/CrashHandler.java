package com.albetor.sdk.utils;

import android.util.Log;

/**
 * SDK 内部错误记录: errors the SDK catches are written to the log instead of being thrown.
 */
public final class CrashHandler {

    private static final String TAG = "AlbetorSdk";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public final void recordCrash(Throwable t) {
        Log.w(TAG, "sdk error", t);
    }
}
