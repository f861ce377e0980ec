/*
 * A singleton, created on first use, that wraps a fixed pool of three threads. Tasks beyond three
 * wait in the pool's unbounded queue.
 */
package com.qualelin.streetview.dmi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 瓦片任务线程池, shared by the monocular image pages.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    /**
     * At most three tasks run at the same time.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
