/*
 * Single-method callback, passed to TraceJni.init, that receives an int motion status.
 */
package com.qualelin.trace.engine;

public interface JniCallback {

	/**
	 * 返回当前的运动模式。
	 */
	void onMotionStatusChanged(int soMotionStatus);

}
