package unnamed;

/**
 * Error entry point over {@link LogHelper}, with the caller's tag and message.
 */
public class ErrorReporter {

	public static void report(Throwable e, String tag, String message) {
		LogHelper.logError(tag, message + ": " + e);
	}
}
