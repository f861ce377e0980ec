/*
 * A plain mutable pair of doubles, used as longitude and latitude.
 */
package com.nordafen.library.model;

/**
 * 经纬度坐标：x 为经度，y 为纬度。
 */
public class PointD {

    public double x;

    public double y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
