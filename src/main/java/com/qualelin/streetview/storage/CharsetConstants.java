/*
 * The shared UTF-8 Charset that FieldCodec uses to turn field text into bytes and back.
 */
package com.qualelin.streetview.storage;

import java.nio.charset.Charset;

/**
 * 日志字符集
 */
public class CharsetConstants {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
}
