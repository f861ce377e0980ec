/*
 * Immutable rectangle whose midpoint is computed once at construction; contains tests a point or a
 * whole rectangle, and intersects tests for overlap.
 */
package com.qualelin.api.mapcore.util;

import com.qualelin.mapcore.DPoint;

/**
 * 二维矩形范围，边界上的点算在范围内。Note the argument order minX, maxX, minY, maxY.
 */
public class Bounds2D {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final double midX;
    public final double midY;

    /**
     * Needs min <= max on each axis; with minX above maxX, contains is false for every x.
     */
    public Bounds2D(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public boolean contains(DPoint point) {
        return contains(point.x, point.y);
    }

    public boolean contains(Bounds2D other) {
        return other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY;
    }

    public boolean intersects(Bounds2D other) {
        // Touching edges count: [0,1]x[0,1] and [1,2]x[0,1] intersect because 1 <= 1 holds on x.
        return minX <= other.maxX && maxX >= other.minX && minY <= other.maxY && maxY >= other.minY;
    }
}
