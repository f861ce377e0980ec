/*
 * Produces lowercase hex digests: MD5 of a byte array or of a string's bytes, and CRC32 of a byte
 * array. The MD5 path runs its 16-byte digest through a shared nibble-to-character table.
 */
package com.albetor.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public final class DigestUtils {
    private DigestUtils() {

    }

    /**
     * getBytes uses the platform default charset, so non-ASCII text hashes differently under
     * different default charsets.
     */
    public static String md5HexOfString(String content) {
        return md5Hex(content.getBytes());
    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte digest, or null when the MD5 algorithm
     * is unavailable.
     */
    public static String md5Hex(byte[] bytes) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);

            byte[] digest = md5.digest();

            return toHex(digest);

        } catch (NoSuchAlgorithmException ex) {

        }
        return null;
    }

    /**
     * Long.toHexString drops leading zeros, so the result is 1 to 8 characters: a checksum of
     * 0x0000abcd yields "abcd".
     */
    public static String crc32Hex(byte[] bytes) {
        CRC32 checksum = new CRC32();
        checksum.update(bytes);
        long crc32 = checksum.getValue();
        return Long.toHexString(crc32);
    }

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static int nibbleShift = 4;
    private static int nibbleMask = 0xF;

    /**
     * Writes two characters per byte, high nibble first. The byte is sign-extended to int before
     * the shift, but the 0xF mask keeps only four bits: byte 0xA5 (-91) becomes 0xFFFFFFA5,
     * shifted to 0x0FFFFFFA, masked to 0xA, giving "a5".
     */
    private static String toHex(byte[] bytes) {
        int len = bytes.length;
        char[] buffer = new char[len << 1];

        for (int i = 0, j = 0; i < len; i++) {
            byte b = bytes[i];

            buffer[j++] = HEX[(b >>> nibbleShift) & nibbleMask];
            buffer[j++] = HEX[b & nibbleMask];
        }

        return new String(buffer);
    }
}
