/*
 * One step between turns: its coordinates, length, time, the links it is made of and the engine's
 * action for it. Values are kept as passed and returned as they are. NaviMapLayer reads the
 * coordinates to draw the route, and QualelinNaviPath sums the lengths and times.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.NaviAction;

import java.util.List;

/**
 * 导航路段：两个转向点之间的一段路
 */
public class QualelinNaviStep {

    private List<NaviLatLng> coords;
    private int length;
    private int time;
    private List<QualelinNaviLink> links;
    private NaviAction segNaviAction;

    public QualelinNaviStep(List<NaviLatLng> coords, int length, int time,
                            List<QualelinNaviLink> links, NaviAction segNaviAction) {
        this.coords = coords;
        this.length = length;
        this.time = time;
        this.links = links;
        this.segNaviAction = segNaviAction;
    }

    public List<NaviLatLng> getCoords() {
        return coords;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }

    public List<QualelinNaviLink> getLinks() {
        return links;
    }

    public NaviAction getSegNaviAction() {
        return segNaviAction;
    }
}
