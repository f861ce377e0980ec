package unnamed;

/**
 * Logging entry points. Logging is disabled, so every method discards its arguments.
 */
public class LogHelper {

	/**
	 * Verbose level; does nothing.
	 * @param msg The message.
	 */
	public static void logVerbose(String TAG,String msg){
	}
	
	/**
	 * Debug level; does nothing.
	 * @param msg The message.
	 */
	public static void logDebug(String TAG,String msg){
	}
	
	/**
	 * Info level; does nothing.
	 * @param msg The message.
	 */
	public static void logInfo(String TAG,String msg){
	}
	
	/**
	 * Warning level; does nothing.
	 * @param msg The message.
	 */
	public static void logWarning(String TAG,String msg){
	}
	
	/**
	 * Error level; does nothing.
	 * @param msg The message.
	 */
	public static void logError(String TAG,String msg){
	}

}
