/*
 * Turns text into UTF-8 Base64 for the SDK tables and back; null passes through both ways.
 */
package com.qualelin.trace.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * SDK 表中文本字段的编码：UTF-8 后 Base64；null 保持 null。
 */
public class DbCodec {

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Base64.decode throws IllegalArgumentException on text that is not valid Base64.
        return text == null ? null : new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
