/*
 * Gates debug output on a boxed flag; Boolean.TRUE.equals treats null like false instead of
 * throwing.
 */
package com.qualelin.tbt.log;

import android.util.Log;

/**
 * 导航 SDK 的日志输出开关（QualelinNavi.setOutputLog）
 */
public class LogConfig {

    public static Boolean outputEnabled = false;

    public static void log(String message) {
        if (Boolean.TRUE.equals(outputEnabled)) {
            Log.d("NaviSDK", message);
        }
    }
}
