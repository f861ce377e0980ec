/*
 * Lazily created singleton that writes every reported throwable at error level under tag NaviSDK,
 * with "className.methodName" as the message, whatever LogConfig says.
 */
package com.qualelin.tbt.report;

import android.util.Log;

/**
 * 导航 SDK 的异常报告：写入日志
 */
public class ErrorReporter {

    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void reportException(Throwable throwable, String className, String methodName) {
        Log.e("NaviSDK", className + "." + methodName, throwable);
    }
}
