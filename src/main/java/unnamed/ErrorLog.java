package unnamed;

/**
 * Error entry point of the positioning pieces over {@link LogHelper}: module and place of the
 * error.
 */
public class ErrorLog {

  public static void logException(Throwable e, String module, String where) {
    LogHelper.logError(module, where + ": " + e);
  }
}
