/*
 * Throwables go to ErrorReporter, which writes them unconditionally; plain messages go through
 * LogConfig and appear only when output is switched on. The formatting half turns meters and
 * seconds into Chinese number-and-unit text and wraps each run in a colored font tag.
 * formatRemainTimeHtml chains formatTime into formatTimeHtml.
 */
package com.qualelin.tbt.device;

import android.content.Context;

import com.qualelin.tbt.log.LogConfig;
import com.qualelin.tbt.report.ErrorReporter;

/**
 * 导航 SDK 的日志，以及导航界面上距离、时间文字的格式化
 */
public class ErrorLogger {

    /**
     * Passed as the className of every report; after init, a throwable from log(Throwable) appears
     * as "NaviSDK/<package>.log", and before init it stays plain "NaviSDK.log".
     */
    private static String tag = "NaviSDK";

    public static void init(Context context) {
        tag = "NaviSDK/" + context.getPackageName();
    }

    public static void log(Throwable throwable) {
        ErrorReporter.getInstance().reportException(throwable, tag, "log");
    }

    public static void logError(Throwable throwable) {
        ErrorReporter.getInstance().reportException(throwable, tag, "logError");
    }

    public static void log(Object[] messages) {
        StringBuilder text = new StringBuilder();
        for (Object message : messages) {
            // StringBuilder.append turns a null element into the text "null" instead of failing.
            text.append(message);
        }
        LogConfig.log(text.toString());
    }

    /**
     * 距离数字：超过 1000 米时为公里数（一位小数），否则为米数，例如 1500 为 "1.5"，800 为 "800"
     */
    public static String formatDistance(int meters) {
        // The test is strictly greater than 1000, so exactly 1000 stays "1000" 米 while 1001 gives
        // "1.0" 公里. Locale.US keeps the decimal point a dot under any device locale.
        if (meters > 1000) {
            return String.format(java.util.Locale.US, "%.1f", meters / 1000.0f);
        }
        return String.valueOf(meters);
    }

    private static String distanceUnit(int meters) {
        return meters > 1000 ? "公里" : "米";
    }

    /**
     * 带颜色的距离，例如 1.5 公里；距离小于 0 时为 unknownText
     */
    public static String formatDistanceHtml(int meters, String mainColor, String subColor, String unknownText) {
        if (meters < 0) {
            return font(mainColor, unknownText);
        }
        // distanceUnit uses the same 1000 threshold as formatDistance, so number and unit agree;
        // for example, 800 yields main-colored "800" then sub-colored "米".
        return font(mainColor, formatDistance(meters)) + font(subColor, distanceUnit(meters));
    }

    /**
     * 时间文字，例如 4800 秒为 "1小时20分钟"，不足一分钟为 "1分钟"
     */
    public static String formatTime(int seconds) {
        // Adding 59 rounds up to whole minutes: 61 s gives 2, and 3600 s gives 60, which becomes
        // "1小时" with no minutes part.
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return Math.max(minutes, 1) + "分钟";
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    /**
     * 把时间文字中的数字和单位分别着色；文字为空时为 emptyText
     */
    public static String formatTimeHtml(String timeText, String mainColor, String subColor, String emptyText) {
        if (timeText == null || timeText.length() == 0) {
            return font(mainColor, emptyText);
        }
        StringBuilder html = new StringBuilder();
        int start = 0;
        for (int i = 1; i <= timeText.length(); i++) {
            boolean end = i == timeText.length();
            // A run ends where digit and non-digit switch, or at the end of the text. end is
            // tested first, so charAt never reads past the last index; "1小时20分钟" yields 1, 小时, 20,
            // 分钟, colored main, sub, main, sub.
            if (end || Character.isDigit(timeText.charAt(i)) != Character.isDigit(timeText.charAt(start))) {
                String part = timeText.substring(start, i);
                html.append(font(Character.isDigit(part.charAt(0)) ? mainColor : subColor, part));
                start = i;
            }
        }
        return html.toString();
    }

    public static String formatRemainTimeHtml(int seconds, String mainColor, String subColor) {
        // formatTime never returns an empty string, so the empty-text branch is not taken through
        // this method.
        return formatTimeHtml(formatTime(seconds), mainColor, subColor, "");
    }

    /**
     * 节省的时间，例如 300 秒为 "5分钟"
     */
    public static String formatTimeSaved(int seconds) {
        return formatTime(seconds);
    }

    private static String font(String color, String text) {
        return "<font color='" + color + "'>" + text + "</font>";
    }
}
