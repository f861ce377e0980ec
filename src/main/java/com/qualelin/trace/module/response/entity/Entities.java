/*
 * Describes one entity by its name and its creation and modification times as Strings, plus a
 * nested RealtimePoint.
 */
package com.qualelin.trace.module.response.entity;

public class Entities {
    private String create_time;
    private String entity_name;
    private String modify_time;
    /**
     * Null until setRealtime_point is called, so callers reading getRealtime_point must handle a
     * missing point before reaching its fields.
     */
    private RealtimePoint realtime_point;

    public String getCreate_time() {
        return create_time;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public String getModify_time() {
        return modify_time;
    }

    public RealtimePoint getRealtime_point() {
        return realtime_point;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public void setRealtime_point(RealtimePoint realtime_point) {
        this.realtime_point = realtime_point;
    }
}
