/*
 * Reads the app version, external storage path, GPS state and screen orientation from an Android
 * Context, and makes a file world-readable. Both version getters share one package-info read,
 * which yields null when the package is not found; that null becomes 0 or an empty string.
 */
package com.nordafen.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;

/**
 * 应用与设备状态。
 */
public class AppUtil {

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 requests only the basic package info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return 外部存储的根目录，未挂载时为 null
     */
    public static String getExternalStroragePath(Context context) {
        // Only the fully mounted state counts, so read-only or removed media give null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * @return GPS 是否打开
     */
    public static boolean getGpsStatus(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isOrientationLandscape(Context context) {
        // Portrait, square and undefined orientations all return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 让下载的安装包可被安装程序读取。
     *
     * @return 0 成功，-1 失败
     */
    public static int permation(File file) {
        // setReadable(true, false) grants read access to everyone, not only the owner. A missing
        // file and a refused permission change both give -1.
        return file.exists() && file.setReadable(true, false) ? 0 : -1;
    }
}
