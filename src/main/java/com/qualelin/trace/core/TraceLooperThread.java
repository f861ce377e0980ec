/*
 * Runs a Looper thread whose static handler first posts the given TraceUploadTask, which then
 * reposts itself. The static interval, flag and counter fields are shared with that task.
 * applyConfig converts Trace's second-based pack and gather intervals to milliseconds and copies
 * the distance unchanged.
 */
package com.qualelin.trace.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 上传处理线程实现
 */
public class TraceLooperThread extends Thread {

    protected static boolean paused = false;
    protected static Handler handler;
    public static int gatherInterval = 5;
    public static int packInterval = 30;
    public static int distanceInterval = 0;
    protected static boolean networkReady = false;
    public static int gatherCount = 0;
    public static int uploadCount = 0;

    private TraceUploadTask task;

    @Override
    public void run() {
        Looper.prepare();
        // The handler is static, so starting a second thread replaces the handler that
        // TraceUploadTask reposts through.
        handler = new Handler();
        handler.post(task);
        Looper.loop();
    }

    public TraceLooperThread(TraceUploadTask task) {
        this.task = task;
    }

    public static void applyConfig() {
        packInterval = Trace.packInterval * 1000;
        gatherInterval = Trace.gatherInterval * 1000;
        distanceInterval = Trace.distanceInterval;
        // Computed into a local only, so the static gatherCount is untouched; for example, 30 s
        // and 5 s give 30000 / 5000 = 6.
        int gatherCount = packInterval / gatherInterval;
    }


    public Handler getHandler() {
        return handler;
    }

    public void setGatherInterval(int i) {
        gatherInterval = i;
    }

    public void setNetworkReady(boolean b) {
        networkReady = b;
    }

    public void setPackInterval(int i) {
        packInterval = i;
    }

    public void setPaused(boolean b) {
        paused = b;
    }

    public void setDistanceInterval(int i) {
        distanceInterval = i;
    }
}
