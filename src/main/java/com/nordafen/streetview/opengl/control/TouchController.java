/*
 * Turns touch events into engine messages and drives flings. onTouchEvent tracks whether one or
 * two fingers are down and, during a pinch, posts zoom message 1004 to the constructor's handler
 * based on the engine's current zoom. startFling runs a FlingTask every 16 ms that reads and
 * decays offsetX and offsetY. stop is called by that task when the fling ends, and it cancels the
 * timer and task.
 */
package com.nordafen.streetview.opengl.control;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.nordafen.streetview.opengl.engine.GLStreetViewEngine;

import java.util.Timer;
import java.util.TimerTask;

public class TouchController {
    /**
     * 0 means no touch, 1 one finger, 2 a pinch in progress.
     */
    public int touchState = 0;
    private double lastSpan = 0.0D;
    private Timer timer;
    private TimerTask task;
    private Object lock = new Object();
    public ScrollAnimator scrollState = new ScrollAnimator();
    float offsetX;
    float offsetY;
    private long engineHandle;
    private Handler handler;

    public TouchController(long engineHandle, Handler handler) {
        this.engineHandle = engineHandle;
        this.handler = handler;
    }

    private float getPointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 255 drops the pointer index, so the codes are the MotionEvent actions: 0
        // down, 1 up, 2 move, 3 cancel, and 5 and 6 a further pointer going down and up.
        switch (event.getAction() & 255) {
            case 0:
                this.touchState = 1;
                break;
            case 1:
            case 6:
                this.touchState = 0;
                break;
            case 2:
                // Two-finger pinch: post a new zoom once the spacing changed by more than 5%.
                if (this.touchState == 2) {
                    float e1 = this.getPointerSpacing(event);
                    // For example, spans of 200 then 220 give a ratio of about 0.909, which is
                    // past the 5% limit, so a zoom of 2 becomes 2 times 10 divided twice by 0.909,
                    // about 24.2.
                    float delta = (float) (this.lastSpan / (double) e1);
                    if (Math.abs(1.0F - delta) > 0.05F) {
                        // Only a posted change resets the reference span, so slow drifts add up
                        // until they cross 5%.
                        this.lastSpan = (double) e1;
                        delta = this.getZoom() * 10.0F / delta / delta;
                        Message msgs = this.handler.obtainMessage();
                        msgs.what = 1004;
                        // The value is scaled before the cast, so 31.25 is sent as 312500.
                        msgs.arg1 = (int) (delta * 10000);
                        msgs.sendToTarget();
                    }
                }

                return true;
            case 5:
                this.touchState = 2;
                this.lastSpan = (double) this.getPointerSpacing(event);
                break;
            case 3:
            case 4:
            default:
                return false;
        }

        return false;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getZoom() {
        return GLStreetViewEngine.nativeGetZoom(this.engineHandle);
    }

    public void startFling(Handler handler) {
        synchronized (this.lock) {
            // A second call while a fling runs is ignored. The scroll steps go to the handler
            // given here, not to the constructor's handler.
            if (this.task == null) {
                this.timer = new Timer(true);
                this.task = new FlingTask(this, handler);
                this.timer.schedule(this.task, 16L, 16L);
            }
        }

    }

    public void stop() {
        synchronized (this.lock) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            if (this.task != null) {
                this.task.cancel();
                this.task = null;
            }

        }
    }
}
