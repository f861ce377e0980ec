package unnamed;

import android.app.Application;

import com.nordafen.adcode.AdCode;
import com.nordafen.adcode.AdCodeMonitor;

/**
 * Base of the app's managers: keeps the application and lets the subclass set itself up.
 */
public abstract class BaseAppManager {

	protected final Application application;

	public BaseAppManager(Application application) {
		this.application = application;
	}

	protected abstract void init();

	/**
	 * @return the city and adcode lookup
	 */
	public AdCode getAdcodeProvider() {
		return AdCodeMonitor.getAdCodeInst();
	}
}
