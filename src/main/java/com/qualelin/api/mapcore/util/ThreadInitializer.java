/*
 * Lowers the calling thread to Android's background priority, so it must be called from the thread
 * that is to be lowered.
 */
package com.qualelin.api.mapcore.util;

import android.os.Process;

/**
 * 地图数据线程的初始化：后台优先级。
 */
public class ThreadInitializer {

    public static void initialize() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
