/*
 * Produces text for the current time and for durations, formatting dates with the Chinese locale.
 */
package com.nordafen.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间文字。
 */
public class DateTimeUtil {

    public static String getTimeStamp() {
        return getTimeStampFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static String getTimeStampFormat(String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared; that class is
        // not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * @param seconds 时长（秒）
     * @return 如 "25分钟"、"1小时5分钟"，不足一分钟按一分钟
     */
    public static String getTimeStr(int seconds) {
        // Rounds up to whole minutes: 61 s gives 2 and 3600 s gives 60. The max makes 0 s show as
        // 1分钟.
        int minutes = (seconds + 59) / 60;
        if (minutes < 60)
            return Math.max(minutes, 1) + "分钟";
        int hours = minutes / 60;
        minutes = minutes % 60;
        // Example: 3900 s gives 65 minutes, shown as 1小时5分钟; exactly 7200 s gives 2小时.
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
