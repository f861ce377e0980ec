/*
 * Extends the engine's facility type and copies five fields from another instance: broadcast type,
 * distance, limit speed, latitude and longitude. The getters return those fields.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.TrafficFacilityInfo;

/**
 * 交通设施（电子眼、测速等）信息
 */
public class QualelinNaviTrafficFacilityInfo extends TrafficFacilityInfo {

    /**
     * Any base-class fields not listed here keep their defaults.
     */
    public QualelinNaviTrafficFacilityInfo(TrafficFacilityInfo info) {
        m_BoardcastType = info.m_BoardcastType;
        m_Distance = info.m_Distance;
        m_LimitSpeed = info.m_LimitSpeed;
        m_Latitude = info.m_Latitude;
        m_Longitude = info.m_Longitude;
    }

    public int getBroardcastType() {
        return m_BoardcastType;
    }

    public int getDistance() {
        return m_Distance;
    }

    public int getLimitSpeed() {
        return m_LimitSpeed;
    }

    public double getLatitude() {
        return m_Latitude;
    }

    public double getLongitude() {
        return m_Longitude;
    }
}
