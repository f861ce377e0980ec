package com.qualelin.api.mapcore.util;

/**
 * 瓦片编号检查。
 */
public class TileValidator {

    /** Whether column x and row y exist at the zoom level. */
    public static boolean isInRange(int x, int y, int zoom) {
        long count = 1L << zoom;
        return x >= 0 && y >= 0 && x < count && y < count;
    }
}
