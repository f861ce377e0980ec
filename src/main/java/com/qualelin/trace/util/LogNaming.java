/*
 * Builds a log file prefix stamped with today's date, taken from the device clock in the default
 * time zone.
 */
package com.qualelin.trace.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogNaming {

    /**
     * 日志文件名前缀，取当天日期，如 trace-20240501。
     */
    public static String currentPrefix() {
        return "trace-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
