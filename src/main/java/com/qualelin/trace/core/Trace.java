/*
 * Pairs per-instance identity with static gather, pack and distance settings shared by every
 * instance. The identity is fixed at construction, with ak and mcode looked up from the Context.
 */
package com.qualelin.trace.core;

import android.content.Context;

import com.qualelin.trace.util.TraceUtils;

/**
 * 轨迹服务的参数：服务 id、设备名、上传方式，以及全局的采集、打包周期。
 */
public class Trace {

    /**
     * 上传方式。TraceManager 和服务都按 ordinal 传递，顺序即取值：NO_CONNECT 不启动服务，
     * NO_UPLOAD_LOCATION 只连接 socket，UPLOAD_LOCATION 经 socket 上传，HTTP_UPLOAD_LOCATION 经 HTTP 上传。
     */
    public enum UploadMode {
        /**
         * Values travel as ordinals, so inserting or reordering constants changes what the service
         * receives.
         */
        NO_CONNECT, NO_UPLOAD_LOCATION, UPLOAD_LOCATION, HTTP_UPLOAD_LOCATION
    }

    /** 采集周期、打包周期（秒）和距离参数，服务启动时读取。 */
    public static int gatherInterval = 5;
    public static int packInterval = 30;
    public static int distanceInterval = 0;

    private long serviceId;
    private String entityName;
    private int traceType;
    private String ak;
    private String mcode;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
        this.ak = TraceUtils.getAccessKey(context);
        this.mcode = TraceUtils.getMcode(context);
    }

    /**
     * 采集周期须大于 0，打包周期不小于采集周期，否则不作修改并返回 false。
     */
    public static boolean setInterval(int gather, int pack, int distance) {
        // Examples: (5, 30, 0) is stored; (10, 5, 0) fails because pack < gather; a rejected call
        // leaves all three values as they were.
        if (gather <= 0 || pack < gather || distance < 0) {
            return false;
        }
        gatherInterval = gather;
        packInterval = pack;
        distanceInterval = distance;
        return true;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getTraceType() {
        return traceType;
    }

    public String getAk() {
        return ak;
    }

    public String getMcode() {
        return mcode;
    }
}
