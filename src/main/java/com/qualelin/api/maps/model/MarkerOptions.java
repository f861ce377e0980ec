/*
 * Collects the settings for a new marker through chained calls that each return this. The Marker
 * constructor reads them back through the getters, and fields that are never set keep the defaults
 * given at their declarations.
 */
package com.qualelin.api.maps.model;

/**
 * 标记的选项。
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * Defaults to anchor (0.5, 1.0). The route overlays pass (0.5, 0.5) for their round dots.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private String title;
    private String snippet;
    private boolean visible = true;
    private boolean flat = false;
    private boolean draggable = false;
    private boolean addByAnimation = false;

    /**
     * A marker built without a position has a null position, and its getGeoPoint then returns
     * null.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Marker copies this value, but its own setFlat, like setTitle, only stores the change and
     * requests no render.
     */
    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /**
     * Marker copies this value and offers no setter for it, so the choice is fixed when the marker
     * is created.
     */
    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Asks for the marker to appear with an animation; the plain map shows it at once. */
    public MarkerOptions setAddByAnimation(boolean addByAnimation) {
        this.addByAnimation = addByAnimation;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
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

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
