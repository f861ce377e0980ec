package com.qualelin.trace.util;

import android.content.Context;

/**
 * 定位点日志：把每个定位点的 JSON 交给 net.LogWriter 按 "location" 标签写入文件。
 */
public class LogWriter {

    /**
     * 打开 net.LogWriter，此后的日志才会写入。
     */
    public static void init(Context context) {
        com.qualelin.trace.net.LogWriter.getInstance().enabled = true;
    }

    public static void write(String json, Context context) {
        com.qualelin.trace.net.LogWriter.getInstance().enqueue("location", json, 0, context);
    }
}
