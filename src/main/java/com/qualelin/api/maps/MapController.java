/*
 * Public map facade that forwards almost every call to one MapDelegateImp, unwrapping each
 * CameraUpdate into its delegate first. It keeps only a little state of its own: a UiSettings
 * created on first request and reused afterwards. It also deletes the map's cache folder
 * recursively, and it declares the listener and callback interfaces the map reports through.
 */
package com.qualelin.api.maps;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.mapcore.TileOverlayDelegate;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.ClusterManager;
import com.qualelin.api.maps.model.ClusterOptions;
import com.qualelin.api.maps.model.GroundOverlay;
import com.qualelin.api.maps.model.GroundOverlayOptions;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.MyLocationStyle;
import com.qualelin.api.maps.model.NavigateArrow;
import com.qualelin.api.maps.model.NavigateArrowOptions;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.maps.model.TileOverlayOptions;

import java.io.File;

/**
 * 地图对象：覆盖物、相机、定位点、图层开关和监听器，由 MapView.getMap() 得到。
 */
public final class MapController {
    /**
     * Set once in the package-private constructor; every forwarding method uses it.
     */
    private final MapDelegateImp map;
    private UiSettings uiSettings;

    MapController(MapDelegateImp map) {
        this.map = map;
    }

    public Marker addMarker(MarkerOptions options) {
        return map.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    public NavigateArrow addNavigateArrow(NavigateArrowOptions options) {
        return map.addNavigateArrow(options);
    }

    /** 添加瓦片图层；destroy() 移除它。 */
    public TileOverlayDelegate addTileOverlay(TileOverlayOptions options) {
        return map.addTileOverlay(options);
    }

    /** 聚合显示这些点，地图移动后重新聚合。 */
    public ClusterManager addClusterManager(ClusterOptions options) {
        return map.addClusterManager(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return map.addGroundOverlay(options);
    }

    public void clear() {
        // Same as clear(false), so the location dot is removed as well.
        map.clear(false);
    }

    /**
     * @param isKeepMyLocationOverlay keeps the location dot
     */
    public void clear(boolean isKeepMyLocationOverlay) {
        map.clear(isKeepMyLocationOverlay);
    }

    public void moveCamera(CameraUpdate update) {
        // Only the wrapped delegate reaches the map; a null update throws NullPointerException
        // here before the map is touched.
        map.moveCamera(update.getCameraUpdateFactoryDelegate());
    }

    public void animateCamera(CameraUpdate update) {
        // Passes a null callback, so nothing is told when the move ends.
        map.animateCamera(update.getCameraUpdateFactoryDelegate(), null);
    }

    /** The plain map moves at once, then calls the callback's onFinish. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        map.animateCamera(update.getCameraUpdateFactoryDelegate(), callback);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition(false);
    }

    public float getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    public float getMinZoomLevel() {
        return map.getMinZoomLevel();
    }

    public void setMinZoomLevel(float zoom) {
        map.setMinZoomLevel(zoom);
    }

    public float getScalePerPixel() {
        return map.getScalePerPixel();
    }

    public Projection getProjection() {
        // Each call wraps the delegate's projection in a new Projection.
        return new Projection(map.getProjection());
    }

    public UiSettings getUiSettings() {
        // Not synchronized. The first caller builds the wrapper from the delegate's settings and
        // the map, and later calls return that same object.
        if (uiSettings == null) {
            uiSettings = new UiSettings(map.getUiSettings(), map);
        }
        return uiSettings;
    }

    public void setMapType(int mapType) {
        map.setMapType(mapType);
    }

    public int getMapType() {
        return map.getMapType();
    }

    public void setTrafficEnabled(boolean enabled) {
        map.setTrafficEnabled(enabled);
    }

    public boolean isTrafficEnabled() {
        return map.isTrafficEnabled();
    }

    public void setLoadOfflineData(boolean load) {
        map.setLoadOfflineData(load);
    }

    public void set2DMapRotateEnable(boolean enabled) {
        map.set2DMapRotateEnable(enabled);
    }

    public void setPointToCenter(int x, int y) {
        map.setPointToCenter(x, y);
    }

    public void setViewBitmap(int index, Bitmap[] bitmaps) {
        map.setViewBitmap(index, bitmaps);
    }

    public void setViewPosition(int index, int x, int y) {
        map.setViewPosition(index, x, y);
    }

    public void setZOrderOnTop_(boolean onTop) {
        map.setZOrderOnTop(onTop);
    }

    /** The map's view is drawn in the window itself, so it has no media layer to join. */
    public void setZOrderMediaOverlay_(boolean mediaOverlay) {
    }

    /** Deletes the map's cache folder. */
    public void removecache() {
        // Removes the map's cache folder together with everything inside it.
        deleteAll(map.getCacheDir());
    }

    /**
     * Depth first, because File.delete fails on a non-empty folder. listFiles gives null for a
     * plain file or an unreadable folder, so only delete is tried then. Failed deletes are
     * ignored, which can leave part of the tree behind.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public void setLocationSource(LocationSource source) {
        map.setLocationSource(source);
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public boolean isMyLocationEnabled() {
        return map.isMyLocationEnabled();
    }

    public void setMyLocationType(int type) {
        map.setMyLocationType(type);
    }

    public int getMyLocationType() {
        return map.getMyLocationType();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        map.setMyLocationStyle(style);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(listener);
    }

    public void setOnMapLevelChangeListener(OnMapLevelChangeListener listener) {
        map.setOnMapLevelChangeListener(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        map.setOnMapClickListener(listener);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        map.setOnMapLongClickListener(listener);
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        map.setOnMapTouchListener(listener);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        map.setOnMapLoadedListener(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        map.setOnMarkerDragListener(listener);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        map.setOnInfoWindowClickListener(listener);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        map.setInfoWindowAdapter(adapter);
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        map.setOnPolylineClickListener(listener);
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        map.setOnPOIClickListener(listener);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        map.setOnMyLocationChangeListener(listener);
    }

    /**
     * Given to the three-argument animateCamera; the two-argument form passes none.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCacheRemoveListener {
        void onRemoveCacheFinish(boolean success);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLevelChangeListener {
        void onMapLevelChanged(float zoom);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /**
         * Overload that also receives an int status alongside the bitmap.
         */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }
}
