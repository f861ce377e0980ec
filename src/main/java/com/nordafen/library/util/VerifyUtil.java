/*
 * Checks text against fixed mobile-number and e-mail patterns; null is always invalid.
 */
package com.nordafen.library.util;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class VerifyUtil {

    /**
     * Eleven digits, starting with 1 and a second digit from 3 to 9, e.g. 13812345678.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
