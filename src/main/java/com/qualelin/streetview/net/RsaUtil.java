package com.qualelin.streetview.net;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * RSA with the app's built-in 1024-bit public key (the one unnamed.RsaUtil uses): one block of up
 * to 117 bytes becomes 128.
 */
public class RsaUtil {

    private static final String BUILTIN_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCO3q51/C2dbJ5dpSp6jGQeKT/xVwYTuRBX9pNtQhiGSsWgjEhqElA8UI/b5aKwpRosa/fpjJsk+q7M2d0vjq1txwsYDe98bdqupcMhVj/2pMoxsSWUwzPrQUyKrRkyj3lUiD9Cj1YPSBFmBhd6MTlt1IsxyQRW3l22oVLJNBK7QIDAQAB";

    public static PublicKey getPublicKey() {
        return unnamed.RsaUtil.getPublicKey(BUILTIN_KEY);
    }

    public static byte[] encrypt(byte[] data, RSAPublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
