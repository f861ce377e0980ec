/*
 * Schedules a periodic task with no initial delay and a 20 ms period, waits for three runs,
 * cancels it, and checks that the run count then stays still. The counter and latch are
 * thread-safe because the task's runs and the test's reads may happen on different threads.
 */
package com.albetor.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskSchedulerTest {

    @Test
    public void taskRepeatsUntilCancelled() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch three = new CountDownLatch(3);
        TaskScheduler scheduler = new TaskScheduler();
        TaskHandle handle = scheduler.schedule(new PeriodicTask() {
            @Override
            public void execute() {
                runs.incrementAndGet();
                three.countDown();
            }

            @Override
            public long getPeriod() {
                return 20L;
            }

            @Override
            public long getInitialDelay() {
                return 0L;
            }
        });
        // Waits at most 5 s for three runs; a false result means the task did not repeat.
        assertTrue(three.await(5, TimeUnit.SECONDS));
        handle.cancel();
        // The first 50 ms let a run already under way at cancel time finish before the count is
        // read. The next 100 ms cover five periods, so any run still scheduled would show up.
        Thread.sleep(50);
        int after = runs.get();
        Thread.sleep(100);
        assertEquals(after, runs.get());
        scheduler.shutdown();
    }
}
