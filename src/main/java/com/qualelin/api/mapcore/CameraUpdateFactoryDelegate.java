/*
 * Describes one camera change as a type plus the fields that type uses. Fields a type does not use
 * keep their default values, so readers must check type before using any field.
 */
package com.qualelin.api.mapcore;

import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.mapcore.IPoint;

/**
 * 相机移动指令：一种类型和它的参数。MapView2.moveCamera applies it to the current camera.
 */
public class CameraUpdateFactoryDelegate {

    /**
     * Which public fields carry meaning depends on this value.
     */
    public enum Type {
        zoomIn, zoomOut, zoomTo, zoomBy, changeCenter, changeBearing, changeBearingGeoCenter,
        changeTilt, newCameraPosition, newLatLngBounds
    }

    public Type type;
    public float zoom;
    public float amount;
    public float bearing;
    public float tilt;
    public LatLng target;
    public IPoint geoPoint;
    public CameraPosition cameraPosition;
    public LatLngBounds bounds;
    public int padding;

    public CameraUpdateFactoryDelegate(Type type) {
        this.type = type;
    }

    public static CameraUpdateFactoryDelegate newCameraPosition(LatLng target, float zoom, float bearing, float tilt) {
        CameraUpdateFactoryDelegate update = new CameraUpdateFactoryDelegate(Type.newCameraPosition);
        // Arguments are passed as target, zoom, tilt, bearing, which swaps the last two relative
        // to this method's parameters. For example, bearing 90 and tilt 30 end up as tilt 30,
        // bearing 90.
        update.cameraPosition = new CameraPosition(target, zoom, tilt, bearing);
        return update;
    }
}
