/*
 * Wraps one CameraUpdateFactoryDelegate for MapController to hand to the map; only this package
 * can construct one.
 */
package com.qualelin.api.maps;

import com.qualelin.api.mapcore.CameraUpdateFactoryDelegate;

/**
 * 相机移动，由 CameraUpdateFactory 创建。
 */
public final class CameraUpdate {
    private final CameraUpdateFactoryDelegate delegate;

    CameraUpdate(CameraUpdateFactoryDelegate delegate) {
        this.delegate = delegate;
    }

    public CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() {
        return delegate;
    }
}
