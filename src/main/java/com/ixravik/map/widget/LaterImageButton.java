/*
 * Image button that reports a long press after a run of timed repeats, and reports a release when
 * the press was short. A touch down, or the first Enter or centre key press, records the time and
 * posts repeatRunnable. The runnable reposts itself every repeatInterval until repeatCount reaches
 * maxRepeatCount, then sends a message whose handler calls onLongPress. Release or key up stops
 * the repeats and calls onRelease if the press lasted under five intervals; a cancel also drops a
 * queued message.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class LaterImageButton extends ImageButton {

    public interface OnRepeatTouchListener {
	void onLongPress(View view);

	void onRelease(View view);
    }

    private OnRepeatTouchListener touchListener;
    private int repeatInterval = 200;
    /**
     * Code that ties the message sent by repeatRunnable to the check in handleMessage.
     */
    private final int pressMessageWhat = 327681;
    private final int maxRepeatCount = 5;
    private int repeatCount = 0;
    private long pressTime = 0L;
    Message pendingMessage;

    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message message) {
	    if (message.what == pressMessageWhat) {
		handler.removeCallbacks(repeatRunnable);
		if (touchListener != null)
		    touchListener.onLongPress(LaterImageButton.this);
	    }
	}
    };

    Runnable repeatRunnable = new Runnable() {
	@Override
	public void run() {
	    // The first run is immediate (count 1) and later runs come at 200, 400, 600 and 800 ms;
	    // the fifth run resets the count and sends the message, so the long press fires about 800
	    // ms after the press.
	    repeatCount = (1 + repeatCount);
	    if (repeatCount < maxRepeatCount) {
		handler.postDelayed(repeatRunnable, repeatInterval);
	    } else {
		repeatCount = 0;
		pendingMessage = handler.obtainMessage(pressMessageWhat);
		pendingMessage.sendToTarget();
	    }
	}
    };

    public LaterImageButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void setTouchListener(OnRepeatTouchListener listener) {
	this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	if (event.getAction() == MotionEvent.ACTION_UP) {
	    handler.removeCallbacks(repeatRunnable);
	    // The limit is 5 * 200 = 1000 ms, so a release between about 800 and 1000 ms gets both
	    // onLongPress and onRelease.
	    if (System.currentTimeMillis() - pressTime < 5 * repeatInterval) {
		if (this.touchListener != null)
		    this.touchListener.onRelease(this);
	    }
	    this.repeatCount = 0;
	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    handler.removeCallbacks(repeatRunnable);
	    // Cancel also removes a long-press message already queued, so neither callback fires.
	    handler.removeMessages(pressMessageWhat);
	    this.repeatCount = 0;
	} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    pressTime = System.currentTimeMillis();
	    handler.post(this.repeatRunnable);

	}
	return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first key-down event starts the timer, because auto-repeat events have a nonzero
	// repeat count.
	if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && event.getRepeatCount() == 0) {
	    super.onKeyDown(keyCode, event);
	    this.pressTime = System.currentTimeMillis();
	    this.handler.post(this.repeatRunnable);
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
	    this.handler.removeCallbacks(this.repeatRunnable);
	    if (System.currentTimeMillis() - this.pressTime < 5 * repeatInterval)
		if (this.touchListener != null)
		    this.touchListener.onRelease(this);
	    this.repeatCount = 0;
	}
	return super.onKeyUp(keyCode, event);
    }
}
