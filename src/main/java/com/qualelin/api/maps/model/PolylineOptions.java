/*
 * Collects a line's points, color, width, visibility and textures through chained calls that
 * return this. Polyline copies the points when it is created and keeps a reference to these
 * options. The three add methods append in call order, so the order of the points is the order in
 * which they are drawn.
 */
package com.qualelin.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 折线的选项。
 */
public final class PolylineOptions {
    /**
     * Never null and only grows; getPoints returns this list itself rather than a copy.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Defaults to opaque black in ARGB; the width defaults to 10.
     */
    private int color = 0xff000000;
    private float width = 10f;
    private boolean visible = true;
    private BitmapDescriptor customTexture;
    private List<BitmapDescriptor> customTextureList;
    private List<Integer> customTextureIndex;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        // Arrays.asList wraps the varargs array so that addAll appends all its points in order; a
        // call with no arguments adds nothing.
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        // Items are added one at a time, so any Iterable works, not only collections.
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * The single texture, the texture list and the index list all stay null unless they are set.
     */
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    /** Textures for the segments, picked by setCustomTextureIndex. */
    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> textures) {
        this.customTextureList = textures;
        return this;
    }

    /** For each segment, its index in the texture list. */
    public PolylineOptions setCustomTextureIndex(List<Integer> indexes) {
        // Example: indexes [0, 1, 0] with a list of two textures would give the first and third
        // segments the first texture and the second segment the second.
        this.customTextureIndex = indexes;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public List<BitmapDescriptor> getCustomTextureList() {
        return customTextureList;
    }

    public List<Integer> getCustomTextureIndex() {
        return customTextureIndex;
    }
}
