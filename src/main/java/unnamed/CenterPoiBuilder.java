/*
 * Creates a POI placed at the device's latest location when one is available, otherwise at the
 * centre of the given fragment's map. One instance is created lazily on the first getInstance call
 * and reused after that.
 */
package unnamed;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.qualelin.api.maps.model.LatLng;

public class CenterPoiBuilder {
	private static CenterPoiBuilder instance;
	public static CenterPoiBuilder getInstance(){
		if(instance==null){
			instance=new CenterPoiBuilder();
		}
		return instance;
	}
	
	public POI createPoiAtLocation(MapNodeFragment mapFragment){
		POI poi = PoiFactory.createPoi();
		// Both branches fall back to the map centre, and the point stays null when the fragment
		// has no map holder.
		if (!(LocationProvider.getLatestPosition(5) == null))
		{
			GeoPoint pos = LocationProvider.getLatestLocation();
			
			if (pos != null)
			{
				poi.setPoint(pos);
			}
			else
			{
				// 地点定位
				GeoPoint pos1 = null;
				if (mapFragment.getMapHolder() != null)
				{
					LatLng c = mapFragment.getMapHolder().getMapCenter();
					// GeoPoint takes longitude before latitude.
					pos1 = new GeoPoint(c.longitude, c.latitude);
				}
				poi.setPoint(pos1);
			}

		}
		else
		{
			// 地点定位
			GeoPoint pos = null;
			if (mapFragment.getMapHolder() != null)
			{
				LatLng c = mapFragment.getMapHolder().getMapCenter();
				pos = new GeoPoint(c.longitude, c.latitude);
			}
			poi.setPoint(pos);
		}
		return poi;
	}
}
