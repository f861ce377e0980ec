/*
 * Holds a historical-alarm response with one MonitoredPersonAlarms entry per terminal, each with
 * its own Alarms list, plus a size count and the fields from Result.
 */
package com.qualelin.trace.module.response.fence;

import com.qualelin.trace.module.response.Result;

import java.util.List;

/**
  * 请求历史告警接口最外层返回字符串所对应实体类。
  *
  */
public class HisAlarmResult extends Result {
    private List<MonitoredPersonAlarms> monitored_person_alarms;

    private int size;

    public List<MonitoredPersonAlarms> getMonitored_person_alarms() {
        return monitored_person_alarms;
    }

    public int getSize() {
        return size;
    }

    public void setMonitored_person_alarms(List<MonitoredPersonAlarms> monitored_person_alarms) {
        this.monitored_person_alarms = monitored_person_alarms;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Concatenating the list calls List.toString, which prints each entry through
        // MonitoredPersonAlarms.toString and, in turn, Alarms.toString, so the whole nested
        // history appears.
        return "AlarmsResult{" +
                ", monitored_person_alarms=" + monitored_person_alarms +
                ", size=" + size +
                '}';
    }
}
