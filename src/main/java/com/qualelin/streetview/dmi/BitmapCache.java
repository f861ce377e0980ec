/*
 * A process-wide map from camera id to its composed bitmap. It has no size limit and removes
 * entries only through clear. A null key or bitmap is ignored by put, and get returns null for a
 * null key.
 */
package com.qualelin.streetview.dmi;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单目图缓存: the composed picture of each camera, by its id.
 */
public class BitmapCache {

    private static BitmapCache instance;
    /**
     * ConcurrentHashMap lets pages read and write without a shared lock. It also rejects null keys
     * and values, which the guards keep out.
     */
    private Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

    private BitmapCache() {
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public void clear() {
        bitmaps.clear();
    }

    /**
     * Returns the live map, not a copy, so changes made through it show in the cache.
     */
    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }
}
