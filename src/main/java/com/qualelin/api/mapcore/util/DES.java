/*
 * DES helpers with hex conversion. encrypt derives a key from the password bytes, encrypts, and
 * returns uppercase hex, or null on any failure. decrypt expects raw ciphertext bytes and throws
 * on failure, so hex text from encrypt must first pass through parseHexStr2Byte.
 */
package com.qualelin.api.mapcore.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

	/*
	 * 加密
	 */
	public static String encrypt(byte[] data, String password) {
		try {
			SecureRandom sr = new SecureRandom();
			// DESKeySpec takes the first 8 bytes of the password and throws if there are fewer; in
			// encrypt that failure ends in a null return.
			DESKeySpec dks = new DESKeySpec(password.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			// "DES" alone selects the provider's default mode and padding, which encrypt and
			// decrypt both rely on matching.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			byte encryptedData[] = cipher.doFinal(data);
			String encryptResultStr = parseByte2HexStr(encryptedData);
			return encryptResultStr;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 解密
	 */
	public static byte[] decrypt(byte[] src, String password) throws Exception {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(password.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		return cipher.doFinal(src);

	}

	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps a signed byte to 0..255, for example -1 to 255 and then "ff".
			// One-digit results get a leading zero, so each byte yields exactly two characters.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	public static byte[] parseHexStr2Byte(String hexStr) {
		// Empty input returns null. An odd length drops the last character, so "ABC" yields the
		// single byte 0xAB.
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			// For example, "7F" gives 7*16+15 = 127, while values above 127 such as "FF" wrap to
			// negative bytes through the cast.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

}
