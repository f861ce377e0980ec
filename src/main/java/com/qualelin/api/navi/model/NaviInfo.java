/*
 * Snapshot of one navigation update, copied from the engine's DGNaviInfo when it is built. It
 * holds the current step and link, turn icon, remaining distances and time, road names, speed,
 * position and interval camera values. The camera position, camera type and limit speed are not
 * part of that copy and are filled in later through their setters. Getters return the copied
 * values unchanged.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.DGNaviInfo;

/**
 * 导航信息：当前路段、剩余距离和时间、道路名称、电子眼
 */
public class NaviInfo {

    /**
     * Public, so it can be read or changed directly, and getPathRetainDistance returns this same
     * field.
     */
    public int m_RouteRemainDis;

    private int curStep;
    private int curLink;
    private int iconType;
    private int curStepRetainDistance;
    private int pathRetainTime;
    private String currentRoadName;
    private String nextRoadName;
    private int speed;
    private NaviLatLng coord;
    private int intervalCameraDist;
    private int intervalCameraLimitSpeed;
    private int intervalCameraAdvisorySpeed;
    private NaviLatLng cameraCoord;
    /**
     * Stays -1 until setCameraType is called.
     */
    private int cameraType = -1;
    private int limitSpeed;

    public NaviInfo(DGNaviInfo info) {
        m_RouteRemainDis = info.m_RouteRemainDis;
        curStep = info.m_CurSegNum;
        curLink = info.m_CurLinkNum;
        iconType = info.m_Icon;
        curStepRetainDistance = info.m_SegRemainDis;
        pathRetainTime = info.m_RouteRemainTime;
        currentRoadName = info.m_CurRoadName;
        nextRoadName = info.m_NextRoadName;
        speed = info.m_Speed;
        // The position is rebuilt as a new NaviLatLng from the engine's separate latitude and
        // longitude.
        coord = new NaviLatLng(info.m_Latitude, info.m_Longitude);
        intervalCameraDist = info.m_IntervalCameraDist;
        intervalCameraLimitSpeed = info.m_IntervalCameraLimitSpeed;
        intervalCameraAdvisorySpeed = info.m_IntervalCameraAdvisorySpeed;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getCurLink() {
        return curLink;
    }

    public int getIconType() {
        return iconType;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return m_RouteRemainDis;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getSpeed() {
        return speed;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public int getIntervalCameraDist() {
        return intervalCameraDist;
    }

    public int getntervalCameraLimitSpeed() {
        return intervalCameraLimitSpeed;
    }

    public int getIntervalCameraAdvisorySpeed() {
        return intervalCameraAdvisorySpeed;
    }

    public void setCameraCoord(NaviLatLng cameraCoord) {
        this.cameraCoord = cameraCoord;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setLimitSpeed(int limitSpeed) {
        this.limitSpeed = limitSpeed;
    }
}
