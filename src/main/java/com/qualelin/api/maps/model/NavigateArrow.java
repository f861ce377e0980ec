/*
 * A handle for an arrow on a MapView2 that holds the arrow's options and the map's collection of
 * arrows it belongs to.
 */
package com.qualelin.api.maps.model;

import com.qualelin.api.mapcore.MapView2;

import java.util.Collection;

/**
 * 地图上的导航箭头。
 */
public final class NavigateArrow {
    private final MapView2 map;
    private final Collection<NavigateArrow> owner;
    private final NavigateArrowOptions options;

    public NavigateArrow(MapView2 map, Collection<NavigateArrow> owner, NavigateArrowOptions options) {
        this.map = map;
        this.owner = owner;
        this.options = options;
    }

    public NavigateArrowOptions getOptions() {
        return options;
    }

    public void remove() {
        // Drops the arrow from the collection passed in, then asks the map to render again. A
        // second call finds nothing to remove but still requests a render.
        owner.remove(this);
        map.requestRender(false);
    }
}
