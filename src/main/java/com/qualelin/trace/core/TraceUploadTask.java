/*
 * Performs one pass of the upload loop. Each run writes the current location to the log through
 * LocationReporter and caches it; every N runs it uploads a pack, then reposts itself on
 * TraceLooperThread's handler after the gather interval. Intervals, the network flag and the
 * counters are TraceLooperThread statics. HTTP mode uploads through TraceCache.uploadPack and
 * socket mode through LBSTraceService.uploadManager; message 20 signals no network, and message 21
 * is sent every 30 runs while the network is ready.
 */
package com.qualelin.trace.core;

import android.content.Context;
import android.os.Handler;

import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.service.LBSTraceService;
import com.qualelin.trace.socket.ConnectionManager;

/**
 * 上传任务实现
 */
public class TraceUploadTask implements Runnable {

    private LocationReporter locator;
    private int uploadType = 0;
    private Context context = null;
    private TraceCache cache = null;
    private Handler handler = null;

    public TraceUploadTask(LocationReporter locator, int uploadType,
                           Handler handler) {
        this.locator = locator;
        this.uploadType = uploadType;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The interval and network flag are read once, so the repost delay matches this run even
        // if the setters change them meanwhile.
        int tmpGatherInterval = TraceLooperThread.gatherInterval;
        boolean tmpNetworkReady = TraceLooperThread.networkReady;
        context = locator.getContext();
        cache = TraceCache.getInstance(context);
        if (locator != null) {
            locator.reportCachedLocation();
        } else {
            return;
        }
        if (uploadType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()) {
            if (tmpNetworkReady) {
                this.cache.cacheLocation();
                // When the network is ready, runs are counted, and every 30th run resets the count
                // and sends message 21.
                TraceLooperThread.uploadCount++;
                if (TraceLooperThread.uploadCount >= 30) {
                    TraceLooperThread.uploadCount = 0;
                    if (handler != null) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                }
            } else {
                if (!CommonUtils.isNetworkConnected(context)) {
                    if (handler != null) {
                        handler.obtainMessage(20).sendToTarget();
                    }
                }
                this.cache.cacheLocation();
                TraceLooperThread.gatherCount++;
                // N is the pack interval over the gather interval; after applyConfig with 30 s and
                // 5 s, that is 30000 / 5000 = 6, so every sixth run uploads.
                if (TraceLooperThread.gatherCount >= TraceLooperThread.packInterval / TraceLooperThread.gatherInterval) {
                    TraceLooperThread.gatherCount = 0;
                    cache.uploadPack(handler);
                }
            }
            // The delay is in milliseconds once applyConfig has run; only these two modes repost,
            // so other upload types run once.
            TraceLooperThread.handler.postDelayed(this, tmpGatherInterval);
        }
        if (uploadType == Trace.UploadMode.UPLOAD_LOCATION.ordinal()) {
            if (tmpNetworkReady) {
                this.cache.cacheLocation();
                TraceLooperThread.uploadCount++;
                if (TraceLooperThread.uploadCount >= 30) {
                    TraceLooperThread.uploadCount = 0;
                    if (handler != null) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                }
            } else {
                // Without a connection the location is cached here; with one it is cached below,
                // after the socket manager check.
                boolean networkConnected = CommonUtils.isNetworkConnected(context);
                if (!networkConnected) {
                    if (handler != null) {
                        handler.obtainMessage(20).sendToTarget();
                    }
                    this.cache.cacheLocation();
                }
                ConnectionManager socketManager = LBSTraceService.uploadManager;
                // Returning here also skips the repost, so the loop stops until the task is posted
                // again.
                if (null == socketManager) {
                    return;
                }
                if (networkConnected) {
                    cache.cacheLocation();
                }
                TraceLooperThread.gatherCount++;
                if (TraceLooperThread.gatherCount >= TraceLooperThread.packInterval / TraceLooperThread.gatherInterval) {
                    TraceLooperThread.gatherCount = 0;
                    socketManager.startSending(context);
                }
            }
            TraceLooperThread.handler.postDelayed(this, tmpGatherInterval);
        }
    }
}
