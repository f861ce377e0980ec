/*
 * Two static helpers: one renders a throwable's full stack trace as a String, and the other turns
 * bytes into lowercase hex. Both return null on null input or on failure instead of throwing.
 */
package com.qualelin.streetview.storage;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil
{
  public static String stackTraceToString(Throwable exception)
  {
    StringWriter sw = null;
    PrintWriter pw = null;
    try {
      sw = new StringWriter();
      pw = new PrintWriter(sw);
      exception.printStackTrace(pw);
      // printStackTrace already prints the causes.
      return sw.toString();
    } catch (Throwable e) {
      e.printStackTrace();
    }finally {
      // Closing a StringWriter has no effect; the PrintWriter close below would also close sw.
      if (sw != null) {
        try {
          sw.close();
        } catch (Throwable closeError) {
          closeError.printStackTrace();
        }
      }
      if (pw != null) {
        try {
          pw.close();
        } catch (Throwable closeError) {
          closeError.printStackTrace();
        }
      }
    }
    return null;
  }

  public static String bytesToHex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder();
    if (bytes == null) {
      return null;
    }
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF makes negative bytes positive: -1 gives ff, and 10 gives a, which is
      // padded to 0a.
      String hex = Integer.toHexString(bytes[i] & 0xFF);
      if (hex.length() == 1) {
        hex = '0' + hex;
      }
      sb.append(hex);
    }
    return sb.toString();
  }
}
