package com.qualelin.api.mapcore.util;

/**
 * 数据回传接口
 */
public interface MessageCallback {
    /**
     * 返回message
     */
    void onMessage(String message);
}
