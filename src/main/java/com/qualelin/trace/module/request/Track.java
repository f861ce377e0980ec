/*
 * Holds a column key, a description, a numeric column type and a service id as plain bean
 * properties.
 */
package com.qualelin.trace.module.request;

public class Track {
    private String columnDesc;
    private String columnKey;
    /**
     * columnType and serviceId default to 0, while columnKey and columnDesc stay null until their
     * setters run.
     */
    private int columnType = 0;
    private long serviceId = 0;

    public String getColumnDesc() {
        return columnDesc;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public int getColumnType() {
        return columnType;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setColumnDesc(String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }
}
