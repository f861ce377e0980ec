/*
 * Date arithmetic on the default calendar and time zone.
 */
package com.qualelin.trace.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 返回 date 往前推 days 天的时间，用于清理 days 天以前的轨迹。
     */
    public static Date offsetDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative day count rolls the month and year as needed, e.g. March 1 minus one day is
        // the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }
}
