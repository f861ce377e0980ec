/*
 * A handle for a line on a MapView2. It copies the option points into its own list, keeps a
 * visible flag, and asks the map to render whenever the points or visibility change or the line is
 * removed.
 */
package com.qualelin.api.maps.model;

import com.qualelin.api.mapcore.MapView2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 地图上的折线。
 */
public final class Polyline {
    private final MapView2 map;
    private final Collection<Polyline> owner;
    private final PolylineOptions options;
    private List<LatLng> points;
    private boolean visible;

    /**
     * @param owner the map's polyline list, which remove() takes this line out of
     */
    public Polyline(MapView2 map, Collection<Polyline> owner, PolylineOptions options) {
        this.map = map;
        this.owner = owner;
        this.options = options;
        // Copying here means later edits to the options' list do not move this line.
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        // Returns the live copy, so editing it skips the render request that setPoints makes.
        return points;
    }

    public void setPoints(List<LatLng> points) {
        // Copied again so the caller's list can change afterwards without affecting the line.
        this.points = new ArrayList<LatLng>(points);
        map.requestRender(false);
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.requestRender(false);
    }

    public void remove() {
        // A second call finds nothing to remove but still requests a render.
        owner.remove(this);
        map.requestRender(false);
    }
}
