package unnamed;

/**
 * Settings handed to CrashHandler.getInstance.
 */
public class Config {
}
