/*
 * Waits up to 15 seconds on its own monitor, then sets NetBroadCastReceiver's timeout flag and
 * sends message 21 to the handler.
 */
package com.qualelin.trace.core;

import android.os.Handler;

/**
 * 延时通知消息实现
 */
public class DelayedNotifyThread extends Thread {
	private Handler handler;

	public DelayedNotifyThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		synchronized (this) {
			try {
				// A notify on this object or an interrupt ends the wait early, and both paths
				// still set the flag.
				this.wait(1000 * 15);
			} catch (InterruptedException e) {
			
			}
			NetBroadCastReceiver.timeoutReached = true;
			if (handler != null) {
				handler.obtainMessage(21).sendToTarget();
			}
		}
	}
}
