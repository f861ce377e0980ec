/*
 * Hashes text to 32 lower-case hex digits from its UTF-8 bytes; any failure, including a null
 * input, is printed and yields null.
 */
package com.qualelin.streetview.storage;

import java.security.MessageDigest;

/**
 * MD5 in lower-case hex, null when it cannot be computed.
 */
public class HashUtil {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the byte into a value from 0 to 255, so -1 prints as ff
                // rather than ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
