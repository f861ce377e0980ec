package com.qualelin.tbt;

import android.content.Context;
import android.text.TextUtils;

/**
 * 轨迹服务的身份（ak、service_id、entity_name），导航引擎上传时附带。未设置服务 id 时不附带。
 */
public class TraceConfig {

    static String accessKey = "";
    static String serviceId = "";
    static String entityName = "";

    public static boolean isEnabled(Context context) {
        return !TextUtils.isEmpty(serviceId);
    }

    public static String getServiceId(Context context) {
        return serviceId;
    }

    public static String getEntityName(Context context) {
        return entityName;
    }

    public static String getAccessKey(Context context) {
        return accessKey;
    }
}
