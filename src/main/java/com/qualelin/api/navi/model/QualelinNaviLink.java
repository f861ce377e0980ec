/*
 * One road within a step: its name, length and coordinate list, kept as the references passed in.
 * Only the road name has a getter.
 */
package com.qualelin.api.navi.model;

import java.util.List;

/**
 * 导航路段中的一条道路（link）
 */
public class QualelinNaviLink {

    private String roadName;
    private int length;
    private List<NaviLatLng> coords;

    public QualelinNaviLink(String roadName, int length, List<NaviLatLng> coords) {
        this.roadName = roadName;
        this.length = length;
        this.coords = coords;
    }

    public String getRoadName() {
        return roadName;
    }
}
