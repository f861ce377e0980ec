/*
 * MD5 helper: hashes a string's UTF-8 bytes and returns the digest as hex via TraceUtils.toHex.
 */
package com.qualelin.trace.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Hex(String data) {
        return TraceUtils.toHex(md5Bytes(data));
    }

    private static byte[] md5Bytes(String data) {
        try {
            return computeMd5(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable t){
            t.printStackTrace();
        }
        // On any failure an empty array goes to toHex instead of an exception propagating.
        return new byte[0];
    }

    private static byte[] computeMd5(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Null input yields null rather than a digest.
        if (data == null) {
            return null;
        }
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(data.getBytes("UTF-8"));
        // A 16-byte digest.
        return m.digest();
    }
}
