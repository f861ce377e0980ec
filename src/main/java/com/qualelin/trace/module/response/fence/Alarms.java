/*
 * Holds one historical alarm record as an action code and a time value; MonitoredPersonAlarms
 * keeps a list of these.
 */
package com.qualelin.trace.module.response.fence;

/**
 * 请求历史告警接口返回json中Alarms所对应的实体类。
 *
 */
public class Alarms {
    private int action;
    private long time;

    public int getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints time before action; for example, time 1500 and action 1 give Alarms{time=1500,
        // action=1}.
        return "Alarms{" + "time=" + time + ", action=" + action + '}';
    }
}
