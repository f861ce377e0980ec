/*
 * Formats diagnostic text for logs: it renders stack traces with HTML line breaks and turns epoch
 * milliseconds into compact date-time strings.
 */
package com.qualelin.api.mapcore.util;

/**
 * 日志格式化工具类
 */
public class LogFormatUtil {
    static String getStackTraceHtml(Throwable e) {
        String stackTrace = ThrowableFormatter.toStackTraceString(e);
        if (stackTrace != null) {
            // Each newline becomes <br/> so the trace shows line by line in HTML.
            return stackTrace.replaceAll("\n", "<br/>");
        }
        return null;
    }

    public static String formatTime(long miliSecond) {
        String res = null;
        try {
            // The formatter is built fresh on each call and uses the default time zone.
            java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
                    "yyyyMMdd HH:mm:ss:SSS");
            res = simpleDateFormat.format(new java.util.Date(miliSecond));
        } catch (Throwable e) {
            // On failure the result stays null.
            e.printStackTrace();
        }
        return res;
    }
}
