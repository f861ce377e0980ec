/*
 * Holds the look of the user's location: an optional icon, plus the accuracy circle's fill color,
 * rim color and rim width, each set through a chained call that returns this.
 */
package com.qualelin.api.maps.model;

/**
 * 定位点的样式：图标，以及精度圆的填充色、边框色和边框宽度。
 */
public class MyLocationStyle {
    /**
     * Stays null unless myLocationIcon is called.
     */
    private BitmapDescriptor myLocationIcon;
    /**
     * These are ARGB ints. The fill defaults to blue at alpha 0x18, about 9% opaque, and the rim
     * defaults to fully opaque blue.
     */
    private int radiusFillColor = 0x180000ff;
    private int strokeColor = 0xff0000ff;
    private float strokeWidth = 1f;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
