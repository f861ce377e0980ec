/*
 * Turns reply codes into calls on TraceClient's static listeners. Codes 20 to 24 report start,
 * cache and stopping progress through startListener, and 30 and 31 report stop failures through
 * stopListener. Each branch checks its listener for null first, so a message that arrives after
 * release has cleared startListener is dropped quietly. Any other code is ignored.
 */
package com.qualelin.trace.core;

import android.os.Handler;
import android.os.Message;

import com.qualelin.trace.listener.OnStartTraceListener;
import com.qualelin.trace.listener.OnStopTraceListener;

/**
 * 回调通知消息处理器
 */
public class TraceCallbackHandler extends Handler{

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int type = msg.what;
        switch (type) {
            // Each code sends a fixed code and message pair from TraceStatus; for example, 21
            // delivers startedCode 10006 with startedMessage.
            case 20:
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.startingCode,
                            TraceStatus.startingMessage);
                }
                break;
            case 21:
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.startedCode,
                            TraceStatus.startedMessage);
                }
                break;
            case 22:
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.cacheStartCode,
                            TraceStatus.cacheStartMessage);
                }
                break;
            case 23:
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.cacheStartedCode,
                            TraceStatus.cacheStartedMessage);
                }
                break;
            case 24:
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.stoppingCode,
                            TraceStatus.stoppingMessage);
                }
                break;
            // 30 reports not-started (10100), the same result stopTrace gives when no service
            // messenger exists.
            case 30:
                if (TraceClient.stopListener != null) {
                    TraceClient.stopListener.onStopTraceFailed(
                            TraceStatus.notStartedCode,
                            TraceStatus.notStartedMessage);
                }
                break;
            // 31 sends pauseErrorCode 10101, whose message text is the same as stoppingMessage.
            case 31:
                if (TraceClient.stopListener != null) {
                    TraceClient.stopListener.onStopTraceFailed(
                            TraceStatus.pauseErrorCode,
                            TraceStatus.pauseMessage);
                }
                break;
            default:
                break;
        }
    }
}
