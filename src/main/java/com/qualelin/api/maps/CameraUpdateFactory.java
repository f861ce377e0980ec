/*
 * Builds each CameraUpdate by creating a CameraUpdateFactoryDelegate of one Type and setting only
 * the fields that type reads. newLatLngZoom instead takes a ready delegate from
 * CameraUpdateFactoryDelegate.newCameraPosition. Every method wraps a new delegate in a new
 * CameraUpdate, so updates can be kept and reused without sharing state.
 */
package com.qualelin.api.maps;

import com.qualelin.api.mapcore.CameraUpdateFactoryDelegate;
import com.qualelin.api.mapcore.CameraUpdateFactoryDelegate.Type;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.mapcore.IPoint;

/**
 * 创建 CameraUpdate。
 */
public final class CameraUpdateFactory {

    /**
     * The single place where updates are wrapped, so every public factory method returns a fresh
     * object.
     */
    private static CameraUpdate of(CameraUpdateFactoryDelegate delegate) {
        return new CameraUpdate(delegate);
    }

    public static CameraUpdate zoomIn() {
        return of(new CameraUpdateFactoryDelegate(Type.zoomIn));
    }

    public static CameraUpdate zoomOut() {
        return of(new CameraUpdateFactoryDelegate(Type.zoomOut));
    }

    public static CameraUpdate zoomTo(float zoom) {
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.zoomTo);
        delegate.zoom = zoom;
        return of(delegate);
    }

    public static CameraUpdate zoomBy(float amount) {
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.zoomBy);
        delegate.amount = amount;
        return of(delegate);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        // Only target is set; zoom, tilt and bearing stay at the delegate's defaults.
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.changeCenter);
        delegate.target = target;
        return of(delegate);
    }

    public static CameraUpdate changeBearing(float bearing) {
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.changeBearing);
        delegate.bearing = bearing;
        return of(delegate);
    }

    /** Turns the map to the bearing and centers it on a geo point. */
    public static CameraUpdate changeBearingGeoCenter(float bearing, IPoint geoPoint) {
        // Bearing and geoPoint are set on one delegate, so rotation and centering travel together
        // as a single update.
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.changeBearingGeoCenter);
        delegate.bearing = bearing;
        delegate.geoPoint = geoPoint;
        return of(delegate);
    }

    public static CameraUpdate changeTilt(float tilt) {
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.changeTilt);
        delegate.tilt = tilt;
        return of(delegate);
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.newCameraPosition);
        delegate.cameraPosition = cameraPosition;
        return of(delegate);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // Zeros are passed for the last two arguments of newCameraPosition.
        return of(CameraUpdateFactoryDelegate.newCameraPosition(target, zoom, 0, 0));
    }

    /** Fits the bounds into the view, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The view size is not read here; it is only needed when the update is applied.
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate(Type.newLatLngBounds);
        delegate.bounds = bounds;
        delegate.padding = padding;
        return of(delegate);
    }
}
