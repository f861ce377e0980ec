package com.qualelin.mapcore;

/**
 * Integer point, used for geo coordinates (Web Mercator pixels at zoom 20) and screen pixels.
 */
public class IPoint {
    public int x;
    public int y;

    public IPoint() {
    }

    public IPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
