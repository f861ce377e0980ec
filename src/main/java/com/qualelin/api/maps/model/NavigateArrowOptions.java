/*
 * Gathers an arrow's route points, width and top color. Points only accumulate, and width is the
 * only value callers can change.
 */
package com.qualelin.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航箭头的选项：沿路线的点和线宽。
 */
public final class NavigateArrowOptions {
    /**
     * getPoints hands out this list itself, so edits made through it change these options and any
     * NavigateArrow that shares them.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10f;
    /**
     * An opaque ARGB color with no setter, so every arrow keeps this value.
     */
    private int topColor = 0xff28a9ff;

    public NavigateArrowOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public NavigateArrowOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getTopColor() {
        return topColor;
    }
}
