/*
 * A timer task that plays out a fling on the TouchController that created it. Each run decays the
 * controller's offsetX and offsetY in place and turns them into integer scroll steps, which it
 * posts as message 1001 to the given handler. Once both offsets are under the threshold, or either
 * is infinite or NaN, it calls the controller's stop, which cancels this task.
 */
package com.nordafen.streetview.opengl.control;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public class FlingTask extends TimerTask {
    private float threshold = 40.0F;
    float speedX = 6.0F;
    float decayX;
    float decayY;
    float offsetX;
    float offsetY;
    private TouchController touchController;
    private Handler handler;

    public FlingTask(TouchController touchController, Handler handler) {
        // With speedX at 6, the step factors are 0.03 across and 0.018 down, so an offset of 1000
        // becomes 900 and yields a step of 27 across.
        this.decayX = this.speedX * 0.005F;
        this.decayY = this.speedX * 0.003F;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.touchController = touchController;
        this.handler = handler;
    }

    // Shrinks the remaining offsets by 10% per tick and posts a scroll step until both fall below the threshold.
    @Override
    public void run() {
        float decX = this.touchController.getOffsetX() * 0.1F;
        float decY = this.touchController.getOffsetY() * 0.1F;
        if (!Float.isInfinite(this.touchController.getOffsetX()) && !Float.isNaN(this.touchController.getOffsetX()) && !Float.isInfinite(this.touchController.getOffsetY()) && !Float.isNaN(this.touchController.getOffsetY())) {
            if (Math.abs(this.touchController.getOffsetX()) > this.threshold) {
                this.touchController.setOffsetX(this.touchController.getOffsetX() - decX);
                this.offsetX = this.decayX * this.touchController.getOffsetX();
            } else {
                // An axis already within the threshold sends a step of 0 while the other axis
                // keeps decaying.
                this.offsetX = 0.0F;
            }

            if (Math.abs(this.touchController.getOffsetY()) > this.threshold) {
                this.touchController.setOffsetY(this.touchController.getOffsetY() - decY);
                this.offsetY = this.decayY * this.touchController.getOffsetY();
            } else {
                this.offsetY = 0.0F;
            }

            if (Math.abs(this.touchController.getOffsetX()) < this.threshold && Math.abs(this.touchController.getOffsetY()) < this.threshold) {
                this.touchController.stop();
            } else {
                Message msgs = this.handler.obtainMessage();
                msgs.what = 1001;
                // Steps are negated and truncated to int, so a step of 27.9 arrives as -27 in
                // arg1.
                msgs.arg1 = -((int) this.offsetX);
                msgs.arg2 = -((int) this.offsetY);
                msgs.sendToTarget();
            }
        } else {
            this.touchController.stop();
        }

    }
}
