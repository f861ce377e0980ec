/*
 * ts is the epoch time in milliseconds as text. scode is Digest.hash of the SHA1-and-package text,
 * ts and extra joined with colons, so signing and sending must use the same ts.
 */
package com.qualelin.tbt.device;

import android.content.Context;

import com.qualelin.tbt.AppInfo2;

/**
 * 请求签名：时间戳 ts 与签名 scode
 */
public class RequestSigner {

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * scode 由应用签名证书的 SHA1 与包名、时间戳和附加串算出
     */
    public static String getScode(Context context, String ts, String extra) {
        return Digest.hash(AppInfo2.getSHA1AndPackage(context) + ":" + ts + ":" + extra);
    }
}
