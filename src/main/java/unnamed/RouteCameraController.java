/*
 * Fits the map camera to a planned car, walking or bus route, or centres it on one focused step.
 * Each zoomTo method scans the route's points into one bounding box, computeZoom picks the zoom at
 * which that box fits inside the view once the padding from setPadding is taken off, and
 * computeCenter shifts the box centre by the difference between opposite paddings. The show*Focus
 * methods read the focused step index from a result: an index in range places or moves the one
 * shared focus marker and centres at maxZoom, and any other index removes the marker and falls
 * back to the whole-route fit. setPadding or setDefaultPadding should run before a fit, since the
 * padding fields start at zero.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.DeviceUtil;
import com.nordafen.library.util.Projection;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.route.model.BusBrowserWrapperItem;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationSection;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.model.OnFootNaviSection;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.BusPath;
import com.qualelin.api.services.route.BusStep;
import com.qualelin.api.services.route.RouteBusLineItem;
import com.qualelin.api.services.route.RouteBusWalkItem;

import java.util.List;

/**
 *  根据路线规划结果选定缩放级别和中心点。
 */
public class RouteCameraController {
	/**
	 * Clamp bounds for computeZoom; maxZoom is also the zoom used when centring on a single
	 * focused step.
	 */
	private static int maxZoom = 19;
	private static int minZoom = 3;
	private IMMap mapView;
	private Context context;
	/**
	 * One marker shared by all three show*Focus methods: created on the first in-range focus,
	 * moved by setPosition afterwards, and removed and nulled when the focus falls back to the
	 * whole route.
	 */
	private Marker focusMarker = null;
	public int focusIndex = 0;
	// 上下边距之和（像素）
	private int verticalPadding;
	// 左右边距之和（像素）
	private int horizontalPadding;
	/**
	 * The raw DIP values are kept because computeCenter needs the differences between opposite
	 * sides, while computeZoom uses the pixel sums above.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	public RouteCameraController(IMMap mapView) {
		this.mapView = mapView;
		// Used here only for the DIP-to-pixel conversions.
		context = MapApplication.getContext();
	}

	/**
	 * 路线四周的空间(DIP),依次为左-上-右-下。
	 */
	public void setPadding(int paddingLeft,int paddingTop,int paddingRight,int paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		// With the defaults, the vertical sum is 100 + 120 = 220 dip and the horizontal sum is 40
		// + 40 = 80 dip, each converted to pixels for the current density.
		verticalPadding = DeviceUtil.dipToPixel(context, paddingTop + paddingBottom);
		horizontalPadding = DeviceUtil.dipToPixel(context, paddingLeft + paddingRight);
	}

	public void setDefaultPadding(){
		// Bottom minus top is 20 dip and right minus left is 0, so with these values computeCenter
		// shifts the centre only vertically.
		setPadding(40, 100, 40, 120);
	}

	/**
	 * 根据汽车路线规划结果调整地图到合适中心点和缩放大小
	 */
	public void zoomToCarRoute(ICarRouteResult result,int pathIndex) {

		// pathIndex must be a valid index into paths. Section ys are handled as latitudes and xs
		// as longitudes, as the projection call below and LatLng(ys[0], xs[0]) in showCarFocus
		// show.
		NavigationPath naviPath = result.getNaviResultData().paths[pathIndex];
		NavigationSection[] naviSectionList = naviPath.sections;

		// Sentinels that the first real coordinate replaces through min and max.
		double minY = 999999999;
		double maxY = -999999999;
		double minX = 999999999;
		double maxX = -999999999;
		for (NavigationSection section : naviSectionList) {
			double[] xs = section.xs;
			double[] ys = section.ys;
			int length = xs.length;
			for (int i = 0; i < length; i++) {
				minX = Math.min(minX, xs[i]);
				minY = Math.min(minY, ys[i]);
				maxX = Math.max(maxX, xs[i]);
				maxY = Math.max(maxY, ys[i]);
			}
		}
		// Both corners are projected at level 20, the same reference level that computeZoomLevel
		// subtracts from.
		GeoPoint p1 = Projection.LatLongToPixels(minY, minX, 20);
		GeoPoint p2 = Projection.LatLongToPixels(maxY, maxX, 20);

		Rect mRect = new Rect();// 路线的区域
		// p2.y is used as top and p1.y as bottom, which gives a positive height when pixel y falls
		// as latitude rises.
		mRect.set(p1.x, p2.y, p2.x, p1.y);

		// 重新计算合适的缩放和中心点
		float newZoom = computeZoom(mRect);
		float oldZoom = mapView.getMapController().getCameraPosition().zoom;
		// The applied level is one below the computed fit for extra margin, e.g. a fit of 14.3 is
		// applied as 13.3, while computeCenter still receives the unreduced level.
		float finalZoomLevel = newZoom - 1;
		GeoPoint center = computeCenter(mRect, newZoom);
		if (center != null) {
			mapView.setMapCenter(new LatLng(center.getLatitude(), center.getLongitude()), finalZoomLevel);
		}else {
			mapView.getMapController().animateCamera(CameraUpdateFactory.zoomTo(finalZoomLevel));
		}
	}

	/**
	 * 根据步行路线规划结果调整地图到合适中心点和缩放大小
	 */
	public void zoomToFootRoute(IFootRouteResult walkResult){
		// Without a plan result the camera is left unchanged; otherwise only the first path is
		// fitted.
		OnFootNaviResult onFootPlanResult = walkResult.getOnFootPlanResult();
		if (onFootPlanResult == null){
			return;
		}
		OnFootNaviPath naviPath = onFootPlanResult.onFootNaviPaths[0];
		OnFootNaviSection[] naviSectionList = naviPath.onFootNaviSections;

		int size = naviSectionList.length;
		long time =  System.currentTimeMillis();
		int minY = 999999999;
		int maxY = -999999999;
		int minX = 999999999;
		int maxX = -999999999;
		for (int i = 0; i < size; i++) {
			OnFootNaviSection navi = naviSectionList[i];
			int[] xs = navi.xs;
			int[] ys = navi.ys;
			int length = xs.length;
			for (int j = 0; j < length; j++) {
				minX = Math.min(minX, xs[j]);
				minY = Math.min(minY, ys[j]);
				maxX = Math.max(maxX, xs[j]);
				maxY = Math.max(maxY, ys[j]);

			}
		}

		// 确定路线的矩形区域
		time =  System.currentTimeMillis();
		Rect mRect = new Rect();// 路线的区域
		// Foot coordinates are ints and go into the box as they are, without the level-20
		// projection used for car routes.
		mRect.set(minX,minY,  maxX ,maxY);

		// 重新计算合适的缩放和中心点
		float newZoom = computeZoom(mRect);
		float oldZoom = mapView.getMapController().getCameraPosition().zoom;
		float finalZoomLevel = newZoom - 1;

		GeoPoint center = computeCenter(mRect, newZoom);
		if (center != null) {
			mapView.setMapCenter(new LatLng(center.getLatitude(), center.getLongitude()), finalZoomLevel);
		}else {
			mapView.getMapController().animateCamera(CameraUpdateFactory.zoomTo(finalZoomLevel));
		}
	}
	
	/**
	 * 根据公交路线规划结果调整地图到合适中心点和缩放大小
	 */
	public void zoomToBusSteps(List<BusStep> busSteps){
		// A null or empty step list leaves the camera unchanged.
		if (busSteps == null || busSteps.isEmpty()){
			return;
		}
		long time =  System.currentTimeMillis();
		int minY = 999999999;
		int maxY = -999999999;
		int minX = 999999999;
		int maxX = -999999999;
		for (int i = 0;i<busSteps.size();i++){
			//地图上的点的矩形区域
			RouteBusWalkItem walk = busSteps.get(i).getWalk();
			List<LatLonPoint> pointList;
			if (walk != null){
				// Only the first walk sub-step's polyline is read; its points and the bus line's
				// below feed the same min/max, so the box covers both walking and riding legs.
				pointList = walk.getSteps().get(0).getPolyline();
				for (int j = 0;j<pointList.size();j++){
					LatLonPoint pt1 = pointList.get(j);
					// Each point is wrapped as GeoPoint(longitude, latitude) and its x and y
					// fields supply the box coordinates.
					GeoPoint point = new GeoPoint(pt1.getLongitude(),pt1.getLatitude());
					minX = Math.min(minX, point.x);
					minY = Math.min(minY, point.y);
					maxX = Math.max(maxX, point.x);
					maxY = Math.max(maxY, point.y);
				}
			}
			
			// Only the first bus line of a step is read; a step with no bus lines adds only its
			// walking points.
			if (busSteps.get(i).getBusLines().size()>0){
				RouteBusLineItem busLine = busSteps.get(i).getBusLines().get(0);
				pointList = busLine.getPolyline();
				for (int j = 0;j<pointList.size();j++){
					LatLonPoint pt1 = pointList.get(j);
					GeoPoint point = new GeoPoint(pt1.getLongitude(),pt1.getLatitude());
					minX = Math.min(minX, point.x);
					minY = Math.min(minY, point.y);
					maxX = Math.max(maxX, point.x);
					maxY = Math.max(maxY, point.y);
				}
			}
			
		}

		// 确定路线的矩形区域
		time =  System.currentTimeMillis();
		Rect mRect = new Rect();// 路线的区域
		mRect.set(minX,minY,  maxX ,maxY);

		// 重新计算合适的缩放和中心点
		float newZoom = computeZoom(mRect);
		float oldZoom = mapView.getMapController().getCameraPosition().zoom;
		float finalZoomLevel = newZoom - 1;

		GeoPoint center = computeCenter(mRect, newZoom);
		if (center != null) {
			mapView.setMapCenter(new LatLng(center.getLatitude(), center.getLongitude()), finalZoomLevel);
		}else {
			mapView.getMapController().animateCamera(CameraUpdateFactory.zoomTo(finalZoomLevel));
		}
	}
	
	/**
	 * 根据屏幕上路线显示区域调整缩放级别
	 */
	private float computeZoom(Rect rect) {

		float screenHeight = mapView.getMeasuredHeight();
		float screenWidth = mapView.getMeasuredWidth();

		// 先确定可用地图屏幕区域大小，四边各减一个边界空间
		float reducedMapHeight = (screenHeight - verticalPadding) * 1;
		float reducedMapWidth = (screenWidth - horizontalPadding) * 1;
		// Each axis gives the level at which the route span fits, and the smaller wins so both
		// fit. Example: height 40960 over 1280 gives ratio 32, level 15; width 81920 over 640
		// gives ratio 128, level 13; result 13.
		float m = (float) computeZoomLevel(reducedMapHeight, rect.height());
		float n = (float) computeZoomLevel(reducedMapWidth, rect.width());
		float zoom = Math.min(n, m);
		// Clamped to [3, 19]. A zero-span box gives log(0) = negative infinity, so the level is
		// positive infinity and clamps to 19.
		zoom = Math.min(maxZoom, Math.max(minZoom, zoom));
		return zoom;
	}

	/**
	 * 计算路线为边距让出空间后的中心点坐标
	 */
	private GeoPoint computeCenter(Rect routeRect, float zoomLvl) {
		// 下边距与上边距之差（像素）
		float btnBgnHeight = DeviceUtil.dipToPixel(context, paddingBottom - paddingTop) * 1;
		// 右边距与左边距之差（像素）
		float bottomRegionWidth = DeviceUtil.dipToPixel(context, paddingRight - paddingLeft) * 1;
		double diffZoomLvl = 19 - zoomLvl;
		int xInterval = (int) (bottomRegionWidth * Math.pow(2, diffZoomLvl));
		// 2^(19 - z) is half the 2^(20 - z) scale between level-20 units and screen pixels, so the
		// centre moves by half the padding difference. Example: a 40 px difference at zoom 15
		// gives 40 × 16 = 640 units added to centerY.
		int yInterval = (int) (btnBgnHeight * Math.pow(2, diffZoomLvl));
		return new GeoPoint(routeRect.centerX() + xInterval, routeRect.centerY() + yInterval);
	}

	/**
	 * 根据屏幕上路线显示区域调整缩放级别
	 */
	private double computeZoomLevel(double mapLength, double pathLength) {
		// Each level halves the span, so the level where a level-20 span equals the screen length
		// is 20 - log2(path/map); e.g. 4096 over 1024 gives 20 - 2 = 18.
		return 20 - (Math.log(pathLength / mapLength) / Math.log(2));
	}

	public void showCarFocus(ICarRouteResult routeResult){
		int pathIndex = routeResult.getFocusRouteIndex();
		NavigationPath focusNavigationPath = routeResult.getFocusNavigationPath();
		if (focusNavigationPath == null)
			return;
		int stationIndex = routeResult.getFocusStationIndex();
		NavigationSection[] naviSectionList = focusNavigationPath.sections;
		int size = naviSectionList.length;
		// The focus index is 1-based here: 1..size select sections 0..size-1 after the decrement,
		// and 0 or any other value shows the whole route. Example: size 5 and index 3 select
		// section 2.
		if (stationIndex > 0 && stationIndex < size + 1) {
			stationIndex--;
			if ( stationIndex >= 0 && stationIndex < size) {
				NavigationSection nnesitem = naviSectionList[stationIndex];
				double[] xs = nnesitem.xs;
				double[] ys =nnesitem.ys;
				if (focusMarker == null) {
					focusMarker = mapView.getOverlayManager().addMarker(R.drawable.marker_arc, new LatLng(ys[0], xs[0]));
				} else {
					focusMarker.setPosition(new LatLng(ys[0], xs[0]));
				}
				// The marker and the camera go to the first point of the selected section.
				mapView.setMapCenter(new LatLng(ys[0], xs[0]), maxZoom);
			}
		} else {
			if (focusMarker != null) {
				focusMarker.remove();
				focusMarker = null;
			}
			// Fits the route at the index the result reports as focused.
			zoomToCarRoute(routeResult, pathIndex);
		}

	}
	/**
	 * 显示步行路线焦点
	 */
	public void showFootFocus(IFootRouteResult routeResult){

		OnFootNaviResult onFootPlanResult = routeResult.getOnFootPlanResult();
		if (onFootPlanResult == null){
			return;
		}
		// Only the first foot path is used, as in zoomToFootRoute.
		OnFootNaviPath naviPath = onFootPlanResult.onFootNaviPaths[0];
		if (naviPath == null)
			return;
		int stationIndex = routeResult.getFocusStationIndex();
		OnFootNaviSection[] naviSectionList = naviPath.onFootNaviSections;
		int size = naviSectionList.length;

		if (stationIndex > 0 && stationIndex < size + 1) {
			stationIndex--;
			if ( stationIndex >= 0 && stationIndex < size) {
				OnFootNaviSection footItem = naviSectionList[stationIndex];
				int[] xs = footItem.xs;
				int[] ys =footItem.ys;

				// The int section coordinates are wrapped in a GeoPoint and read back as latitude
				// and longitude for the marker and camera.
				GeoPoint point = new GeoPoint(xs[0], ys[0]);
				if (focusMarker == null) {
					focusMarker = mapView.getOverlayManager().addMarker(R.drawable.marker_arc, new LatLng(point.getLatitude(), point.getLongitude()));
				} else {
					focusMarker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
				}
				if(point!=null){
					mapView.setMapCenter(new LatLng(point.getLatitude(), point.getLongitude()),maxZoom);
				}else {
					mapView.getMapController().animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
				}
			}
		} else {
			if (focusMarker != null) {
				focusMarker.remove();
				focusMarker = null;
			}
			zoomToFootRoute(routeResult);
		}

	}
	/**
	 * 显示公交路线焦点
	 */
	public void showBusFocus(IBusRouteResult routeResult,List<BusBrowserWrapperItem> busBrowserItems,LatLonPoint pos){
		if (routeResult == null)
			return;
		int pathIndex = routeResult.getFocusBusPathIndex();
		// The path comes from the static RouteHolder.busRouteResult at the index routeResult
		// reports, so RouteHolder must hold the matching result.
		BusPath busPath = RouteHolder.busRouteResult.getPaths().get(pathIndex);
		List<BusStep> busSteps = busPath.getSteps();
		if (busSteps == null || busSteps.isEmpty()){
			return;
		}
		
		int stationIndex = routeResult.getFocusStationIndex();
		// Here the focus index is 0-based against busBrowserItems: 0..count-1 are in range, and
		// anything else fits all steps. With an empty list the upper bound is -1, so every index
		// falls back.
		int size = busBrowserItems.size()-1;
		if (stationIndex < 0 || stationIndex > size) {
			if (focusMarker != null) {
				focusMarker.remove();
				focusMarker = null;
			}
			zoomToBusSteps(busSteps);
		} else {
			// The focus position comes from the caller rather than the step geometry; a null pos
			// leaves the marker and camera as they are.
			if (pos != null) {
				if (focusMarker == null) {
					focusMarker = mapView.getOverlayManager().addMarker(R.drawable.marker_arc, new LatLng(pos.getLatitude(), pos.getLongitude()));
				} else {
					focusMarker.setPosition(new LatLng(pos.getLatitude(), pos.getLongitude()));
				}
			}
			if(pos!=null){
				mapView.setMapCenter(new LatLng(pos.getLatitude(), pos.getLongitude()),maxZoom);
			}
		}

	}
}
