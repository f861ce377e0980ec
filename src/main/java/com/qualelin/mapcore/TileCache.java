package com.qualelin.mapcore;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的网格缓存（数据类型 4）。An entry older than a day still gives its version, but no
 * longer its data.
 */
public class TileCache {
    private static final int MAX_AGE_SECONDS = 24 * 60 * 60;
    private static TileCache instance;
    private final Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public static synchronized TileCache getInstance() {
        if (instance == null) {
            instance = new TileCache();
        }
        return instance;
    }

    public synchronized void put(String name, byte[] data) {
        CacheEntry entry = new CacheEntry(data);
        if (entry.data != null) {
            entries.put(name, entry);
        }
    }

    /**
     * @param anyAge true for the entry however old (for its version), false for a fresh one only
     */
    public synchronized CacheEntry getCacheEntry(String name, boolean anyAge) {
        CacheEntry entry = entries.get(name);
        if (entry == null || anyAge) {
            return entry;
        }
        int age = (int) (System.currentTimeMillis() / 1000L) - entry.timestamp;
        return age <= MAX_AGE_SECONDS ? entry : null;
    }
}
