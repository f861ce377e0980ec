/*
 * Network error carrying a numeric code that the constructor sets from the message text and
 * getErrorCode returns; nothing else changes it.
 */
package com.qualelin.tbt;

/**
 * 网络请求异常。超时的错误码为 23，调用方据此重试或报告超时。
 */
public class ApiException extends Exception {

    /** 连接或读取超时 */
    public static final int ERROR_TIMEOUT = 23;
    /** 其他网络或服务错误 */
    public static final int ERROR_UNKNOWN = 1;

    private int errorCode = ERROR_UNKNOWN;

    public ApiException(String message) {
        super(message);
        // A timeout is recognised only by the message containing that class name, e.g. text built
        // from an exception's toString; a null message keeps code 1.
        if (message != null && message.contains("SocketTimeoutException")) {
            errorCode = ERROR_TIMEOUT;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
