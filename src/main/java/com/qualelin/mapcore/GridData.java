package com.qualelin.mapcore;

/**
 * 一个网格的请求：名称、数据类型、版本和后缀。
 */
public class GridData {
    public String name;
    public int type;
    public String version = "";
    public int suffix;

    public GridData(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getGridName() {
        return name;
    }

    /** Name and type, so the same grid is not queued twice for one type. */
    public String getRequestKey() {
        return name + "-" + type;
    }
}
