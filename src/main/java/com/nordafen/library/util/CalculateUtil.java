/*
 * Formats distances as text, computes bearings between two planar points, and hands geodesic
 * distance to the Android Location API.
 */
package com.nordafen.library.util;

import android.location.Location;

/**
 * 距离与方向计算。
 */
public class CalculateUtil {

    /**
     * @param metres 距离（米）
     * @return 如 "800米"、"1.2公里"
     */
    public static String getLengDesc(int metres) {
        if (metres < 1000)
            return metres + "米";
        // Rounds to tenths of a kilometre: 1234 m becomes 12 hundreds, giving 1.2, and 1950 m
        // rounds to 20, giving 2.0.
        double km = Math.round(metres / 100.0) / 10.0;
        // Whole values print without a decimal, so 2000 m reads 2公里 rather than 2.0公里.
        if (km == Math.floor(km))
            return (long) km + "公里";
        return km + "公里";
    }

    /**
     * @return 从点 1 到点 2 的方向，以正北为 0、顺时针的弧度，取值 [0, 2π)
     */
    public static double calcAngle(double x1, double y1, double x2, double y2) {
        // atan2 takes the x difference first, so a positive y difference with no x change gives 0
        // and a pure positive x difference gives π/2. Negative results are shifted up by 2π.
        double angle = Math.atan2(x2 - x1, y2 - y1);
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    /**
     * @return 两个经纬度点之间的距离（米）
     */
    public static float getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
