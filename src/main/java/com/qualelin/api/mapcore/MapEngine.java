/*
 * Gives map components the Android Context the map runs in.
 */
package com.qualelin.api.mapcore;

import android.content.Context;

/**
 * 地图引擎：提供地图所在的上下文。
 */
public interface MapEngine {
    Context getContext();
}
