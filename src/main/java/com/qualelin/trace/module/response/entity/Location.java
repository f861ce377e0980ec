/*
 * Longitude and latitude are boxed Doubles, so a missing coordinate reads as null instead of 0.0.
 */
package com.qualelin.trace.module.response.entity;

/**
 * 实时位置的经纬度，来自 realtime_point.location 数组 [经度, 纬度]。
 */
public class Location {
    private Double longitude;
    private Double latitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
