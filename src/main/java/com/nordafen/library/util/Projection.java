/*
 * Converts between latitude/longitude and Web Mercator pixels at a given zoom, where the world is
 * 256·2^zoom pixels square with its origin at the top left. Also shifts WGS-84 points to GCJ-02 at
 * zoom 20. offsetCoordinat chains three steps: pixels to degrees, degree offsets from polynomial
 * terms, and degrees back to pixels.
 */
package com.nordafen.library.util;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;

/**
 * 经纬度与墨卡托像素坐标（256 像素瓦片）的换算。
 */
public class Projection {

    private static final int TILE_SIZE = 256;

    /**
     * The Mercator latitude limit at which the world map is square. Without this clamp the poles
     * would make the log infinite.
     */
    private static final double MAX_LATITUDE = 85.0511287798;

    public static GeoPoint LatLongToPixels(double lat, double lon, int zoom) {
        // At zoom 20 this is 256 × 1048576 = 268435456 pixels, which still fits in an int.
        double size = (double) TILE_SIZE * (1L << zoom);
        // Clamping keeps sinLat strictly between -1 and 1, so the log stays finite.
        lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sinLat = Math.sin(Math.toRadians(lat));
        double x = (lon + 180) / 360 * size;
        // y is 0 at the northern limit and size at the southern limit; the equator maps to size/2.
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
        // Rounds to the nearest pixel; at zoom 20 one pixel is about 0.15 m at the equator.
        return new GeoPoint((int) Math.round(x), (int) Math.round(y));
    }

    public static PointD PixelsToLatLong(int x, int y, int zoom) {
        double size = (double) TILE_SIZE * (1L << zoom);
        // Longitude is linear in x: x = size/2 gives 0°.
        double lon = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        // Inverse Mercator: y = size/2 makes n zero, and atan(sinh(0)) gives latitude 0.
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new PointD(lon, lat);
    }

    /**
     * GPS 原始坐标（WGS-84，20 级像素）换算为国内地图使用的 GCJ-02 坐标。
     */
    public static GeoPoint offsetCoordinat(int x, int y) {
        PointD p = PixelsToLatLong(x, y, 20);
        double[] d = gcjDelta(p.y, p.x);
        // gcjDelta takes latitude first. The shifted degrees are projected back at the same zoom.
        return LatLongToPixels(p.y + d[0], p.x + d[1], 20);
    }

    /**
     * The semi-major axis in metres and the squared eccentricity of the ellipsoid used by the
     * offset formula.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private static double[] gcjDelta(double lat, double lon) {
        // Points outside this rough longitude/latitude box get a zero offset, so they pass through
        // unchanged.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271)
            return new double[]{0, 0};
        // Both polynomials are evaluated relative to 105°E, 35°N.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = Math.toRadians(lat);
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the polynomial terms into degrees using the meridian radius and the prime-vertical
        // radius (times cos of latitude) at this latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
