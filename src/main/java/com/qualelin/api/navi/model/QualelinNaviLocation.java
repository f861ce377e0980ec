/*
 * Car position value fixed in the constructor. Only the position and bearing have getters, and
 * NaviMapLayer reads both to place and turn the car marker.
 */
package com.qualelin.api.navi.model;

/**
 * 导航中的车辆位置
 */
public class QualelinNaviLocation {

    private NaviLatLng coord;
    private float bearing;
    private int speed;
    private int matchStatus;
    private long time;

    public QualelinNaviLocation(NaviLatLng coord, float bearing, int speed, int matchStatus, long time) {
        this.coord = coord;
        this.bearing = bearing;
        this.speed = speed;
        this.matchStatus = matchStatus;
        this.time = time;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getBearing() {
        return bearing;
    }
}
