package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits, usable as a disk-cache key.
 */
public class HashUtil {

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
