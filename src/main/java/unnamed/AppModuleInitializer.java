package unnamed;

import com.ixravik.map.MapApplication;
import com.qualelin.api.services.core.AppInfo;

/**
 * Start-up of the app's modules, run by {@link MapApplication#onCreate()} in every process before
 * its storage and process checks: the app settings file and the services' key and address from
 * the manifest. Later calls do nothing.
 */
public class AppModuleInitializer {

	private static final AppModuleInitializer instance = new AppModuleInitializer();

	private boolean initialized;

	public static AppModuleInitializer getInstance() {
		return instance;
	}

	public synchronized void init(MapApplication application) {
		if (initialized) {
			return;
		}
		initialized = true;
		ConfigManager.getInstance();
		AppInfo.init(application);
	}
}
