/*
 * Keeps the host Application in a static field set from IMApplication.onCreate; getApplication
 * returns null before then.
 */
package com.nordafen.plugin;

import android.app.Application;

/**
 * 插件管理：持有宿主 Application（即 MapApplication.getApplication() 返回的同一个实例）。
 */
public class IMPluginManager {

    private static Application sApplication;

    /**
     * Package-private, so only classes in this package can set it.
     */
    static void attach(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
