/*
 * Collects car state through setters and builds a new QualelinNaviLocation on each toLocation
 * call. Fields never set stay 0 or null and are passed on as they are.
 */
package com.qualelin.api.navi.model;

/**
 * 引擎给出的车辆状态，转换为 QualelinNaviLocation 交给监听者
 */
public class NaviCarState {

    private float bearing;
    private int speed;
    private int matchStatus;
    private NaviLatLng coord;
    private long time;

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }

    public void setCoord(NaviLatLng coord) {
        this.coord = coord;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public QualelinNaviLocation toLocation() {
        return new QualelinNaviLocation(coord, bearing, speed, matchStatus, time);
    }
}
