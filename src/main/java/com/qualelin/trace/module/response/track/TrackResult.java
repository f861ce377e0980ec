/*
 * Holds a track response for one entity, with its name, the returned Points, the path length for
 * the period and two counts, on top of the Result fields.
 */
package com.qualelin.trace.module.response.track;

import com.qualelin.trace.module.response.Result;

import java.util.List;

/**
  * 请求轨迹接口最外层返回字符串所对应实体类。
  *
  */
public class TrackResult extends Result {
    //该时段里轨迹的累计长度
    private double distance;

    private String entity_name;

    /**
     * Stored by reference as given, and distance, size and total are not computed from it, so all
     * three keep whatever values were set.
     */
    private List<Points> points;
    //本次请求point的行数
    private int size;
    //该时段里采集轨迹点的总数
    private int total;

    public double getDistance() {
        return distance;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public List<Points> getPoints() {
        return points;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public void setPoints(List<Points> points) {
        this.points = points;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
