package com.qualelin.streetview.storage;

import android.util.Base64;

/**
 * Stores a text field as Base64 of its UTF-8 bytes, so any text fits a column; null stays null.
 */
public class FieldCodec {
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(CharsetConstants.DEFAULT_CHARSET), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), CharsetConstants.DEFAULT_CHARSET);
    }
}
