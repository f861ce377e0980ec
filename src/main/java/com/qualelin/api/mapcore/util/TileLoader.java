/*
 * Loads tile images on one background daemon thread. loadTile records a task on the tile, queues
 * it and makes sure a worker is running. work takes tasks in order, blocks under lock while the
 * loader is inactive or paused, and calls fetch. fetch looks in the in-memory LRU cache, then the
 * disk cache folder, then the tile provider, saving provider bytes to disk and decoded bitmaps to
 * memory. setCacheParams must run before loading for either cache to be used. destroy clears the
 * queue, interrupts the worker and empties the memory cache.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.qualelin.api.mapcore.TileOverlayDelegateImp;
import com.qualelin.api.maps.model.Tile;
import com.qualelin.api.maps.model.TileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 瓦片加载：一个线程按队列从内存缓存、磁盘缓存或 TileProvider 取瓦片图片，交给瓦片。A tile
 * the provider has no image for is handed null. Loading waits while the loader is inactive or
 * paused.
 */
public class TileLoader {
    private final Context context;
    private final int tileWidth;
    private final int tileHeight;
    /**
     * Unbounded FIFO of pending tasks. loadTile adds to it from any thread and only the worker
     * takes from it, so tiles are served in the order they were queued.
     */
    private final LinkedBlockingQueue<TileCache.LoadTask> queue = new LinkedBlockingQueue<TileCache.LoadTask>();
    /**
     * Guards active and paused; both setters notify on it so a worker waiting in work() rechecks
     * the flags.
     */
    private final Object lock = new Object();
    /**
     * May be null, in which case only cached images can be returned and anything else yields null.
     */
    private TileProvider tileProvider;
    /**
     * Null until setCacheParams runs. While null, clearFirst skips the disk delete and the disk
     * cache is never read or written.
     */
    private CacheConfig.Params cacheParams;
    /**
     * Keyed by column-row-zoom; null when memory caching is off or setCacheParams has not run.
     */
    private LruCache<String, Bitmap> memoryCache;
    private boolean active = true;
    private boolean paused = false;
    /**
     * Replaced by start when it is null or no longer alive. destroy sets it to null so the next
     * loadTile starts a fresh thread.
     */
    private Thread worker;

    public TileLoader(Context context, int tileWidth, int tileHeight) {
        this.context = context;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public void setTileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
    }

    /**
     * Each call replaces the memory cache with a new, empty one, so images cached before are lost.
     */
    public void setCacheParams(CacheConfig.Params params) {
        this.cacheParams = params;
        if (params.memoryCacheEnabled) {
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Weighs entries by pixel bytes, so memCacheSize is a byte budget; for
                    // example, a 256 by 256 ARGB_8888 bitmap counts 262,144.
                    return value.getByteCount();
                }
            };
        } else {
            memoryCache = null;
        }
    }

    /**
     * Queues the tile; with clearFirst its cached image is dropped, so it comes from the provider
     * again.
     */
    public void loadTile(boolean clearFirst, TileOverlayDelegateImp.Tile tile) {
        TileCache.LoadTask task = new TileCache.LoadTask(tile, clearFirst);
        // The task is stored on the tile before queueing so TileCache.release can cancel it. A
        // later loadTile for the same tile only replaces this reference; the earlier task stays
        // queued.
        tile.loadingTile = task;
        queue.add(task);
        // Calling start every time revives the worker if it has died or was destroyed.
        start();
    }

    /**
     * The worker resumes only when active is true and paused is false, so setting active alone
     * does not restart a paused loader.
     */
    public void setActive(boolean active) {
        synchronized (lock) {
            this.active = active;
            lock.notifyAll();
        }
    }

    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            lock.notifyAll();
        }
    }

    /**
     * Synchronized so that two concurrent loadTile calls cannot both see no live worker and create
     * two threads; destroy shares this monitor.
     */
    public synchronized void start() {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread("TileLoader") {
                @Override
                public void run() {
                    work();
                }
            };
            // A daemon thread, so a worker blocked on the queue or the lock does not keep the
            // process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** Drops the tiles still waiting. */
    public void stop() {
        // Cleared tasks are not marked cancelled, and a task the worker has already taken still
        // completes and delivers its bitmap.
        queue.clear();
    }

    public synchronized void destroy() {
        stop();
        if (worker != null) {
            // Ends work(): take or wait throws InterruptedException, or, once a running fetch
            // returns, the loop condition sees the flag.
            worker.interrupt();
            worker = null;
        }
        if (memoryCache != null) {
            // Removes only the cache's references; tiles that were given copies keep their own
            // bitmaps.
            memoryCache.evictAll();
        }
    }

    private void work() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks while the queue is empty; an interrupt from destroy throws here and ends
                // the loop.
                TileCache.LoadTask task = queue.take();
                synchronized (lock) {
                    // A loop rather than an if, so spurious wakeups and a notify after only one
                    // flag changed still recheck both flags.
                    while (!active || paused) {
                        lock.wait();
                    }
                }
                if (!task.cancelled) {
                    Bitmap bitmap = fetch(task.tile, task.clearFirst);
                    // Checked again because release may run on another thread during fetch; in
                    // that case the bitmap is left unused.
                    if (!task.cancelled) {
                        task.tile.setBitmap(bitmap);
                    }
                }
            }
        } catch (InterruptedException e) {
            // destroy() ends the loader
        }
    }

    /** A copy of the tile's image, for Tile.setBitmap recycles what it is given. */
    private Bitmap fetch(TileOverlayDelegateImp.Tile tile, boolean clearFirst) {
        // Joins column, row and zoom with hyphens, so x 3, y 5, zoom 4 gives 3-5-4. The same
        // string names the file in diskCacheDir.
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoom;
        // Removes both cached copies before the lookups, which forces the provider path. The disk
        // delete runs even when diskCacheEnabled is false.
        if (clearFirst) {
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
            if (cacheParams != null) {
                new File(cacheParams.diskCacheDir, key).delete();
            }
        }
        if (memoryCache != null) {
            Bitmap cached = memoryCache.get(key);
            // A recycled entry is skipped and falls through to disk or the provider, whose fresh
            // decode then replaces it through put.
            if (cached != null && !cached.isRecycled()) {
                return cached.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        byte[] data = null;
        File file = null;
        // file stays null when disk caching is off, which later skips the disk write.
        if (cacheParams != null && cacheParams.diskCacheEnabled) {
            file = new File(cacheParams.diskCacheDir, key);
            if (file.exists()) {
                data = readFile(file);
            }
        }
        // The provider is asked only after a miss in both caches. A null Tile and a Tile with null
        // data both leave data null.
        if (data == null && tileProvider != null) {
            try {
                Tile provided = tileProvider.getTile(tile.tileX, tile.tileY, tile.zoom);
                data = provided == null ? null : provided.data;
            } catch (Throwable e) {
                ErrorLogger.logThrowable(e, "TileLoader", "fetch");
            }
            // Only provider bytes are written back, so an image read from disk is never rewritten.
            if (data != null && file != null) {
                writeFile(file, data);
            }
        }
        if (data == null) {
            return null;
        }
        // Bytes that cannot be decoded give null, which is returned without caching; the disk file
        // written above remains.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && memoryCache != null) {
            memoryCache.put(key, bitmap);
            // The decoded bitmap stays in the cache and the caller gets a copy. Without a memory
            // cache, the decoded bitmap itself is returned.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    /**
     * Reads exactly as many bytes as file.length() reported. A stream that ends early or any
     * IOException gives null, so a truncated cache file counts as a miss.
     */
    private static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeFile(File file, byte[] data) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, the write below
            // fails and is logged.
            dir.mkdirs();
        }
        long used = 0;
        // Counts every file in the cache folder on each write. dir is null only for a path without
        // a parent, and then nothing is counted.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                used += f.length();
            }
        }
        // cacheParams is non-null here because file is built only when it is set. Nothing is
        // evicted: with 9,900,000 bytes used, 200,000 new bytes and a limit of 10,000,000, the
        // tile is simply not stored.
        if (used + data.length > cacheParams.diskCacheSize) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            ErrorLogger.logThrowable(e, "TileLoader", "writeFile");
        }
    }
}
