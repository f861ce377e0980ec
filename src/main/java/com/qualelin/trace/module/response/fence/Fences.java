/*
 * Describes one fence from the fence-list response: its identity, name and description, and its
 * geometry as either a Center plus radius or a coordinate string. It also holds the persons it
 * monitors and when and how often it is active. Every accessor is a plain get or set with no
 * checks or conversion, so values come back exactly as they were set.
 */
package com.qualelin.trace.module.response.fence;

import java.util.List;

/**
 * 请求围栏列表接口返回json中Fences所对应的实体类。
 *
 */
public class Fences {
    /**
     * alarm_condition, coord_type, shape and valid_cycle are plain int codes with no range limits
     * here, and each reads 0 when never set.
     */
    private int alarm_condition;
    private Center center;
    /**
     * The coordinates are kept as one unparsed String, and splitting it into points is left to the
     * caller.
     */
    private String coordStr;
    private int coord_type;
    /**
     * Creation and modification times are Strings, so no date parsing or time-zone handling
     * happens in this class.
     */
    private String create_time;
    private String creator;
    private String desc;
    private String fence_id;
    private String modify_time;
    /**
     * Holds monitored person identifiers as Strings, and the list is null until set.
     */
    private List<String> monitored_persons;
    private String name;
    private int radius;
    private int shape;
    private int valid_cycle;
    /**
     * Each element is a Valid_times object, and like monitored_persons the list is stored by
     * reference.
     */
    private List<Valid_times> valid_times;

    public int getAlarm_condition() {
        return alarm_condition;
    }

    public Center getCenter() {
        return center;
    }

    public String getCoordStr() {
        return coordStr;
    }

    public int getCoord_type() {
        return coord_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreator() {
        return creator;
    }

    public String getDesc() {
        return desc;
    }

    public String getFence_id() {
        return fence_id;
    }

    public String getModify_time() {
        return modify_time;
    }

    public List<String> getMonitored_persons() {
        return monitored_persons;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }

    public int getShape() {
        return shape;
    }

    public int getValid_cycle() {
        return valid_cycle;
    }

    public List<Valid_times> getValid_times() {
        return valid_times;
    }

    public void setAlarm_condition(int alarm_condition) {
        this.alarm_condition = alarm_condition;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public void setCoordStr(String coordStr) {
        this.coordStr = coordStr;
    }

    public void setCoord_type(int coord_type) {
        this.coord_type = coord_type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFence_id(String fence_id) {
        this.fence_id = fence_id;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getMonitored_persons.
     */
    public void setMonitored_persons(List<String> monitored_persons) {
        this.monitored_persons = monitored_persons;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setValid_cycle(int valid_cycle) {
        this.valid_cycle = valid_cycle;
    }

    public void setValid_times(List<Valid_times> valid_times) {
        this.valid_times = valid_times;
    }

}
