/*
 * Defines the operations on one image laid on the map: position or bounds, size, image, bearing,
 * stacking order, visibility and transparency. Each method has a setter and a matching getter
 * where one applies. Every method is declared to throw RemoteException, so callers must handle it
 * on each access.
 */
package com.qualelin.api.mapcore;

import android.os.RemoteException;

import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;

/**
 * 地面覆盖物。
 */
public interface GroundOverlayDelegate {

    void remove() throws RemoteException;

    String getId() throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    void setDimensions(float width) throws RemoteException;

    /**
     * The overload that takes both width and height.
     */
    void setDimensions(float width, float height) throws RemoteException;

    void setImage(BitmapDescriptor image) throws RemoteException;

    float getWidth() throws RemoteException;

    float getHeight() throws RemoteException;

    /**
     * A second way to place the overlay, by a bounding box instead of a position.
     */
    void setPositionFromBounds(LatLngBounds bounds) throws RemoteException;

    LatLngBounds getBounds() throws RemoteException;

    void setBearing(float bearing) throws RemoteException;

    float getBearing() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    float getZIndex() throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    boolean isVisible() throws RemoteException;

    void setTransparency(float transparency) throws RemoteException;

    float getTransparency() throws RemoteException;
}
