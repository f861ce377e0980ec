/*
 * Pairs a heat-map point with its weight and projects it once, at construction, to geo coordinates
 * so that later reads need no conversion.
 */
package com.qualelin.api.maps.model;

import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

/**
 * 热力图的一个带权重的点。
 */
public class WeightedLatLng {
    public static final double DEFAULT_INTENSITY = 1;

    public final LatLng latLng;
    public final double intensity;
    private final DPoint point;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        // Negative weights fall back to 1, and so does NaN because it fails the comparison; zero
        // is kept.
        this.intensity = intensity >= 0 ? intensity : DEFAULT_INTENSITY;
        IPoint geo = new IPoint();
        MapProjection.lonlat2Geo(latLng.longitude, latLng.latitude, geo);
        // The integer geo result is stored as doubles in a DPoint.
        this.point = new DPoint(geo.x, geo.y);
    }

    public WeightedLatLng(LatLng latLng) {
        this(latLng, DEFAULT_INTENSITY);
    }

    /** The point in geo units (Web Mercator pixels at zoom 20). */
    public DPoint getPoint() {
        return point;
    }
}
