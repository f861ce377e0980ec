/*
 * Keeps a marker's state on the map: a position given either as latitude/longitude or as a screen
 * pixel, plus icon, anchor, texts, flags, rotation and a caller-set object. Setters that change
 * the look call requestRender(false) on the owning MapView2, while the title, snippet, flat and
 * object setters only store. Info-window, z-order and removal requests are passed to the map, and
 * getGeoPoint and setGeoPoint convert between latitude/longitude and integer geo coordinates
 * through MapProjection.
 */
package com.qualelin.api.maps.model;

import com.qualelin.api.mapcore.MapView2;
import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

/**
 * 地图上的标记。A marker placed by pixels stays at that screen point while the camera moves,
 * until a geographic position is set again.
 */
public final class Marker {
    /**
     * Shared by all markers. Each constructor raises it under the class lock, so ids run Marker1,
     * Marker2 and so on and stay distinct across threads.
     */
    private static int idCounter = 0;

    private final MapView2 map;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private boolean visible;
    private boolean flat;
    private boolean draggable;
    private float rotateAngle;
    private Object object;
    /**
     * Non-null means the marker was placed by pixels; in that case it wins over position until
     * setPosition clears it.
     */
    private IPoint pixelPosition;
    private boolean removed;

    /**
     * Rotation angle and the caller object start at zero and null, since MarkerOptions carries
     * neither.
     */
    public Marker(MapView2 map, MarkerOptions options) {
        this.map = map;
        synchronized (Marker.class) {
            this.id = "Marker" + (++idCounter);
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.visible = options.isVisible();
        this.flat = options.isFlat();
        this.draggable = options.isDraggable();
    }

    public String getId() {
        return id;
    }

    /** The geographic position, or the point under the pixel position when placed by pixels. */
    public LatLng getPosition() {
        // The pixel is turned into a latitude/longitude on every call through the current
        // projection, so the result follows camera moves.
        if (pixelPosition != null) {
            return map.getProjection().fromScreen(pixelPosition.x, pixelPosition.y);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        // Clearing the pixel point here is what switches the marker back to geographic placement.
        this.pixelPosition = null;
        map.requestRender(false);
    }

    public void setPositionByPixels(int x, int y) {
        // position is left as it was, so it is not lost; it is only ignored until the pixel point
        // is cleared.
        this.pixelPosition = new IPoint(x, y);
        map.requestRender(false);
    }

    /** The pixel position, or null when the marker is placed geographically. */
    public IPoint getPixelPosition() {
        return pixelPosition;
    }

    public IPoint getGeoPoint() {
        // Goes through getPosition so a pixel-placed marker yields the geo point under its pixel;
        // a null position gives null.
        LatLng latLng = getPosition();
        if (latLng == null) {
            return null;
        }
        IPoint geo = new IPoint();
        MapProjection.lonlat2Geo(latLng.longitude, latLng.latitude, geo);
        return geo;
    }

    public void setGeoPoint(IPoint geo) {
        DPoint lonLat = new DPoint();
        MapProjection.geo2LonLat(geo.x, geo.y, lonLat);
        // DPoint x holds longitude and y holds latitude, hence the swapped order. Going through
        // setPosition also drops any pixel placement and asks for a render.
        setPosition(new LatLng(lonLat.y, lonLat.x));
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.requestRender(false);
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        map.requestRender(false);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isVisible() {
        // A removed marker reports itself hidden even if its visible flag is still true.
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding closes an open info window; showing again does not reopen it.
        if (!visible) {
            map.hideInfoWindow(this);
        }
        map.requestRender(false);
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        map.requestRender(false);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setToTop() {
        map.setMarkerToTop(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public void remove() {
        // The flag makes repeated calls, including the one from destroy, ask the map to remove the
        // marker only once.
        if (!removed) {
            removed = true;
            map.removeMarker(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the marker and drops its icon. */
    public void destroy() {
        remove();
        icon = null;
    }
}
