/*
 * Static readers of the host app's identity from PackageManager. Three of them catch any exception
 * and give "" instead, and getAppPackage returns the context's package name directly.
 */
package com.qualelin.streetview.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息: key (meta-data com.qualelin.apikey), name, version and package of the host app; ""
 * when unknown.
 */
public class AppInfo2 {

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The key comes from the manifest meta-data. A missing bundle or missing entry gives
            // "".
            String key = info.metaData == null ? null : info.metaData.getString("com.qualelin.apikey");
            return key == null ? "" : key;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The label is a CharSequence, and valueOf turns it into a plain string.
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null, so a null is mapped to "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }
}
