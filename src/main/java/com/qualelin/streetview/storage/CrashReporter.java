/*
 * Static entry point for error reports: report prints the stack trace, then passes the error to
 * the shared instance's handle with type 1 and the given key and value, when an instance is set.
 */
package com.qualelin.streetview.storage;

import android.content.Context;

import com.qualelin.streetview.net.ClientConfig;

public class CrashReporter
{
  protected static CrashReporter instance;
  protected boolean enabled = true;
  protected Thread.UncaughtExceptionHandler defaultHandler;

  protected void init(Context context, ClientConfig config, boolean isEnable)
  {
  }

  protected void handle(Throwable ex, int type, String key, String value)
  {
  }

  public static void report(Throwable ex, String key, String value)
  {
    ex.printStackTrace();
    if (instance != null)
      instance.handle(ex, 1, key, value);
  }
}
