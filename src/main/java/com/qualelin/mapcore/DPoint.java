package com.qualelin.mapcore;

/**
 * Double point: x is the longitude and y the latitude when it holds a lon/lat pair.
 */
public class DPoint {
    public double x;
    public double y;

    public DPoint() {
    }

    public DPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
