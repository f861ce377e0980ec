package com.qualelin.api.mapcore.util;

/**
 * 数据回传接口
 */
public interface FileOperationListenerDecode {
    /**
     * 返回message
     */
    void writeLog(String message);
}
