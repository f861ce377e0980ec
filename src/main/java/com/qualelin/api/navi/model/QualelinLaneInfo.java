/*
 * Holds one lane type id, set through its setter.
 */
package com.qualelin.api.navi.model;

/**
 * 车道信息
 */
public class QualelinLaneInfo {

    private int laneTypeId;

    public void setLaneTypeId(int laneTypeId) {
        this.laneTypeId = laneTypeId;
    }
}
