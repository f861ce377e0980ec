package com.qualelin.api.mapcore.util;

import android.content.Context;

import java.io.File;

/**
 * 瓦片图层的缓存设置。
 */
public class CacheConfig {

    /**
     * Memory and disk cache of one tile overlay; the disk cache lies by default in the map's cache
     * folder under the overlay's name.
     */
    public static class Params {
        public boolean memoryCacheEnabled = true;
        public int memCacheSize = 5 * 1024 * 1024;
        public boolean diskCacheEnabled = true;
        public long diskCacheSize = 20 * 1024 * 1024;
        public File diskCacheDir;

        public Params(Context context, String name) {
            diskCacheDir = new File(new File(context.getCacheDir(), "mapcache"), name);
        }

        public void setMemoryCacheEnabled(boolean enabled) {
            memoryCacheEnabled = enabled;
        }

        public void setMemCacheSize(int size) {
            memCacheSize = size;
        }

        public void setDiskCacheEnabled(boolean enabled) {
            diskCacheEnabled = enabled;
        }

        public void setDiskCacheSize(long size) {
            diskCacheSize = size;
        }

        public void setDiskCacheDir(String dir) {
            diskCacheDir = new File(dir);
        }
    }
}
