/*
 * Routes messages to LBSTraceService by their what code. It holds the service only through a weak
 * reference, so the handler does not keep it alive; once the service is collected, messages are
 * dropped.
 */
package com.qualelin.trace.core;

import android.os.Handler;
import android.os.Message;

import com.qualelin.trace.service.LBSTraceService;

import java.lang.ref.WeakReference;

/**
 * 服务消息处理器
 */
public class ServiceMessageHandler extends Handler {

    private WeakReference serviceRef = null;

    public ServiceMessageHandler(LBSTraceService serviceRef) {
        this.serviceRef = new WeakReference(serviceRef);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LBSTraceService service = (LBSTraceService) serviceRef.get();
        if (service == null) {
            return;
        }
        int type = msg.what;
        switch (type) {
            // -1 stops at once, while codes 0 and 30 both go through the regular stopTrace.
            case -1:
                service.stopTraceImmediately();
                return;
            case 0:
                service.stopTrace();
                break;
            case 1:
                service.markStarted();
                break;
            case 30:
                service.stopTrace();
                break;
            case 20:
                service.startBuffering();
                break;
            // Codes 21 and 22 share the same refresh.
            case 21:
            case 22:
                service.refreshTraceMode();
                break;
            // Codes 11 and 14 pass the whole Message, so the service can read its replyTo or its
            // interval Bundle.
            case 11:
                service.setReplyTo(msg);
                break;
            case 14:
                service.applyIntervals(msg);
                break;
            default:
                break;
        }
    }
}
