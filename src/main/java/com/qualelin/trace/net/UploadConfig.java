/*
 * Holds the log upload path as a format string with six %s slots, filled in query order.
 */
package com.qualelin.trace.net;

public class UploadConfig {

    /**
     * 日志收集接口，接在 CommonUtils.getLogUrl 给出的服务地址之后。
     */
    public static String uploadUrl = "collect-center/logs/upload?product=%s&type=%s&platform=%s&ts=%s&scode=%s&ak=%s";
}
