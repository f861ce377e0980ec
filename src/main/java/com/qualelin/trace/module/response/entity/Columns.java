/*
 * Describes one column as six String bean properties named in snake_case, so each property name
 * equals its field name; values are stored and returned unchanged.
 */
package com.qualelin.trace.module.response.entity;

public class Columns {
    private String column_desc;
    private String column_key;
    /**
     * column_type and service_id are Strings here, whereas Track holds the column type as an int
     * and the service id as a long, so callers moving values between the two must convert them.
     */
    private String column_type;
    private String create_time;
    private String modify_time;
    private String service_id;

    public String getColumn_desc() {
        return column_desc;
    }

    public String getColumn_key() {
        return column_key;
    }

    public String getColumn_type() {
        return column_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public String getService_id() {
        return service_id;
    }

    public void setColumn_desc(String column_desc) {
        this.column_desc = column_desc;
    }

    public void setColumn_key(String column_key) {
        this.column_key = column_key;
    }

    public void setColumn_type(String column_type) {
        this.column_type = column_type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

}
