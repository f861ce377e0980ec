package com.nordafen.streetview.opengl.control;

import android.os.Handler;

import java.util.TimerTask;

public class PollTask extends TimerTask {
    private long startTime;
    private Handler handler;

    public PollTask(Handler handler, long startTime) {
        this.handler = handler;
        this.startTime = startTime;
    }

    // Posts a tick every run until two seconds have passed, then stops the timer.
    @Override
    public void run() {
        // With a null handler each tick does nothing and the timer keeps running.
        if (this.handler != null) {
            long cur = System.currentTimeMillis();
            // At one tick per 10 ms this posts about 200 messages before stopping.
            if (cur - this.startTime >= 2000L) {
                TimerController.stop();
            } else {
                this.handler.sendEmptyMessage(1011);
            }
        }
    }
}
