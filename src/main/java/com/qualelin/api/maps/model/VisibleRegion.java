/*
 * Wraps the bounds of the area currently shown on the map, fixed when the object is built.
 */
package com.qualelin.api.maps.model;

/**
 * 地图当前可见区域。
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
