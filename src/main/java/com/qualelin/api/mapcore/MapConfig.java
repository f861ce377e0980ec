package com.qualelin.api.mapcore;

/**
 * 地图的全局配置。
 */
public class MapConfig {
    /** Scale of the screen density bucket, set when a map is created; icons are scaled by it. */
    public static float densityScale = 1f;
}
