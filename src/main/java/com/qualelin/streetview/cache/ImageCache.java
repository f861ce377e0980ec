/*
 * A process-wide LRU cache of bitmaps by string key, created only when init first runs and
 * measured in bytes rather than in entries. Before init, every get returns null and every put is
 * dropped. Later init calls keep the existing cache.
 */
package com.qualelin.streetview.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: an LRU cache of decoded tiles, sized to an eighth of the app's memory class.
 */
public class ImageCache {

    private static ImageCache instance;
    private LruCache<String, Bitmap> cache;

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (cache != null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, a memory class of 16 MB is assumed.
        int memoryClass = am == null ? 16 : am.getMemoryClass();
        // The budget is in bytes. A memory class of 128 gives 128*1024*1024/8, which is 16 MB.
        cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its bitmap's byte count, so eviction follows the pixel memory
                // held, not the number of tiles.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        if (cache == null || key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        // A bitmap recycled elsewhere while still cached is removed and reported as a miss, rather
        // than being returned.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (cache == null || key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
