package unnamed;

/**
 * Error entry point over {@link LogHelper}.
 */
public class ErrorLogger {

	public static void log(Throwable e) {
		LogHelper.logError("ErrorLogger", String.valueOf(e));
	}

	public static void logError(Exception e) {
		log(e);
	}

	public static void logException(Exception e) {
		log(e);
	}
}
