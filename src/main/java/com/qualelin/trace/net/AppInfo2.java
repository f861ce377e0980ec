/*
 * Static lookups of app identity from a Context. getAppInfo just returns the same access key as
 * getKey. The package name, label and version come from the Context's package manager.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qualelin.trace.util.TraceUtils;

/**
 * 日志上报用的应用信息：ak、包名、应用名和版本。
 */
public class AppInfo2 {

    public static String getKey(Context context) {
        return TraceUtils.getAccessKey(context);
    }

    /** 日志上报地址中 ak 一项的值。 */
    public static String getAppInfo(Context context) {
        return getKey(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty version rather than an exception.
            return "";
        }
    }
}
