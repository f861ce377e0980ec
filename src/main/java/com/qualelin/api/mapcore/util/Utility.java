/*
 * Reads a whole file into one UTF-8 string.
 */
package com.qualelin.api.mapcore.util;

import java.io.File;
import java.io.FileInputStream;

public class Utility {
	/**
	 * 读出整个文本文件（UTF-8）；读不了时返回null。
	 */
	public static String readOfflineSD(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from file.length() at open. If the stream ends sooner, the loop stops and only
			// the bytes read are decoded, giving shorter text rather than null.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
