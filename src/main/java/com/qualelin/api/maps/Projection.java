/*
 * Converts between screen pixels and geographic positions by delegating to a MapProjection,
 * copying its IPoint result into an Android Point; the visible region comes straight from the
 * projection.
 */
package com.qualelin.api.maps;

import android.graphics.Point;

import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.VisibleRegion;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

/**
 * 屏幕坐标与经纬度之间的转换，按地图当前的相机。
 */
public final class Projection {
    private final MapProjection projection;

    Projection(MapProjection projection) {
        this.projection = projection;
    }

    public LatLng fromScreenLocation(Point point) {
        return projection.fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        IPoint p = projection.toScreen(latLng);
        return new Point(p.x, p.y);
    }

    public VisibleRegion getVisibleRegion() {
        return projection.getVisibleRegion();
    }
}
