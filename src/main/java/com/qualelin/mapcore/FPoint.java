package com.qualelin.mapcore;

/**
 * Float point in map coordinates (geo units relative to the camera center, y pointing north).
 */
public class FPoint {
    public float x;
    public float y;

    public FPoint() {
    }
}
