/*
 * Each method reads a static field of the trace core's TraceConfig at call time, so the values
 * follow whatever the trace SDK last stored. isEnabled is true exactly when serviceId is non-zero.
 */
package com.qualelin.tbt;

import android.content.Context;

/**
 * 轨迹服务当前的身份（ak、service_id、entity_name），取自轨迹 SDK 的配置，导航引擎上传时附带。
 * 轨迹服务没有启动（service_id 为 0）时不附带。
 */
public class TraceConfig {

    public static boolean isEnabled(Context context) {
        return com.qualelin.trace.core.TraceConfig.serviceId != 0;
    }

    public static String getServiceId(Context context) {
        return String.valueOf(com.qualelin.trace.core.TraceConfig.serviceId);
    }

    public static String getEntityName(Context context) {
        return com.qualelin.trace.core.TraceConfig.entityName;
    }

    public static String getAccessKey(Context context) {
        return com.qualelin.trace.core.TraceConfig.ak;
    }
}
