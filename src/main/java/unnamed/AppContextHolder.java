/*
 * Static forwarding facade: each method passes its call to LocationProvider, and several calls
 * appear under more than one name. Callers share one source for the context, the current fragment,
 * the last position, activity starts and HTTP requests.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.nordafen.adcode.AdCity;
import com.nordafen.library.Callback;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.okhttp.HttpCallbackListener;

import java.util.Map;

/**
 * Another name for {@link LocationProvider}; every call is handed on to it.
 */
public class AppContextHolder {

	/**
	 * Adds nothing; it only exposes LocationProvider's holder under this class's name.
	 */
	public static class LocationHolder extends LocationProvider.LocationHolder {
	}

	public static Context getContext() {
		return LocationProvider.getContext();
	}

	public static Context getAppContext() {
		return LocationProvider.getAppContext();
	}

	public static NodeFragment getCurrentFragment() {
		return LocationProvider.getCurrentFragment();
	}

	public static NodeFragment getCurrentPage() {
		// Same result as getCurrentFragment.
		return LocationProvider.getCurrentFragment();
	}

	/**
	 * @return the city of the last known position
	 */
	public static AdCity getCurrentCity() {
		// The position must not be null, or reading p.x throws NullPointerException. Its x and y
		// are the coordinates passed to the city lookup.
		GeoPoint p = LocationProvider.getLatestPosition();
		return AdCodeManager.getInstance().getAdCode().getAdCity(p.x, p.y);
	}

	public static GeoPoint getCurrentLocation() {
		return LocationProvider.getLatestPosition();
	}

	public static GeoPoint getCurrentPoint() {
		return LocationProvider.getLatestPosition();
	}

	public static GeoPoint getLatestPoint() {
		return LocationProvider.getLatestPosition();
	}

	public static GeoPoint getLocation() {
		return LocationProvider.getLatestPosition();
	}

	public static GeoPoint getLocation(int maxAgeMinutes) {
		// maxAgeMinutes is passed on unchanged.
		return LocationProvider.getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getService(int maxAgeMinutes) {
		// Makes the same call as getLocation(int).
		return LocationProvider.getLatestLocation(maxAgeMinutes);
	}

	public static void startActivity(Intent intent) {
		LocationProvider.startIntent(intent);
	}

	public static void launchIntent(Intent intent) {
		LocationProvider.startIntent(intent);
	}

	public static void startFragment(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle) {
		NodeFragment current = LocationProvider.getCurrentFragment();
		// With no current fragment nothing starts, and the caller is not told.
		if (current != null) {
			current.startFragment(clazz, bundle);
		}
	}

	public static Callback.Cancelable sendRequest(String url, HttpCallbackListener listener, Map<String, String> params) {
		// The returned handle can cancel the request.
		return LocationProvider.get(url, listener, params);
	}
}
