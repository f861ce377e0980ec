/*
 * Background thread that moves MapLoader tasks from a pending queue into a single-worker executor
 * while keeping a small active set. addTask appends under the pendingTasks lock and wakes the
 * thread. processQueue, under the same lock, drops finished or invalid tasks and starts pending
 * ones until the active cap is reached. When work remains but the cap is full, it polls every 30
 * ms. When the queue is empty, it waits for the next notify, and setting running to false ends the
 * loop.
 */
package com.qualelin.mapcore;

import com.qualelin.api.mapcore.util.ThreadInitializer;
import com.qualelin.api.mapcore.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataLoadThread extends NotifyThread
{

    /**
     * Runnable wrapper run on the pool: type 13 loaders get prepare before load, and anything
     * thrown is swallowed so the worker thread keeps going.
     */
    class LoadTask implements Runnable
    {
        public MapLoader request;

        public LoadTask(MapLoader task)
        {
            request = null;
            request = task;
        }

        @Override
        public void run()
        {
            try
            {
                if (request.dataType == 13)
                    request.prepare();
                request.load();
            }
            catch (Throwable throwable)
            {
            }
        }
    }


    boolean running = true;
    private ExecutorService executor;
    private ArrayList<LoadTask> activeTasks;
    private ArrayList<MapLoader> pendingTasks;
    MapCore mapCore;

    public DataLoadThread(MapCore mapcore)
    {
        // There is one worker thread, so even with two tasks marked active only one load runs at a
        // time while the other waits in the executor queue.
        executor = Executors.newFixedThreadPool(1);
        activeTasks = new ArrayList<LoadTask>();
        pendingTasks = new ArrayList<MapLoader>();
        mapCore = mapcore;
    }

    public void shutdown()
    {
        // shutdownNow tries to interrupt the running load and drops the loads still queued in the
        // executor.
        if (pendingTasks != null)
            executor.shutdownNow();
    }

    public void addTask(MapLoader task)
    {
        synchronized (pendingTasks)
        {
            pendingTasks.add(task);
        }
        notifyThread();
    }

    private void removeFinishedTasks()
    {
        // Removals are collected first and removed after the loop, because removing while indexing
        // would skip elements; each dropped loader is destroyed.
        ArrayList<LoadTask> list = new ArrayList<LoadTask>();
        int i = activeTasks.size();
        for (int j = 0; j < i; j++)
        {
            LoadTask loadtask = activeTasks.get(j);
            MapLoader b1 = loadtask.request;
            if (!b1.isValid() || b1.isFinished())
            {
                list.add(loadtask);
                b1.destroy();
            }
        }

        activeTasks.removeAll(list);
    }

    @Override
    public void run()
    {
        try
        {
            ThreadInitializer.initialize();
            processQueue();
            return;
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    private void processQueue()
    {
        while (this.running)
        {
            boolean busy;
            synchronized (pendingTasks)
            {
                removeFinishedTasks();
                do
                {
                    int size = pendingTasks.size();
                    // busy stays true only when tasks are still pending after the cap stops the
                    // loop, and that makes the thread poll below rather than wait.
                    busy = true;
                    if (size <= 0)
                    {
                        busy = false;
                        break;
                    }
                    // at most two tasks are active; the rest wait for the next round
                    size = this.activeTasks.size();
                    if (size > 1)
                        break;
                    MapLoader it = pendingTasks.remove(0);
                    LoadTask r = new LoadTask(it);
                    LogUtil.log(LogUtil.LOG_TAG, hashCode() + " add Task, get mapdata from net, datasource: " + it.dataType, 0x6f);
                    activeTasks.add(r);
                    if (!executor.isShutdown())
                        executor.execute(r);
                } while (true);
            }

            if (busy)
            {
                try
                {
                    sleep(30L);
                } catch (Exception e) {
                    ;
                }
            } else {
                if (this.running) {
                    try {
                        waitForNotify();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }
}
