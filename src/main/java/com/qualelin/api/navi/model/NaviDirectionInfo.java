/*
 * Copies the engine's direction-navigation values into public fields when it is built, so later
 * changes to the engine object are not seen. Getters expose latitude, longitude, remaining
 * distance and remaining time.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.DirectionNaviInfo;

/**
 * 方向导航（无路线导航）信息
 */
public class NaviDirectionInfo {

    public double m_Longitude;
    public double m_Latitude;
    public int m_LastDistance;
    public int m_LastTime;
    public float m_CarDir;
    public float m_EndPntAngle;
    public int m_Speed;

    /**
     * info must be non-null; each field is read from it once, here.
     */
    public NaviDirectionInfo(DirectionNaviInfo info) {
        m_Longitude = info.m_Longitude;
        m_Latitude = info.m_Latitude;
        m_LastDistance = info.m_LastDistance;
        m_LastTime = info.m_LastTime;
        m_CarDir = info.m_CarDir;
        m_EndPntAngle = info.m_EndPntAngle;
        m_Speed = info.m_Speed;
    }

    public double getLatitude() {
        return m_Latitude;
    }

    public double getLongitude() {
        return m_Longitude;
    }

    public int getLastDistance() {
        return m_LastDistance;
    }

    public int getLastTime() {
        return m_LastTime;
    }
}
