/*
 * Installs itself as the process-wide default uncaught-exception handler, built once through a
 * synchronized lazy singleton; on a crash it only passes the thread and throwable on to whatever
 * handler was the default before it.
 */
package unnamed;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private Thread.UncaughtExceptionHandler defaultHandler;
  private Context appContext;
  private Config config;
  
  /**
   * Only the first call's context and config are used; later calls return the existing instance
   * and ignore their arguments.
   */
  static synchronized CrashHandler getInstance(Context context, Config config) {
    if (instance == null) {
      instance = new CrashHandler(context, config);
    }
    return instance;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    // The crash goes on to the handler this one replaced.
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, throwable);
    }
  }

  private static CrashHandler instance;

  private CrashHandler(Context context, Config config) {
    appContext = context.getApplicationContext();
    this.config = config;
    // The previous default must be read before replacing it; in the other order defaultHandler
    // would be this object and would forward to itself without end.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }
}
