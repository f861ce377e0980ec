/*
 * Starts at most one DelayedNotifyThread at a time, using the static timeoutReached flag as a gate
 * shared by all receiver instances. Broadcasts received while offline only log.
 */
package com.qualelin.trace.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualelin.trace.service.LBSTraceService;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;

/**
 * 缓存状态下监听网络变化。网络恢复后启动 DelayedNotifyThread，等网络稳定（最多 15 秒）再发 21，
 * 服务据此恢复上传；等待期间的重复广播不再启动新的等待。
 */
public class NetBroadCastReceiver extends BroadcastReceiver {
    /** 没有等待中的 DelayedNotifyThread 时为 true。 */
    public static boolean timeoutReached = true;
    private ServiceMessageHandler handler;
    private LBSTraceService service;

    public NetBroadCastReceiver(ServiceMessageHandler handler, LBSTraceService service) {
        this.handler = handler;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            TraceLog.info("网络断开");
            return;
        }
        if (timeoutReached) {
            // Cleared before the thread starts, so broadcasts arriving during the wait skip this
            // branch; this class never sets it back to true.
            timeoutReached = false;
            new DelayedNotifyThread(handler).start();
        }
    }
}
