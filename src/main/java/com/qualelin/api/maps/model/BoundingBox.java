/*
 * Immutable rectangle given by minimum and maximum x and y values, all set once in the
 * constructor.
 */
package com.qualelin.api.maps.model;

/**
 * 四叉树节点的范围：x 为纬度，y 为经度。
 */
public class BoundingBox {
    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;

    public BoundingBox(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
