/*
 * Base state object: a status code bound to its city, compared by code alone, with start and stop
 * left as no-ops for subclasses to override. log writes a transition as the city name, the old
 * code and the new code through OfflineUtil.logDebug.
 */
package com.qualelin.api.mapcore.util;

/**
 * 城市下载状态。状态码即回调给应用的状态：0 下载中，1 解压中，2 等待中，3 暂停，4 完成，
 * 6 未下载，7 有新版本，-1 出错，101 网络异常。两个状态码相同即视为同一状态。
 * 本类的状态（解压中、完成）既不能暂停也不能重新开始。
 */
public class CityStateImp {
    protected int stateCode;
    protected CityObject cityObject;

    public CityStateImp(int stateCode, CityObject cityObject) {
        this.stateCode = stateCode;
        this.cityObject = cityObject;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getValue() {
        return stateCode;
    }

    /**
     * 停止：下载中或等待中的城市转为暂停。
     */
    public void execute() {
    }

    /**
     * 开始：未下载、暂停、出错或有新版本的城市进入等待队列。
     */
    public void enterWaitingState() {
    }

    public boolean isSameState(CityStateImp state) {
        // Null is never the same state.
        return state != null && state.stateCode == stateCode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityStateImp && isSameState((CityStateImp) o);
    }

    @Override
    public int hashCode() {
        return stateCode;
    }

    protected void log(CityStateImp next) {
        OfflineUtil.logDebug(cityObject.getCity() + ": " + stateCode + " -> " + next.getStateCode());
    }
}
