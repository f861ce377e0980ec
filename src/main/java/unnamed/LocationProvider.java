package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.ixravik.map.location.Locator;
import com.nordafen.library.Callback;
import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.io.StorageFactory;
import com.nordafen.library.io.WebStorage;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.okhttp.DownloadListener;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.okhttp.OkHttpManager;
import com.nordafen.plugin.IMPluginManager;

import java.util.Map;

/**
 * The app's global entry point: contexts, the page container of the main activity, the locator
 * and its positions, and HTTP through {@link OkHttpManager}.
 * <p>
 * Methods taking an int ask for the latest fix no older than that many minutes and return null
 * when there is none. Methods without it return the last known position, which falls back to the
 * position saved by the previous run (or the default position) before the first fix.
 */
public class LocationProvider {

	public static final LocationProvider instance = new LocationProvider();

	private FragmentContainer container;

	private Locator locator;

	private LocationProvider() {
	}

	// ---- instance: container and locator ----

	public synchronized Locator getLocator() {
		if (locator == null) {
			locator = new Locator(getAppContext());
		}
		return locator;
	}

	/**
	 * Drops the locator; the next getLocator() makes a new one.
	 */
	public synchronized void release() {
		locator = null;
	}

	public void setContainer(FragmentContainer container) {
		this.container = container;
	}

	/**
	 * Same object as {@link LocationProvider#instance}'s locator, for callers that ask for the
	 * last fix.
	 */
	public static class LocationHolder {
		public static Locator getInstance() {
			return instance.getLocator();
		}
	}

	/**
	 * Same object as {@link LocationProvider#instance}'s locator, for callers that ask about providers.
	 */
	public static class Holder {
		public static Locator getInstance() {
			return instance.getLocator();
		}
	}

	// ---- contexts and pages ----

	public static Application getApplication() {
		return IMPluginManager.getApplication();
	}

	public static Context getAppContext() {
		return getApplication();
	}

	public static Context getContext() {
		return getApplication();
	}

	public static Context getApplicationContext() {
		return getApplication();
	}

	/**
	 * @return the activity that holds the page container, or null before it is set
	 */
	public static Activity getTopActivity() {
		FragmentContainer c = instance.container;
		return c == null ? null : (Activity) c.getContext();
	}

	public static Activity getActivityContext() {
		return getTopActivity();
	}

	public static Activity getNaviContext() {
		return getTopActivity();
	}

	/**
	 * @return the page on top of the stack, or null
	 */
	public static NodeFragment getCurrentFragment() {
		FragmentContainer c = instance.container;
		return c == null ? null : c.getLastFragment();
	}

	/**
	 * Goes back as the back key does.
	 */
	public static void goBack() {
		Activity activity = getTopActivity();
		if (activity != null) {
			activity.onBackPressed();
		}
	}

	/**
	 * Hands an intent (such as "com.route.entry") to the main activity, which opens its page.
	 */
	public static void startIntent(Intent intent) {
		Activity activity = getTopActivity();
		if (activity instanceof FragmentContainer.IntentControlerDelegater) {
			((FragmentContainer.IntentControlerDelegater) activity).solveSchema(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getAppContext().startActivity(intent);
		}
	}

	public static WebStorage getStorage(String name) {
		return StorageFactory.create(getAppContext(), WebStorage.class, name);
	}

	// ---- positions ----

	/**
	 * @return the latest fix no older than maxAgeMinutes, or null
	 */
	public static GeoPoint getLatestLocation(int maxAgeMinutes) {
		Location location = instance.getLocator().getLatestLocation(maxAgeMinutes);
		return location == null ? null : new GeoPoint(location.getLongitude(), location.getLatitude());
	}

	public static GeoPoint getLatestPosition(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getLocation(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getCurrentPoint(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getGeoPoint(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getPosition(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint getLastLocation(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	public static GeoPoint locate(int maxAgeMinutes) {
		return getLatestLocation(maxAgeMinutes);
	}

	/**
	 * @return the last known position (see the class comment)
	 */
	public static GeoPoint getLatestPosition() {
		double[] lonLat = instance.getLocator().getLastLonLat();
		return new GeoPoint(lonLat[0], lonLat[1]);
	}

	public static GeoPoint getLatestLocation() {
		return getLatestPosition();
	}

	public static GeoPoint getCurrentPoint() {
		return getLatestPosition();
	}

	public static GeoPoint getCurrentGeoPoint() {
		return getLatestPosition();
	}

	public static GeoPoint getCurrentLocation() {
		return getLatestPosition();
	}

	public static GeoPoint getLastLocation() {
		return getLatestPosition();
	}

	public static GeoPoint getLastPoint() {
		return getLatestPosition();
	}

	public static GeoPoint getUserPoint() {
		return getLatestPosition();
	}

	// ---- HTTP ----

	public static Callback.Cancelable get(String url, HttpCallbackListener listener, Map<String, String> params) {
		return OkHttpManager.get(url, listener, params);
	}

	public static Callback.Cancelable doGet(String url, HttpCallbackListener listener, Map<String, String> params) {
		return get(url, listener, params);
	}

	public static Callback.Cancelable request(String url, HttpCallbackListener listener, Map<String, String> params) {
		return get(url, listener, params);
	}

	public static Callback.Cancelable post(String url, HttpCallbackListener listener, Map<String, String> params) {
		return OkHttpManager.post(url, listener, params);
	}

	public static Callback.Cancelable doPost(String url, HttpCallbackListener listener, Map<String, String> params) {
		return post(url, listener, params);
	}

	public static Callback.Cancelable download(String url, DownloadListener listener, String savePath) {
		return OkHttpManager.downLoad(url, listener, null, savePath);
	}
}
