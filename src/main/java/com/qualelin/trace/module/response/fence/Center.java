/*
 * Circle center in plain doubles. A coordinate never set reads 0.0, never null.
 */
package com.qualelin.trace.module.response.fence;

/**
 * 圆形围栏的圆心。
 */
public class Center {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
