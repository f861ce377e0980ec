/*
 * Holds one track point from the track response, TrackResult keeps a list of these, and the point
 * has a position as latitude and longitude doubles, a heading, a speed, a device name, two time
 * values and a CustomField of user data.
 */
package com.qualelin.trace.module.response.track;

import com.qualelin.trace.module.response.entity.CustomField;

/**
  * 请求轨迹接口数据实体
  *
  */
public class Points {
    //上传时间
    private String create_time;
    //用户自定义字段
    private CustomField custom_field;
    //航向角
    private double direction;
    //设备id
    private String entity_name;
    //纬度
    private double latitude;
    //定位时间
    private int loc_time;
    //经度
    private double longitude;
    //速度
    private double speed;

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the stored CustomField reference, which is null until set.
     */
    public CustomField getCustom_field() {
        return custom_field;
    }

    public double getDirection() {
        return direction;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The location time is an int while create_time is a String, so the two cannot be compared
     * without converting one of them.
     */
    public int getLoc_time() {
        return loc_time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCustom_field(CustomField custom_field) {
        this.custom_field = custom_field;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    /**
     * Any double is accepted without a range check, and an unset coordinate reads 0.0 rather than
     * null, so a missing value looks the same as zero.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLoc_time(int loc_time) {
        this.loc_time = loc_time;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }


}
