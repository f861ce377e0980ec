/*
 * Carries the settings of one fence as bean properties whose getters and setters only store and
 * return values. Every String field starts as the empty string rather than null, so the getters
 * return "" until a setter stores something else, which may include null. The fields have package
 * access, so other classes in this package can read or change them directly without going through
 * the setters.
 */
package com.qualelin.trace.module.request;

public class Fence {
    /**
     * Stays 0 until setServiceId is called; nothing here checks that a real id was supplied.
     */
    long serviceId = 0;
    String fenceName = "";
    String fenceDesc = "";
    /**
     * An int, unlike the long serviceId, so ids beyond the int range cannot be held here.
     */
    int fenceId = 0;
    String observers = "";
    String creator = "";
    String monitoredPersons = "";
    String validTimes = "";
    /**
     * Starts at 4; like shape, coordType and alarmCondition below, these int defaults apply
     * whenever a caller never calls the matching setter.
     */
    int validCycle = 4;
    String validDate = "";
    String validDays = "";
    int shape = 1;
    int coordType = 3;
    String center = "";
    /**
     * No check relates radius, center or coordStr to each other or to shape; each setter stores
     * its value independently.
     */
    double radius = 0;
    String coordStr = "";
    int alarmCondition = 3;

    public int getAlarmCondition() {
        return alarmCondition;
    }

    public String getCenter() {
        return center;
    }

    public String getCoordStr() {
        return coordStr;
    }

    public int getCoordType() {
        return coordType;
    }

    public String getCreator() {
        return creator;
    }

    public String getFenceDesc() {
        return fenceDesc;
    }

    public int getFenceId() {
        return fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public String getMonitoredPersons() {
        return monitoredPersons;
    }

    public String getObservers() {
        return observers;
    }

    public double getRadius() {
        return radius;
    }

    public long getServiceId() {
        return serviceId;
    }

    public int getShape() {
        return shape;
    }

    public int getValidCycle() {
        return validCycle;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getValidDays() {
        return validDays;
    }

    public String getValidTimes() {
        return validTimes;
    }

    public void setAlarmCondition(int alarmCondition) {
        this.alarmCondition = alarmCondition;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public void setCoordStr(String coordStr) {
        this.coordStr = coordStr;
    }

    public void setCoordType(int coordType) {
        this.coordType = coordType;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setFenceDesc(String fenceDesc) {
        this.fenceDesc = fenceDesc;
    }

    public void setFenceId(int fenceId) {
        this.fenceId = fenceId;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public void setMonitoredPersons(String monitoredPersons) {
        this.monitoredPersons = monitoredPersons;
    }

    public void setObservers(String observers) {
        this.observers = observers;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setValidCycle(int validCycle) {
        this.validCycle = validCycle;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setValidDays(String validDays) {
        this.validDays = validDays;
    }

    public void setValidTimes(String validTimes) {
        this.validTimes = validTimes;
    }
}
