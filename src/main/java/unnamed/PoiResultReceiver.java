package unnamed;

import android.os.Bundle;

import com.nordafen.library.Callback;

/**
 * Shows what {@link PoiMarkerController} finds: a tip for a POI of a list and the detail panel of a
 * point or POI. The int names the panel: it is handed back to the callback once the panel shows,
 * and later updates reach the panel only while it still shows under that number.
 * <p>
 * The bundle holds "POI" (a Serializable POI) and optionally "mainTitle", "address", "isGPSPoint",
 * "isGeoCode".
 */
public interface PoiResultReceiver {

	boolean isTipsShowing(int requestCode);

	void showPoiTip(Bundle args, int requestCode, Callback<Integer> callback);

	void updatePoiTip(Bundle args, int requestCode);

	void showPoiDetail(Bundle args, int requestCode, Callback<Integer> callback);

	void updatePoiDetail(Bundle args, int requestCode);
}
