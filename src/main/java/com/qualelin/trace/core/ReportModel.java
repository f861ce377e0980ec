/*
 * Mutable record for one cached track point, written to TrackDatabase by TraceCache and read back
 * for upload. cacheLocation fills position, time, direction, speed, radius, loc_type and carLoc
 * from LocationParams, each in its String.valueOf form. Records are grouped for upload and deleted
 * by id once the server accepts them.
 */
package com.qualelin.trace.core;

/**
 * 一条轨迹点记录，数值都以文本保存，与 track 表的列对应。
 */
public class ReportModel {
    /**
     * Database row id. deleteAccepted widens it to long and keeps the row when error_points
     * contains that key.
     */
    private int id;
    /**
     * upload takes serviceId and entityName from a group's first record only, so every record in a
     * group must share them.
     */
    private long serviceId;
    private String entityName;
    private String longitude;
    private String latitude;
    /**
     * Holds String.valueOf of the same location time that cacheLocation compares to skip repeated
     * fixes.
     */
    private String loc_time;
    private String direction;
    private String speed;
    /**
     * Filled from LocationParams.getGps by cacheLocation.
     */
    private String loc_type;
    private String carLoc;
    private String radius;
    private String extend;
    private String extend1;
    private String altitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLoc_time() {
        return loc_time;
    }

    public void setLoc_time(String loc_time) {
        this.loc_time = loc_time;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLoc_type() {
        return loc_type;
    }

    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public String getCarLoc() {
        return carLoc;
    }

    public void setCarLoc(String carLoc) {
        this.carLoc = carLoc;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
