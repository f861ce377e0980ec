/*
 * Holds paging, a time window and filter values for one query as bean properties, each stored and
 * returned unchanged.
 */
package com.qualelin.trace.module.request;

public class Historyalarm {
    /**
     * Unlike the other request classes, pageNum and pageSize have no explicit default, so they
     * start at 0 until set.
     */
    private int pageNum;
    private int pageSize;
    /**
     * beginTime and endTime are longs that start at 0; nothing checks that beginTime comes before
     * endTime.
     */
    private long beginTime;
    private long endTime;
    private long serviceId = 0;
    private int fenceId;
    /**
     * The snake_case name makes its bean property monitored_persons, unlike the camelCase fields
     * beside it; it is null until set.
     */
    private String monitored_persons;

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFenceId() {
        return fenceId;
    }

    public String getMonitored_persons() {
        return monitored_persons;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFenceId(int fenceId) {
        this.fenceId = fenceId;
    }

    public void setMonitored_persons(String monitored_persons) {
        this.monitored_persons = monitored_persons;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

}
