/*
 * Wraps one engine traffic bar item in a QualelinTrafficStatus when built, exposed through a
 * public field.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.TmcBarItem;

/**
 * 把引擎的路况条目转换为 QualelinTrafficStatus
 */
public class TrafficStatusConverter {

    public QualelinTrafficStatus trafficStatus;

    public TrafficStatusConverter(TmcBarItem item) {
        trafficStatus = new QualelinTrafficStatus(item.m_Length, item.m_Status);
    }
}
