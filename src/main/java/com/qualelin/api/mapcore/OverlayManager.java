/*
 * Holds a map's ground overlays and tile overlays in copy-on-write lists, so a loop over either
 * list sees a snapshot and never fails when an entry is added or removed during it. Every change
 * to either list, or to a ground overlay's properties, ends in requestRefresh, which asks the map
 * for a redraw. Camera changes, pause, resume and clear are passed on to each tile overlay. Ground
 * overlays only hold data for readers of getGroundOverlays. Their geometry is kept as a center
 * plus width and height in meters, converted to and from lat/lng bounds with a flat approximation.
 */
package com.qualelin.api.mapcore;

import android.content.Context;

import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.GroundOverlayOptions;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图的图层管理：地面覆盖物和瓦片图层。
 */
public class OverlayManager {
    /**
     * Meters per degree of latitude, and per degree of longitude at the equator; longitude spans
     * are scaled by cos(latitude) wherever this is used.
     */
    private static final double METERS_PER_DEGREE = 111319.49;
    /**
     * Static, so it is shared by every OverlayManager in the process and ids are unique
     * process-wide: the first overlay is GroundOverlay1, the next GroundOverlay2. It is only
     * changed under the class lock in the GroundOverlayImp constructor.
     */
    private static int groundOverlayCount = 0;

    private final Context context;
    private final MapView2 map;
    private final List<GroundOverlayImp> groundOverlays = new CopyOnWriteArrayList<GroundOverlayImp>();
    private final List<TileOverlayDelegateImp> tileOverlays = new CopyOnWriteArrayList<TileOverlayDelegateImp>();
    /** Texture ids of released tiles, for the renderer to delete. */
    public final List<Integer> texturesToDelete = new ArrayList<Integer>();

    public OverlayManager(Context context, MapView2 map) {
        this.context = context;
        this.map = map;
    }

    public Context getContext() {
        return context;
    }

    public MapView2 getMap() {
        return map;
    }

    public void requestRefresh() {
        map.requestRender(false);
    }

    public GroundOverlayDelegate addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlayImp overlay = new GroundOverlayImp(options);
        groundOverlays.add(overlay);
        requestRefresh();
        return overlay;
    }

    /** Adds a tile overlay; it starts loading the tiles of the view at once. */
    public TileOverlayDelegate addTileOverlay(TileOverlayOptions options) {
        // The overlay receives this manager, which gives it getContext, getMap and requestRefresh.
        TileOverlayDelegateImp overlay = new TileOverlayDelegateImp(options, this);
        tileOverlays.add(overlay);
        requestRefresh();
        return overlay;
    }

    public void removeTileOverlay(TileOverlayDelegateImp overlay) {
        tileOverlays.remove(overlay);
        requestRefresh();
    }

    public List<TileOverlayDelegateImp> getTileOverlays() {
        return tileOverlays;
    }

    /** Visible tile overlays load the tiles of the new view. */
    void onCameraChanged() {
        for (TileOverlayDelegateImp overlay : tileOverlays) {
            // Hidden overlays load nothing on this camera change.
            if (overlay.isVisible()) {
                overlay.startLoadTask(false);
            }
        }
    }

    /** Ground overlays in drawing order. */
    public List<GroundOverlayImp> getGroundOverlays() {
        // Returns the live list, not a copy, so changes made through it act on the manager; its
        // order is insertion order, since nothing here sorts by zIndex.
        return groundOverlays;
    }

    void clear() {
        // Only the ground overlay list is emptied; tile overlays are destroyed but stay in their
        // list, and no redraw is requested.
        groundOverlays.clear();
        for (TileOverlayDelegateImp overlay : tileOverlays) {
            overlay.destroy();
        }
    }

    void resume() {
        for (TileOverlayDelegateImp overlay : tileOverlays) {
            overlay.resume();
        }
    }

    void pause() {
        for (TileOverlayDelegateImp overlay : tileOverlays) {
            overlay.pause();
        }
    }

    /**
     * A ground overlay keeps its center and size in meters; its bounds follow from them.
     */
    public class GroundOverlayImp implements GroundOverlayDelegate {
        private final String id;
        private BitmapDescriptor image;
        private LatLng position;
        private float width;
        private float height;
        private float bearing;
        private float zIndex;
        private boolean visible;
        private float transparency;

        GroundOverlayImp(GroundOverlayOptions options) {
            synchronized (OverlayManager.class) {
                id = "GroundOverlay" + (++groundOverlayCount);
            }
            image = options.getImage();
            bearing = options.getBearing();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            transparency = options.getTransparency();
            // Bounds, when given, take precedence over location, width and height.
            if (options.getBounds() != null) {
                setPositionFromBounds(options.getBounds());
            } else {
                position = options.getLocation();
                width = options.getWidth();
                // A height of zero or less means derive it from the image's proportions.
                height = options.getHeight() > 0 ? options.getHeight() : heightFor(width);
            }
        }

        private float heightFor(float width) {
            // With no image, or one of zero width, the overlay is square. Otherwise height follows
            // the image's aspect ratio: a 200x100 image at width 50 m gives 50 * 100 / 200 = 25 m.
            if (image == null || image.getWidth() == 0) {
                return width;
            }
            return width * image.getHeight() / image.getWidth();
        }

        @Override
        public void remove() {
            // Calling remove twice is harmless; the second call finds nothing to remove and only
            // requests another redraw.
            groundOverlays.remove(this);
            requestRefresh();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void setPosition(LatLng position) {
            this.position = position;
            requestRefresh();
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public void setDimensions(float width) {
            // Uses the current image's proportions; a later setImage does not rescale the stored
            // height.
            setDimensions(width, heightFor(width));
        }

        @Override
        public void setDimensions(float width, float height) {
            this.width = width;
            this.height = height;
            requestRefresh();
        }

        @Override
        public void setImage(BitmapDescriptor image) {
            this.image = image;
            requestRefresh();
        }

        public BitmapDescriptor getImage() {
            return image;
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public float getHeight() {
            return height;
        }

        @Override
        public void setPositionFromBounds(LatLngBounds bounds) {
            // Example: southwest (39.9, 116.3) and northeast (40.1, 116.5) give center (40.0,
            // 116.4), height 0.2 * 111319.49 ≈ 22264 m, and width 22264 * cos 40° ≈ 17055 m.
            double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
            double lng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
            position = new LatLng(lat, lng);
            height = (float) ((bounds.northeast.latitude - bounds.southwest.latitude) * METERS_PER_DEGREE);
            width = (float) ((bounds.northeast.longitude - bounds.southwest.longitude) * METERS_PER_DEGREE
                    * Math.cos(Math.toRadians(lat)));
            requestRefresh();
        }

        @Override
        public LatLngBounds getBounds() {
            double dLat = height / 2 / METERS_PER_DEGREE;
            // The inverse of setPositionFromBounds at the center latitude: the 17055 m by 22264 m
            // overlay at 40.0 gives back dLng ≈ 0.1 and dLat ≈ 0.1. A null position, from options
            // with neither bounds nor location, throws NullPointerException.
            double dLng = width / 2 / (METERS_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
            return new LatLngBounds(new LatLng(position.latitude - dLat, position.longitude - dLng),
                    new LatLng(position.latitude + dLat, position.longitude + dLng));
        }

        @Override
        public void setBearing(float bearing) {
            this.bearing = bearing;
            requestRefresh();
        }

        @Override
        public float getBearing() {
            return bearing;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
            requestRefresh();
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            requestRefresh();
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setTransparency(float transparency) {
            // Like the other setters, it stores the value as given, with no range check, and then
            // requests a redraw.
            this.transparency = transparency;
            requestRefresh();
        }

        @Override
        public float getTransparency() {
            return transparency;
        }
    }
}
