/*
 * A route made of a start, an end, way points and ordered steps. Its total length and time are
 * summed from the steps once, when it is built. Because of that, later changes to the steps list
 * do not change the totals. getRouteLength and getAllLength return the same value.
 */
package com.qualelin.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 算路得到的一条导航路线
 */
public class QualelinNaviPath {

    private NaviLatLng startPoint;
    private NaviLatLng endPoint;
    private List<NaviLatLng> wayPoint;
    private List<QualelinNaviStep> steps;
    private int allLength;
    private int allTime;
    private int strategy;

    public QualelinNaviPath(NaviLatLng startPoint, NaviLatLng endPoint, List<NaviLatLng> wayPoint,
                            List<QualelinNaviStep> steps, int strategy) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.wayPoint = wayPoint;
        this.steps = steps;
        this.strategy = strategy;
        // steps must be non-null here; for example, steps of 300 m/40 s and 700 m/60 s give totals
        // of 1000 and 100.
        for (QualelinNaviStep step : steps) {
            allLength += step.getLength();
            allTime += step.getTime();
        }
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    public List<NaviLatLng> getWayPoint() {
        return wayPoint;
    }

    public List<QualelinNaviStep> getSteps() {
        return steps;
    }

    public int getStepsCount() {
        return steps.size();
    }

    /**
     * 路线总长度（米）
     */
    public int getAllLength() {
        return allLength;
    }

    /**
     * 路线预计时间（秒）
     */
    public int getAllTime() {
        return allTime;
    }

    public int getRouteLength() {
        return allLength;
    }

    public int getStrategy() {
        return strategy;
    }

    /**
     * 每段路的终点（里程碑）
     */
    public List<NaviLatLng> getMilestoneCoors() {
        List<NaviLatLng> milestones = new ArrayList<NaviLatLng>();
        for (QualelinNaviStep step : steps) {
            // Takes the last coordinate of each step, so every step needs at least one coordinate;
            // the result has one point per step.
            milestones.add(step.getCoords().get(step.getCoords().size() - 1));
        }
        return milestones;
    }
}
