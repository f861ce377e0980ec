package unnamed;

import android.content.Context;
import android.content.Intent;

import com.nordafen.library.model.GeoPoint;

/**
 * Another name for {@link LocationProvider}; every call is handed on to it.
 */
public class AppManager {

	public static Context getContext() {
		return LocationProvider.getContext();
	}

	public static GeoPoint getCachedLocation(int maxAgeMinutes) {
		return LocationProvider.getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getLatestPosition() {
		return LocationProvider.getLatestPosition();
	}

	public static void startActivity(Intent intent) {
		LocationProvider.startIntent(intent);
	}
}
