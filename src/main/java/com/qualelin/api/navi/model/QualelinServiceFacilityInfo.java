/*
 * A service facility on the route, with remaining distance, type, position and name all filled
 * through setters; each stays 0 or null until it is set.
 */
package com.qualelin.api.navi.model;

/**
 * 服务设施（服务区、收费站等）
 */
public class QualelinServiceFacilityInfo {

    private int remainDist;
    private int type;
    private NaviLatLng coords;
    private String name;

    public int getRemainDist() {
        return remainDist;
    }

    public void setRemainDist(int remainDist) {
        this.remainDist = remainDist;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCoords(NaviLatLng coords) {
        this.coords = coords;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
