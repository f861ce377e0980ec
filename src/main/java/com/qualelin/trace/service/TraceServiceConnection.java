/*
 * Connects a TraceClient to the trace service. On connect it wraps the service binder in a
 * Messenger stored on the client and sends a message carrying the client's reply messenger; on
 * disconnect it clears the stored messenger.
 */
package com.qualelin.trace.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.qualelin.trace.core.TraceClient;

public class TraceServiceConnection implements ServiceConnection {

    private TraceClient listener;

    public TraceServiceConnection(TraceClient listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;

    }

    /**
     * If the client reports no messenger after it was set, nothing is sent. Send errors are
     * printed, not rethrown.
     */
    public void onServiceConnected(ComponentName component, IBinder binder) {
        listener.setClientMessenger(new Messenger(binder));
        if (listener.getMessenger() == null) {
            return;
        }
        try {
            // 11: hand the client's reply messenger to the service
            Message message = Message.obtain((Handler) null, 11);
            message.replyTo = listener.getReplyMessenger();
            listener.getMessenger().send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public void onServiceDisconnected(ComponentName componentname) {
        listener.setClientMessenger(null);
    }
}
