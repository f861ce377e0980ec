/*
 * Stores the application context in a static field that map code reads later; a null context is
 * ignored, and the version is a fixed string.
 */
package com.qualelin.api.maps;

import android.content.Context;

import com.qualelin.api.mapcore.MapFragmentDelegate;

/**
 * 地图初始化：设置上下文，提供 SDK 版本。
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
        if (context != null) {
            MapFragmentDelegate.applicationContext = context.getApplicationContext();
        }
    }

    public static String getVersion() {
        return "1.0.0";
    }
}
