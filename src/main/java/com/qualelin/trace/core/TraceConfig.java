/*
 * Holds the trace settings. ak, serviceId, entityName and locationStyle are static, so each
 * instance setter for them changes the value every TraceConfig and every static reader sees.
 * mcode, pcn, md, cpu, locationMode and traceType belong to each instance. The constructor ignores
 * its Context and sets nothing.
 */
package com.qualelin.trace.core;

import android.content.Context;

/**
 * 服务端保存的轨迹配置。ak、serviceId 和 entityName 是静态的，入库和保存配置时直接读取。
 */
public class TraceConfig {
    public static String ak = "";
    public static long serviceId = 0;
    public static String entityName = "";
    /**
     * Kept as an ordinal of LocationStyle, starting at LOCATION (0). setLocationStyle stores
     * whatever int it is given.
     */
    private static int locationStyle = LocationStyle.LOCATION.ordinal();

    public String mcode;
    public String pcn;
    public String md;
    public String cpu;
    public int locationMode;
    public int traceType;
    public TraceConfig(Context context) {
    }

    public static int getLocationStyle() {
        return locationStyle;
    }

    public void setAk(String ak) {
        TraceConfig.ak = ak;
    }

    public void setServiceId(long serviceId) {
        TraceConfig.serviceId = serviceId;
    }

    public void setEntityName(String entityName) {
        TraceConfig.entityName = entityName;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public void setPcn(String pcn) {
        this.pcn = pcn;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setLocationStyle(int locationStyle) {
        TraceConfig.locationStyle = locationStyle;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }
}
