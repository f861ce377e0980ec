/*
 * Holds the parameters of one request as mutable bean properties. Each is read and written through
 * a plain getter and setter pair with no checks or side effects. Callers fill an instance through
 * the setters and later read the values back through the getters; nothing else in the class
 * touches them.
 */
package com.qualelin.trace.module.request;

public class Entity {

    private String activeTime;
    private String columnDesc;
    private String columnKey;
    private String desc;
    private String entityName;
    /**
     * Defaults to 0 when no setter call supplies a value, and the long type allows values beyond
     * the int range.
     */
    private long serviceId = 0;
    private String entityNames;
    /**
     * Kept as a String rather than a boolean, so its value passes through as text and stays null
     * until set.
     */
    private String isSearch;
    /**
     * Paging starts at 1 with 50 items by default; setPageIndex and setPageSize accept any int,
     * including zero or negative values, without adjustment.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    private String returnType;
    private String type;

    public String getActiveTime() {
        return activeTime;
    }

    public String getColumnDesc() {
        return columnDesc;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public String getDesc() {
        return desc;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityNames() {
        return entityNames;
    }

    public String getIsSearch() {
        return isSearch;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getReturnType() {
        return returnType;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getType() {
        return type;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setColumnDesc(String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityNames(String entityNames) {
        this.entityNames = entityNames;
    }

    public void setIsSearch(String isSearch) {
        this.isSearch = isSearch;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
