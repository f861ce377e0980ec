/*
 * A singleton disk cache of tile bitmaps, with one PNG file per key in a fixed subfolder of the
 * app's cache directory. Keys become file names after cleaning. Writes compress to PNG, and each
 * read decodes the file again.
 */
package com.qualelin.streetview.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 瓦片缓存: tiles kept as PNG files in the app's cache folder. Every get decodes a new bitmap, so
 * a caller may recycle what it gets.
 */
public class TileCache {

    private static TileCache instance;
    private File dir;

    private TileCache(Context context) {
        dir = new File(context.getCacheDir(), "streetview_tiles");
        dir.mkdirs();
    }

    public static synchronized TileCache getInstance(Context context) {
        if (instance == null) {
            // The application context is used when it is available, so the singleton does not hold
            // on to a shorter-lived context.
            instance = new TileCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private File file(String key) {
        // Any character other than a letter, digit, underscore, dot or hyphen becomes '_'. So the
        // keys "a/b" and "a:b" both map to a_b.png.
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
    }

    public boolean contains(String key) {
        return file(key).isFile();
    }

    public Bitmap get(String key) {
        File f = file(key);
        // decodeFile gives null for a file it cannot decode, so a null result is possible even
        // after contains returned true.
        return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    /**
     * Replaces any existing file for the key. The stream is closed even if compress throws, and a
     * failed open throws before any write.
     */
    public void putBitmap(String key, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file(key));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
