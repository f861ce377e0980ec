package unnamed;

/**
 * Debug switch and error entry point over {@link LogHelper}; logging is disabled, so debug is off.
 */
public class Logger {

	public static boolean isDebugEnabled() {
		return false;
	}

	public static void logError(Exception e) {
		LogHelper.logError("Logger", String.valueOf(e));
	}
}
