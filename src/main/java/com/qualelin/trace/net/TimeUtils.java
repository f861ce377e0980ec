/*
 * Writes a millisecond time as lowercase hex, e.g. 255 becomes "ff".
 */
package com.qualelin.trace.net;

public class TimeUtils {

    /** 毫秒时间的十六进制文本，用于签名。 */
    public static String format(long time) {
        return Long.toHexString(time);
    }
}
