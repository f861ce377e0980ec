/*
 * Declares setters and getters for map gesture and control switches, plus the map type, label mode
 * and camera offset. Every method may throw RemoteException.
 */
package com.qualelin.api.mapcore;

import android.os.RemoteException;

/**
 * 地图控件和手势开关。
 */
public interface IMapUiSettings {

    void setScrollEnabled(boolean enabled) throws RemoteException;

    void setZoomEnabled(boolean enabled) throws RemoteException;

    void setRotateEnabled(boolean enabled) throws RemoteException;

    void setTiltEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setScaleEnabled(boolean enabled) throws RemoteException;

    void setLogoEnabled(boolean enabled) throws RemoteException;

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    /**
     * Has no matching getter in this interface, unlike the other switches.
     */
    void setControlsEnabled(boolean enabled) throws RemoteException;

    /**
     * The map type and label mode are plain int codes whose values this interface does not define.
     */
    void setMapType(int mapType) throws RemoteException;

    void setLabelMode(int labelMode) throws RemoteException;

    /**
     * Only a setter; this interface declares no getter for the offset.
     */
    void setCameraOffset(int x, int y) throws RemoteException;

    boolean isScrollEnabled() throws RemoteException;

    boolean isZoomEnabled() throws RemoteException;

    boolean isRotateEnabled() throws RemoteException;

    boolean isTiltEnabled() throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    boolean isScaleEnabled() throws RemoteException;

    boolean isLogoEnabled() throws RemoteException;

    boolean isZoomControlsEnabled() throws RemoteException;

    int getMapType() throws RemoteException;

    int getLabelMode() throws RemoteException;
}
