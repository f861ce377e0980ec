/*
 * Moves the camera of a BaseMap's map controller so that a bus line's stations, or a list of POIs,
 * fit on screen. Each zoom method gathers its points into a LatLngBounds. It then applies the
 * bounds with a fixed edge padding: 180 for bus lines and 100 for POIs. setPadding keeps the
 * per-side dp values and their summed pixel values as separate state on the instance.
 */
package unnamed;

import android.content.Context;

import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.core.BaseMap;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.List;

/**
 * Map视角调整帮助类
 */
public class MapViewportHelper {

	private BaseMap baseMap;

	private Context context;

	private static int MAX_ZOOM_LEVEL = 19;
	
	private static int MIN_ZOOM_LEVEL = 3;
	
	public int zoomLevel = 0;
	
	private int paddingTop, paddingRight, paddingBottom, paddingLeft;
	
	private int horizontalPadding;
	
	private int verticalPadding;
	
	public MapViewportHelper(BaseMap baseMap) {
		this.baseMap = baseMap;
		this.context = MapApplication.getContext();
	}
	
	/**
	 * 设置padding 单位为dp
	 * @param top
	 * @param right
	 * @param bottom
	 * @param left
	 */
	public void setPadding(int top, int right, int bottom, int left) {
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		paddingLeft = left;
		
		// Opposite sides are summed in dp before conversion, so horizontalPadding is left plus
		// right and verticalPadding is top plus bottom, both in pixels.
		horizontalPadding = DeviceUtil.dipToPixel(
				context,  paddingRight + paddingLeft);
		verticalPadding = DeviceUtil.dipToPixel(
				context, paddingTop + paddingBottom);
	}
	
	public void setDefaultPadding() {
		// With these values, horizontalPadding comes from 100 + 120 = 220 dp and verticalPadding
		// from 40 + 40 = 80 dp.
		setPadding(40, 100, 40, 120);
	}
	
	/**
	 * 缩放到公交线
	 * @param lineItem 公交线路对象
	 */
	public void zoomToBusLine(BusLineItem lineItem) {
		// A null line leaves the camera where it is.
		if (lineItem == null) {
			return;
		}
		int busStationNum = lineItem.getBusStations().size();
		List<BusStationItem> stationItems = lineItem.getBusStations();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		// Each station adds one point, so the bounds span every station on the line.
		for (int i = 0; i < busStationNum; i++) {
			LatLonPoint latLngPoint = stationItems.get(i).getLatLonPoint();
			boundsBuilder.include(new LatLng(latLngPoint.getLatitude(), latLngPoint.getLongitude()));
		}
		LatLngBounds latLngBounds = boundsBuilder.build();
		baseMap.getMapController().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 180));
	}
	
	/**
	 * 缩放到兴趣点
	 * @param list 兴趣点列表
	 */
	public void zoomToPois(List<PoiItem> list) {
		// A null or empty list leaves the camera unchanged.
		if (list == null || list.isEmpty()) {
			return;
		}
		
		int poiNum = list.size();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (int i = 0; i < poiNum; i++) {
			PoiItem poi = list.get(i);
			// Null entries are skipped, and the remaining points still define the bounds.
			if (poi == null)
				continue;
			LatLonPoint latLngPoint = poi.getLatLonPoint();
			boundsBuilder.include(new LatLng(latLngPoint.getLatitude(), latLngPoint.getLongitude()));
		}
		LatLngBounds latLngBounds = boundsBuilder.build();
		// The 100 is the padding passed to newLatLngBounds, smaller than the 180 used for bus
		// lines.
		baseMap.getMapController().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
	}
}
