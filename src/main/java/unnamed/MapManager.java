package unnamed;

import com.ixravik.map.core.IMMap;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.CameraPosition;

/**
 * Keeps the home map's camera while other pages use the shared map: saved when the home page
 * pauses, put back when it resumes.
 */
public class MapManager {

	private final IMMap map;
	private CameraPosition savedCamera;

	public MapManager(IMMap map) {
		this.map = map;
	}

	public void onMapPause() {
		MapController controller = map.getMapController();
		if (controller != null) {
			savedCamera = controller.getCameraPosition();
		}
	}

	public void onMapResume() {
		MapController controller = map.getMapController();
		if (controller != null && savedCamera != null) {
			controller.moveCamera(CameraUpdateFactory.newCameraPosition(savedCamera));
		}
	}
}
