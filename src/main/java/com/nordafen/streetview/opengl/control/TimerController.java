/*
 * Runs at most one PollTask at a time on a static daemon Timer, first immediately and then every
 * 10 ms. start is ignored while a task exists, so the first start time is kept. stop is called by
 * PollTask itself once 2000 ms have passed, and it cancels both the timer and the task under the
 * shared lock.
 */
package com.nordafen.streetview.opengl.control;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerController {
    private static Object lock = new Object();
    private static TimerTask task;
    private static Timer timer;

    public static void stop() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (task != null) {
                task.cancel();
                task = null;
            }

        }
    }

    public static void start(Handler handler, long startTime) {
        synchronized (lock) {
            if (task == null) {
                timer = new Timer(true);
                task = new PollTask(handler, startTime);
                timer.schedule(task, 0L, 10L);
            }
        }
    }
}
