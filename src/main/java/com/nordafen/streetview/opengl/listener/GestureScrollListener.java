/*
 * Turns scroll and fling gestures into camera motion. Scrolls, when the touch controller's state
 * is 1, become Handler messages with what 1001 carrying the integer distances. Flings hand their
 * velocities to the TouchController, which then runs the fling with the handler. A new touch-down
 * stops any motion in progress.
 */
package com.nordafen.streetview.opengl.listener;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nordafen.streetview.opengl.control.TouchController;

public class GestureScrollListener implements GestureDetector.OnGestureListener{
	
	private Handler handler = null;
	private TouchController touchController = null;
	
	public GestureScrollListener(Handler handler, TouchController touchController){
		this.handler = handler;
		this.touchController = touchController;
	}
	
	/**
	 * Returns false even after starting the fling, so the fling is not reported as consumed.
	 */
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		touchController.setOffsetX(velocityX);
		touchController.setOffsetY(velocityY);
		touchController.startFling(handler);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true makes the detector keep tracking this gesture, so later scroll and fling
		// callbacks arrive.
		touchController.stop();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		
		if(touchController != null){
			return handleFling(e1, e2, arg2, arg3);
		}else{
			return false;	
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float mSceneDx, float mSceneDy) {
		
		if(touchController.touchState == 1){
			
			// Only one axis is zeroed: if the x distance is under 1, the y distance is left
			// unchecked.
			if(Math.abs(mSceneDx) < 1){
				mSceneDx = 0;
			}else if(Math.abs(mSceneDy) < 1){
				mSceneDy = 0;
			}
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			// Distances are cast to int, so 3.7 is sent as 3.
			msg.arg1 = (int)mSceneDx;
			msg.arg2 = (int)mSceneDy;
			msg.sendToTarget();
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return false;
	}

}
