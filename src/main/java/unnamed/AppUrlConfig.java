/*
 * Loads a fixed set of service URLs from ConfigManager when the class is first initialized and
 * serves them through static getters, so each value is read once per process. The same
 * initialization asks UTDevice for the device id, using the application context obtained from
 * IMPluginManager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordafen.plugin.IMPluginManager;
import com.ut.device.UTDevice;

@SuppressLint("NewApi")
public class AppUrlConfig {

	private static Context appContext;

	static {
		// Static initializers run in source order, so this block must stay above the one that
		// passes appContext to UTDevice, or that call would receive null.
		appContext = IMPluginManager.getApplication();
	}
	private static String apiUrl;
	private static String userUrl;
	private static String feedbackUrl;
	private static String updateUrl;
	private static String deviceUtdid;
	private static String flashScreenUrl;

	static {
		// Each key is read only here, so a value changed in ConfigManager later is not seen by the
		// getters.
		apiUrl = ConfigManager.getInstance().getValue("nordafen_api_url");
		userUrl = ConfigManager.getInstance().getValue("nordafen_user_url");
		feedbackUrl = ConfigManager.getInstance().getValue("feedback_url");
		updateUrl = ConfigManager.getInstance().getValue("updata_url");
		flashScreenUrl = ConfigManager.getInstance().getValue("flashscreen_url");

		// A failure here is printed and leaves deviceUtdid null; the URL fields above are already
		// assigned by then, so the getters are unaffected.
		try {
			deviceUtdid = UTDevice.getUtdid(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static String getApiUrl() {
		return apiUrl;
	}

	public static String getUserUrl() {
		return userUrl;
	}

	public static String getFlashScreenUrl() {
		return flashScreenUrl;
	}

	public static String getFeedbackUrl() {
		return feedbackUrl;
	}

	public static String getUpdateUrl() {
		return updateUrl;
	}

}
