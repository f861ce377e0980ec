/*
 * Serializable key pairing a string id with an int type. The string constants can serve as field
 * names, and a static helper hashes text to lowercase hex MD5.
 */
package com.ixravik.map.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.ErrorLogger;

public class ItemKey implements Serializable {
	public String id = "";

	public int type = -1;

	
	public final static String TYPE = "type";

	public final static String ID = "id";

	public void generateKeyId() {
		
	}

	public static String createMD5(String content) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(content.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			ErrorLogger.log(e);
		} catch (UnsupportedEncodingException e) {
			ErrorLogger.log(e);
		}
		// md stays null only when MD5 is unavailable, and in that case the method returns an empty
		// string.
		if (md == null) {
			return "";
		}
		byte[] md5 = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and
			// a digest always yields 32 characters.
			if (Integer.toHexString(0xFF & md5[i]).length() == 1) {
				sb.append("0");
				sb.append(Integer.toHexString(0xFF & md5[i]));
			} else {
				sb.append(Integer.toHexString(0xFF & md5[i]));
			}
		}
		return sb.toString();
	}
}
