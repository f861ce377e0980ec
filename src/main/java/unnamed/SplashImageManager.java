/*
 * Downloads the splash configuration on a background thread and saves each listed image in a
 * DiskLruCache under "splash" in the app's files directory; readImage later decodes cached images
 * into Bitmaps. pendingCount tracks refreshes still running, guarded by this object's lock, and
 * when the last one finishes closeIfIdle closes the cache. The cache is opened only when the
 * object is created, and nothing here opens it again after it closes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixravik.map.MapApplication;
import com.ixravik.map.util.MapSharePreference;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动图请求管理
 */
public class SplashImageManager {

    /**
     * Read once, when the object is created.
     */
    String splashKey = AppUrlConfig.getFlashScreenUrl();
    public int pendingCount = 0;
    /**
     * Null if the directory or the cache could not be created.
     */
    DiskLruCache diskCache = initDiskLru();

    /**
     * Each call starts its own thread. Images already cached under their key are skipped, and one
     * failed image download does not stop the rest. The raw JSON is saved whenever the response is
     * non-empty, even if parsing fails. The fetch time is saved unless an exception happens before
     * that point.
     */
    public void refresh() {
        // Counted before the thread starts, so a closeIfIdle call from a refresh that is finishing
        // cannot close the cache while this one is still pending.
        synchronized (this) {
            pendingCount++;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    MapSharePreference preference = new MapSharePreference(
                            MapSharePreference.SharePreferenceName.SharedPreferences);
                    byte[] response = MapUtil.fetchBytes(splashKey);
                    if (response != null && response.length > 0){
                        String json = new String(response);
                        final SplashData item = SplashData.parse(json);
                        if (item != null && item.items.size() > 0){
                            for (SplashItem entry : item.items){
                                if (hasCachedImage(entry.getCacheKey())){
                                    continue;
                                }

                                try {
                                    byte[] imageBytes = MapUtil.fetchBytes(entry.getImageUrl());
                                    if (imageBytes != null && imageBytes.length > 0){
                                        writeImage(imageBytes, entry.getCacheKey());
                                        Log.e("SplashImageManager", "____URL:" + entry.getImageUrl());
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.SPLAHS_JSON, json);
                    }
                    preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.GetJsonTime,
                            DateStringUtil.currentTime());
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Decremented only after all the work is done, so the last refresh to finish is
                // the one that closes the cache.
                synchronized (SplashImageManager.this) {
                    pendingCount--;
                }
                closeIfIdle();
            }
        }.start();
    }

    /**
     * Opens a snapshot only to check that the entry exists, and closes it at once to release its
     * stream; a null cache or any error counts as absent.
     */
    private boolean hasCachedImage(String key){
        try {
            if (diskCache == null){
                return false;
            }
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null){
                return false;
            }
            snapshot.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e, "SplashImageRequestManager", "hasKey");
        }
        return false;
    }

    /**
     * The second argument is used as the cache key. The data goes into value index 0, is
     * committed, and then the journal is flushed. Any failure, including a null cache, returns
     * false, and the stream is closed in every case.
     */
    private boolean writeImage(byte[] data, String url){
        OutputStream output = null;
        try {
            DiskLruCache.Editor editor = diskCache.edit(url);
            output = editor.newOutputStream(0);
            output.write(data);
            editor.commit();
            diskCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e, "SplashImageRequestManager", "writeImage");
            return false;
        } finally {
            if (output != null){
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Takes the same lock as the counter updates, so checking the count and closing cannot
     * interleave with a new refresh's increment.
     */
    public void closeIfIdle(){
        synchronized (this) {
            if (pendingCount == 0){
                Log.e("SplashImageManager", "________closeDiskLru______");
                closeDiskLru();
            }
        }
    }

    /**
     * The argument is used as the cache key exactly as given, with no hashing. Returns null when
     * the cache is null, the entry is missing, or decoding fails.
     */
    public Bitmap readImage(String url){
        InputStream input = null;
        try {
            if (diskCache == null){
                return null;
            }
            DiskLruCache.Snapshot snapshot = diskCache.get(url);
            if (snapshot == null){
                return null;
            }
            input = snapshot.getInputStream(0);
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            ErrorReporter.report(e, "SplashImageRequestManager", "readImage");
            e.printStackTrace();
        } catch (Throwable e){
            ErrorReporter.report(e, "SplashImageRequestManager", "readImage");
            e.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ErrorReporter.report(e, "SplashImageRequestManager", "readImage");
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Creates the directory if it is missing, then opens the cache with app version 1, one value
     * per entry and a 10 MiB limit (10 * 1024 * 1024 = 10,485,760 bytes). Returns null if mkdirs
     * or open fails.
     */
    private DiskLruCache initDiskLru() {
        DiskLruCache diskCache = null;
        try {
            String blogImageCachePath = MapApplication.getContext()
                    .getFilesDir().getAbsolutePath() + "/splash";
            File blog = new File(blogImageCachePath);
            if (!blog.exists()) {
                if (!blog.mkdirs()){
                    return diskCache;
                }
            }
            diskCache = DiskLruCache.open(blog, 1, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            ErrorReporter.report(e, "SplashImageRequestManager", "initDiskLru");
            e.printStackTrace();
        } catch (Throwable e){
            ErrorReporter.report(e, "SplashImageRequestManager", "initDiskLru");
            e.printStackTrace();
        }
        return diskCache;
    }

    /**
     * Does nothing when the cache is null or already closed, so calling it more than once does no
     * harm.
     */
    void closeDiskLru(){
        if (diskCache == null || diskCache.isClosed()){
            return;
        }

        try {
            diskCache.close();
        } catch (IOException e) {
            ErrorReporter.report(e, "SplashImageRequestManager", "closeDiskLru");
            e.printStackTrace();
        } catch (Throwable e){
            ErrorReporter.report(e, "SplashImageRequestManager", "closeDiskLru");
            e.printStackTrace();
        }
    }

}
