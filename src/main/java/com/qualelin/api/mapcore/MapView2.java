/*
 * Declares the map operations the rest of the core calls: view and map size, zoom limits, camera
 * reads and moves, projection, UI settings, markers with their info windows, render requests, map,
 * label and display modes, gesture switches, view bitmaps and lifecycle. OverlayManager reaches
 * its map only through this interface.
 */
package com.qualelin.api.mapcore;

import android.graphics.Bitmap;
import android.view.View;

import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.mapcore.MapProjection;

/**
 * 地图核心接口：相机、投影、手势开关、覆盖物和生命周期。MapDelegateImp keeps this state; the
 * view that draws it is the renderer's.
 */
public interface MapView2 {

    View getView();

    int getWidth();

    int getHeight();

    /** Width of the map in pixels. */
    double getMapWidth();

    float getZoomLevel();

    float getMaxZoomLevel();

    float getMinZoomLevel();

    /**
     * @param real unused by this map: the camera is always the one last applied
     */
    CameraPosition getCameraPosition(boolean real);

    void moveCamera(CameraUpdateFactoryDelegate update);

    MapProjection getProjection();

    UiSettingsDelegate getUiSettings();

    Marker addMarker(MarkerOptions options);

    void removeMarker(Marker marker);

    void setMarkerToTop(Marker marker);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    /**
     * OverlayManager calls this with false each time an overlay list or a ground overlay property
     * changes.
     */
    void requestRender(boolean now);

    void setMapType(int mapType);

    void setLabelMode(int labelMode);

    void setDisplayMode(int displayMode);

    void setCameraOffset(int x, int y);

    void setZoomGesturesEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setTiltGesturesEnabled(boolean enabled);

    void setZOrderOnTop(boolean onTop);

    void setFirstViewBitmap(Bitmap bitmap);

    void setSecondViewBitmap(Bitmap bitmap);

    void setViewBitmaps(Bitmap[] bitmaps);

    void onResume();

    void onPause();

    void destroyMap();

    void releaseMap();
}
