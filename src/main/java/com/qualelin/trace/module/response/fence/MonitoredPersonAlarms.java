/*
 * Groups one terminal's alarm history as its identifier, an alarm count and a list of Alarms
 * records, and HisAlarmResult holds a list of these.
 */
package com.qualelin.trace.module.response.fence;

import java.util.List;

/**
  * 请求历史告警接口数据实体
  *
  */
public class MonitoredPersonAlarms {
    //告警数
    private int alarm_size;
    //历史告警详情数组
    private List<Alarms> alarms;
    //终端唯一标识
    private String monitored_person;

    public int getAlarm_size() {
        return alarm_size;
    }

    public List<Alarms> getAlarms() {
        return alarms;
    }

    public String getMonitored_person() {
        return monitored_person;
    }

    /**
     * The count is set on its own and is never checked against alarms.size().
     */
    public void setAlarm_size(int alarm_size) {
        this.alarm_size = alarm_size;
    }

    public void setAlarms(List<Alarms> alarms) {
        this.alarms = alarms;
    }

    public void setMonitored_person(String monitored_person) {
        this.monitored_person = monitored_person;
    }

    @Override
    public String toString() {
        // Quotes monitored_person, then prints the count and the list through Alarms.toString; for
        // example, monitored_person='a', alarm_size=1, alarms=[Alarms{time=10, action=1}].
        return "Monitored_person_alarms{" +
                "monitored_person='" + monitored_person + '\'' +
                ", alarm_size=" + alarm_size +
                ", alarms=" + alarms +
                '}';
    }
}
