/*
 * Callback that either delivers a state code with a list of StationInfo results, or reports an
 * error code, status text and handle type.
 */
package com.qualelin.streetview.listener;

import com.qualelin.streetview.moudle.StationInfo;

import java.util.List;

public abstract interface StationInfoListener
{
    public abstract void getStationInfo(int state,List<StationInfo> stations);
    public abstract void error(int errorCode, String responseStatus, int handleType);
}
