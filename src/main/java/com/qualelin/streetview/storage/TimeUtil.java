/*
 * Formats epoch milliseconds as a 14-digit local-time stamp; a new formatter on each call keeps
 * SimpleDateFormat's mutable state from being shared.
 */
package com.qualelin.streetview.storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化: yyyyMMddHHmmss in local time.
 */
public class TimeUtil {
    public static String format(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }
}
