/*
 * Holds a real-time fence-status response as a list of MonitoredPerson entries plus a size count,
 * on top of the fields inherited from Result.
 */
package com.qualelin.trace.module.response.fence;

import com.qualelin.trace.module.response.Result;

import java.util.List;

/**
  * 请求终端实时围栏状态接口最外层返回字符串所对应实体类。
  *
  */
public class AlarmResult extends Result {
    private List<MonitoredPerson> monitored_person_statuses;

    /**
     * Set separately from the list, so nothing keeps it equal to the list length; it reads 0 until
     * set.
     */
    private int size;

    public List<MonitoredPerson> getMonitored_person_statuses() {
        return monitored_person_statuses;
    }

    public int getSize() {
        return size;
    }

    public void setMonitored_person_statuses(List<MonitoredPerson> monitored_person_statuses) {
        this.monitored_person_statuses = monitored_person_statuses;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
