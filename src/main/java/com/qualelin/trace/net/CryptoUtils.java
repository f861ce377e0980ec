/*
 * Encrypts bytes with DES under a key built from a string, then renders the ciphertext as
 * uppercase hex. desEncrypt passes its cipher output to bytesToHexUpper, which writes two
 * characters per byte.
 */
package com.qualelin.trace.net;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtils {
    public CryptoUtils() {
    }

    public static String bytesToHexUpper(byte[] bytes) {
        StringBuffer sb = new StringBuffer();

        for (int n = 0; n < bytes.length; ++n) {
            // Masking with 255 maps a negative byte into 0..255, so -1 becomes ff rather than the
            // sign-extended ffffffff. One-digit results get a leading zero below.
            String stmp = Integer.toHexString(bytes[n] & 255);
            sb.append((stmp.length() == 1 ? "0" + stmp : stmp).toUpperCase());
        }

        return sb.toString();
    }

    public static String desEncrypt(byte[] src, String securityKey) {
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec reads the first eight bytes of the key string in the platform default
            // charset and throws if there are fewer. That failure, like any other in this block,
            // is caught below and yields null.
            DESKeySpec dks = new DESKeySpec(securityKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 1 is Cipher.ENCRYPT_MODE, and the SecureRandom supplies any randomness the
            // cipher needs.
            cipher.init(1, securekey, sr);
            byte[] desSrc = cipher.doFinal(src);
            return bytesToHexUpper(desSrc);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
