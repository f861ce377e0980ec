/*
 * Posts tap gestures to the handler. A double tap sends an empty message with what 1002. A
 * confirmed single tap sends message 1008 with its coordinates.
 */
package com.nordafen.streetview.opengl.listener;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nordafen.streetview.opengl.control.TouchController;

public class GestureTapListener implements GestureDetector.OnDoubleTapListener{

	private TouchController touchController = null;
	private Handler handler;
	
	public GestureTapListener(Handler handler, TouchController touchController){
		this.handler = handler;
		this.touchController = touchController;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		handler.sendEmptyMessage(1002);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		
		return false;	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Message msg = handler.obtainMessage();
		msg.what = 1008;
		// Coordinates are scaled by 100 to keep two decimals in an int, so x = 123.45 is sent as
		// 12345.
		msg.arg1 = (int) (e.getX() * 100);
		msg.arg2 = (int) (e.getY() * 100);
		msg.sendToTarget();
		return true;
	}

}
