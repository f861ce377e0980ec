/*
 * Holds one entry of the real-time fence-status response: a terminal identifier, its fence status
 * code and an alarm count. AlarmResult carries a list of these.
 */
package com.qualelin.trace.module.response.fence;

/**
  * 请求终端实时围栏状态接口返回json中MonitoredPerson所对应的实体类。
  *
  */
public class MonitoredPerson {
    //告警数
    private String alarmSize;
    //终端唯一标识
    private String monitored_person;
    //围栏状态
    private int monitored_status;

    /**
     * Returns the count as the String that was set, which is null until set, and any conversion to
     * a number is up to the caller.
     */
    public String getAlarmSize() {
        return alarmSize;
    }

    public String getMonitored_person() {
        return monitored_person;
    }

    public int getMonitored_status() {
        return monitored_status;
    }

    public void setAlarmSize(String alarmSize) {
        this.alarmSize = alarmSize;
    }

    public void setMonitored_person(String monitored_person) {
        this.monitored_person = monitored_person;
    }

    public void setMonitored_status(int monitored_status) {
        this.monitored_status = monitored_status;
    }

}
