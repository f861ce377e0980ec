/*
 * Turns map controls on and off by passing each call to a UiSettingsDelegate and then asking the
 * map to redraw so the change appears. A RemoteException from the delegate is rethrown as the
 * unchecked RuntimeRemoteException, and in that case no redraw is requested. Compass placement
 * skips the delegate and goes directly to the map's view-position call.
 */
package com.qualelin.api.maps;

import android.os.RemoteException;

import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.mapcore.UiSettingsDelegate;
import com.qualelin.api.maps.model.RuntimeRemoteException;

/**
 * 地图控件的设置。
 */
public final class UiSettings {
    private final UiSettingsDelegate delegate;
    private final MapDelegateImp map;

    UiSettings(UiSettingsDelegate delegate, MapDelegateImp map) {
        this.delegate = delegate;
        this.map = map;
    }

    public void setCompassEnabled(boolean enabled) {
        try {
            delegate.setCompassEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Runs only after the delegate accepted the change; the other setters follow the same
        // order.
        map.requestRender(false);
    }

    public boolean isCompassEnabled() {
        try {
            return delegate.isCompassEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /** The compass is the view bitmap of slot 1. */
    public void setCompassViewPosition(int x, int y) {
        map.setViewPosition(1, x, y);
    }

    public void setScaleControlsEnabled(boolean enabled) {
        try {
            delegate.setScaleControlsEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        map.requestRender(false);
    }

    public void setZoomControlsEnabled(boolean enabled) {
        try {
            delegate.setZoomControlsEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        map.requestRender(false);
    }
}
