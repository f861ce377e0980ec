/*
 * Draws car routes on a map: the focus route as one polyline whose per-point texture comes from
 * each section's traffic states, all candidate routes in one uniform texture, start, mid and end
 * markers, and an arrow along one section. drawPath removes the polylines it kept last time, draws
 * dotted connectors from the start POI and to the destination, and runs each section through
 * addSection, which appends to the shared points and textureIndexes lists. joinSegment decides how
 * adjacent sections meet, and sliceCoordinates copies coordinate ranges. The numbers from
 * getTextureIndex are positions in the list built by loadTextures, so the two must stay in the
 * same order.
 */
package unnamed;

import android.content.Context;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.LocationCodeResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationSection;
import com.ixravik.route.model.SegLocationCodeStatus;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.NavigateArrow;
import com.qualelin.api.maps.model.NavigateArrowOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RouteDrawer {

	/**
	 * The one arrow on the map; drawArrow removes it before adding another.
	 */
	private NavigateArrow arrow;

	public static int MAX_SEGMENT_GAP = 50;
	/**
	 * Threshold in degrees for joinSegment: gaps under half of it count as the same point, and
	 * gaps under the full value are snapped together.
	 */
	public static double COORD_TOLERANCE = 0.000067;


	/**
	 * Line type codes. getTextureRes maps each one to a drawable and getTextureIndex maps it to a
	 * position in the loadTextures list; a code missing from those switches, such as TYPE_EXTRA,
	 * gets -1.
	 */
	public static int TYPE_WALK = 2000;
	public static int TYPE_DEFAULT = 2001;
	public static int TYPE_GRAY_RED = 2007;
	public static int TYPE_BAD = 2003;
	public static int TYPE_SLOW = 2004;
	public static int TYPE_CLEAR = 2005;
	public static int TYPE_NO = 2006;

	public static int TYPE_EXTRA = 3001;
	public static int TYPE_GREEN = 3003;
	public static int TYPE_DOTTED = 3010;

	private Context context;

	private ICarRouteResult routeResult = null;

	private IMMap map;

	/**
	 * Set while drawPath runs; a drawPath call that starts while it is set returns without
	 * drawing.
	 */
	private boolean drawing = false;

	private POI startPoi;


	/**
	 * Polylines kept by drawPath so that its next call can take them off the map.
	 */
	private List<Polyline> polylines = Collections
			.synchronizedList(new ArrayList<Polyline>());

	private List<Marker> markers = Collections
			.synchronizedList(new ArrayList<Marker>());

	/** 路线绘制缓冲 */
	RouteBuffer buffer = new RouteBuffer();

	/** 缓存路径点和纹理索引 */
	private List<LatLng> points = new ArrayList<LatLng>();

	/**
	 * The first point of section 0 is added to points without an entry here, and every other point
	 * added gets one, so this list normally holds one fewer entry than points.
	 */
	private List<Integer> textureIndexes = new ArrayList<Integer>();

	/**
	 * Reads the start POI at once, so routeResult must not be null.
	 */
	public RouteDrawer(Context activity, ICarRouteResult routeResult, IMMap map) {

		this.context = activity;
		this.routeResult = routeResult;
		this.startPoi = routeResult.getFromPOI();
		this.map = map;
	}

	/**
	 * 绘制聚焦路线
	 *
	 * @param fromSkylight 为 true 时不保存所绘制的线段
	 * */
	public void drawFocusRoute(boolean fromSkylight) {
		// With no result data there is nothing to draw, and the markers are skipped too.
		if (routeResult == null || !routeResult.hasData()) {
			return;
		}
		NavigationPath path = routeResult.getFocusNavigationPath();
		if (path == null) {
			return;
		}

		// 20 dp converted to pixels for the connector lines.
		int lineWidth = DeviceUtil.dipToPixel(context, 20);
		routeResult.getFocusStationIndex();
		// When fromSkylight is true, drawPath draws without keeping the polylines, so a later
		// drawPath will not remove them.
		drawPath(path, lineWidth, fromSkylight);


		// 起点 (始终添加)
		map.getOverlayManager().addMarker(
				R.drawable.bubble_start,
				new LatLng(routeResult.getFromPOI().getPoint().getLatitude(),
						routeResult.getFromPOI().getPoint().getLongitude()));
		// 途经点
		if (routeResult.hasMidPos()) {
			drawMidMarkers();
		}
		// 终点
		map.getOverlayManager().addMarker(
				R.drawable.bubble_end,
				new LatLng(routeResult.getToPOI().getPoint().getLatitude(),
						routeResult.getToPOI().getPoint().getLongitude()));

	}

	/**
	 * 绘制所有路线
	 * */
	public void showAllRoutes(boolean isZoom) {
		// Adds markers each time it runs, and none are recorded in the markers list.
		drawAllRoutes(isZoom);
	}

	private void drawAllRoutes(boolean isZoom) {
		if (routeResult == null || !routeResult.hasData()) {
			return;
		}
		NavigationPath[] paths = routeResult.getNaviResultData().paths;
		NavigationPath path = null;
		int pathLen = paths.length;
		int currentIndex = routeResult.getFocusRouteIndex();
		int focusIndex = currentIndex;
		int type = NaviActionHelper.getLineColor(0);
		int lineWidth = DeviceUtil.dipToPixel(context, 20);

		if (focusIndex > paths.length - 1) {
			focusIndex = paths.length;
		}
		for (int i = 0; i < pathLen; i++) {
			path = paths[i];
			// Every path gets code 2006, which maps to routetexture_no, so all candidate routes
			// look the same.
			drawTexturedPath(path, 2006, type, lineWidth);
		}

		// 起点 (始终添加)
		map.getOverlayManager().addMarker(
				R.drawable.bubble_start,
				new LatLng(routeResult.getFromPOI().getPoint().getLatitude(),
						routeResult.getFromPOI().getPoint().getLongitude()));
		// 途经点
		if (routeResult.hasMidPos()) {
			drawMidMarkers();
		}
		// 终点
		map.getOverlayManager().addMarker(
				R.drawable.bubble_end,
				new LatLng(routeResult.getToPOI().getPoint().getLatitude(),
						routeResult.getToPOI().getPoint().getLongitude()));

	}

	public void drawSelectedRoute() {

		if (routeResult == null || !routeResult.hasData()) {
			return;
		}

		NavigationPath[] paths = routeResult.getNaviResultData().paths;

		int length = paths.length;
		int currIndex = routeResult.getFocusRouteIndex();
		int focusIndex = currIndex;
		// Clamps an out-of-range focus index to the last path; with 3 paths, index 5 becomes 2.
		if (focusIndex > length - 1) {
			focusIndex = length - 1;
		}
		int lineWidth = DeviceUtil.dipToPixel(context, 20);
		drawPath(paths[focusIndex], lineWidth, false);

	}

	/**
	 * 绘制路线
	 * 
	 * @param path
	 * @param width
	 */
	private void drawPath(NavigationPath path, int width,
			boolean isBottomLayerAnimation) {
		if (path == null) {
			return;
		}
		// Guards against a new draw starting while one is in progress; the flag is cleared at the
		// end.
		if (drawing) {
			return;
		}
		drawing = true;
		// 清理路线
		if (!polylines.isEmpty()) {
			// Takes each kept polyline off the map and out of the list, so the new route replaces
			// the old one.
			Iterator<Polyline> it = polylines.iterator();
			while (it.hasNext()) {
				Polyline polyline = it.next();
				if (polyline != null) {
					polyline.remove();
				}
				it.remove();
			}

		}

		int len = path.sectionNum;
		Polyline polyline = null;

		// 起点引导线
		double sx = path.sections[0].xs[0];
		double sy = path.sections[0].ys[0];
		// 起点
		POI fromPoi = routeResult.getFromPOI();
		double fx = fromPoi.getPoint().getLongitude();
		double fy = fromPoi.getPoint().getLatitude();

		// Uses exact comparison, so any difference at all draws a dotted connector from the start
		// POI to the route.
		if (fx != sx || fy != sy) {
			polyline = drawSegment(fx, fy, sx, sy, width);
			if (!isBottomLayerAnimation) {
				polylines.add(polyline);
			}

		}

		int width_extra = DeviceUtil.dipToPixel(
				AppContextHolder.getContext(), 20);
		List<LatLng> pointExtra = new ArrayList<LatLng>();
		// Clears the caches that addSection fills, so points from the previous route are not
		// carried over.
		if (!isNullOrEmpty(points))
			points.clear();
		if (!isNullOrEmpty(textureIndexes))
			textureIndexes.clear();
		for (int i = 0; i < len; i++) {
			NavigationSection section = path.sections[i];
			double[] xs = section.xs;
			double[] ys = section.ys;
			// A section with fewer than two points adds nothing, and no join is computed for it.
			if (xs.length < 2) {
				continue;
			}
			int size = xs.length;
			LatLng[] gapPoint = null;
			// For every section except the last, this compares its end with the next section's
			// start. joinSegment may move that start in the path data, or return one point to
			// append.
			if (i < len - 1) {// 计算点之间的距离， 如果大于最大距离， 就显示额外的路段
				double m_x = xs[size - 1];
				double m_y = ys[size - 1];
				gapPoint = joinSegment(m_x, m_y, path.sections[i + 1].xs,
						path.sections[i + 1].ys, 0);
			}
			addSection(path, i, xs, ys, gapPoint);
		}

		// 绘制
		PolylineOptions lineOptions = new PolylineOptions().addAll(
				points).width(60).setCustomTextureList(loadTextures())
				.setCustomTextureIndex(textureIndexes);
		polyline = map.getMapController().addPolyline(lineOptions);
		if (!isBottomLayerAnimation) {
			polylines.add(polyline);
		}

		if (pointExtra.size() > 0) {

			polyline = drawPointsPolyline(pointExtra, TYPE_CLEAR,
					NaviActionHelper.getLineColor(1), width);
			if (!isBottomLayerAnimation) {
				polylines.add(polyline);
			}
			pointExtra.clear();
		}
		// A second line over the same points with the TYPE_GREEN texture, drawn only when the
		// lines are kept.
		if (!isBottomLayerAnimation) {
			polyline = drawPointsPolyline(points, TYPE_GREEN,
					1608447, width_extra);
			polylines.add(polyline);
		}

		// 清理
		buffer.flush(this);

		// The last entry of sections gives the route's final point, which is joined to the
		// destination by a dotted segment when the two differ.
		double[] lastxs = path.sections[path.sections.length - 1].xs;
		double[] lastys = path.sections[path.sections.length - 1].ys;

		POI toPoi = routeResult.getToPOI();
		double tx = toPoi.getPoint().getLongitude();
		double ty = toPoi.getPoint().getLatitude();
		new GeoPoint(tx, ty);

		if (tx != lastxs[lastxs.length - 1]
				|| lastys[lastys.length - 1] != ty) {
			polyline = drawSegment(lastxs[lastxs.length - 1],
					lastys[lastys.length - 1], tx, ty, width_extra);
			if (!isBottomLayerAnimation) {
				polylines.add(polyline);
			}
		}

		routeResult.setStationCount(1);
		drawing = false;
	}

	/**
	 * 绘制箭头纹理
	 * 
	 * @param section 路段索引
	 * 
	 */
	public void drawArrow(int section) {
		// The old arrow is removed even when the checks below return without drawing a new one.
		if (arrow != null) {
			arrow.remove();
		}

		if (routeResult == null || !routeResult.hasData()) {
			return;
		}

		List<LatLng> trackPoints = NaviUtils.sectionTrackPoints(
				routeResult.getFocusNavigationPath(), section);
		if (trackPoints == null || trackPoints.size() <= 0) {
			return;
		}
		List<LatLng> pointList = new ArrayList<LatLng>();
		// Drops points more than 1 degree from the first point in either axis. With the first
		// point at (30.0, 120.0), a point at (30.2, 121.5) is dropped because the longitude
		// difference is 1.5.
		for (int i = 0; i < trackPoints.size(); i++) {
			if (Math.abs(trackPoints.get(i).longitude
					- trackPoints.get(0).longitude) > 1
					|| Math.abs(trackPoints.get(i).latitude
							- trackPoints.get(0).latitude) > 1) {
				continue;
			}
			pointList.add(trackPoints.get(i));
		}
		NavigateArrowOptions arrowOptions = new NavigateArrowOptions();
		arrowOptions.addAll(pointList).width(20.0F);

		arrow = map.getMapController().addNavigateArrow(arrowOptions);
	}

	/**
	 * 按线路类型对应的纹理绘制整条路线
	 * 
	 * @param path
	 * @param pathType
	 * @param color
	 * @param width
	 */

	private void drawTexturedPath(NavigationPath path, int pathType,
			int color, int width) {
		PolylineOptions lineOptions = new PolylineOptions();

		lineOptions.addAll(path.coords);
		// A type without a texture draws nothing.
		int resId = getTextureRes(context, pathType);
		if (resId != -1) {
			lineOptions.width(width).setCustomTexture(
					BitmapDescriptorFactory.fromResource(resId));
			map.getMapController().addPolyline(lineOptions);
		}

	}

	private POI copyPoiWithIcon(POI poi) {
		// The icon id is set on a clone, so the route's own POI is left unchanged.
		POI newPoi = poi.clone();
		newPoi.setIconId(16);
		return newPoi;
	}

	/**
	 * 绘制途经点
	 * */
	private List<Marker> drawMidMarkers() {
		List<Marker> markerList = new ArrayList<Marker>();

		if (!routeResult.hasMidPos()) {
			return markerList;
		}

		List<POI> poiList = routeResult.getMidPOIs();
		if (poiList != null && poiList.size() > 0) {
			for (POI poi : poiList) {
				POI newPoi = copyPoiWithIcon(poi);
				markerList.add(map.getOverlayManager().addMarker(
						R.drawable.bubble_midd,
						new LatLng(newPoi.getPoint().getLatitude(), newPoi
								.getPoint().getLongitude())));
			}
		}
		return markerList;
	}

	/**
	 * 处理段
	 * 
	 * @param index
	 *            段索引
	 * @param xs
	 *            x坐标
	 * @param ys
	 *            y坐标
	 * @param gap
	 *            段间隙
	 */
	void addSection(NavigationPath path, int index, double[] xs, double[] ys,
			LatLng[] gap) {

		if (path == null) {
			return;
		}
		// Traffic states for each section come from res_hash, keyed by the section index as a
		// decimal string; section 3 looks up "3".
		LocationCodeResult locationCodeResult = path.location_code_result;
		boolean empty = true;
		int sectionsLen = path.sectionNum;
		SegLocationCodeStatus segLocationCodeStatus = null;

		if (locationCodeResult != null && locationCodeResult.res_hash != null
				&& locationCodeResult.res_hash.size() != 0) {

			segLocationCodeStatus = locationCodeResult.res_hash.get(index
					+ "");

			// Counts as empty when there is no entry for this section or the entry has no states.
			// Such a section is then drawn with the default texture throughout.
			empty = segLocationCodeStatus == null || segLocationCodeStatus.state == null
					|| segLocationCodeStatus.state.length == 0;
		} else {
			empty = true;
		}

		if (xs == null || xs.length == 0 || ys == null || ys.length == 0) {
			return;
		}
		// Copies the whole section, 0 to the last index, and appends the gap point if there is
		// one. Four points plus a gap give five values.
		int cou = xs.length - 1;
		xs = sliceCoordinates(xs, 0, cou, gap, true);
		ys = sliceCoordinates(ys, 0, cou, gap, false);
		int len = xs.length;

		// 添加段点，判断是否需要根据路况显示
		if (empty) {
			// 状态为空，不显示路况
			for (int m = 0; m < len; m++) {
				// The route's very first point has nothing before it, so it gets no texture index.
				if (index == 0 && m == 0) {
					points.add(new LatLng(ys[m], xs[m]));
				} else if (index < sectionsLen - 1 && m == len - 1
						&& gap != null) {
					// 段尾的拼接点不单独添加
				} else {
					points.add(new LatLng(ys[m], xs[m]));
					textureIndexes.add(getTextureIndex(context, TYPE_DEFAULT));
				}
			}
			return;
		}
		// 绘制并清空缓冲
		buffer.flush(this);
		int[] states = segLocationCodeStatus.state;
		for (int i = 0, j = states.length; i < j; i++) {
			int state = states[i];
			int from = segLocationCodeStatus.startIndex[i];
			// The last state runs to the end of the sliced arrays, so it also covers the appended
			// gap point.
			int to = i == states.length - 1 ? len - 1
					: segLocationCodeStatus.endIndex[i];
			int width = DeviceUtil.dipToPixel(
					AppContextHolder.getContext(), 20);
			// 截取该状态对应的坐标
			double[] tx = sliceCoordinates(xs, from, to, null, true);
			double[] ty = sliceCoordinates(ys, from, to, null, false);
			int txl = tx.length;
			List<LatLng> point = new ArrayList<LatLng>();

			int lineType_lc;
			// A state with no mapped line type falls back to TYPE_DEFAULT.
			if (NaviActionHelper.hasLineType(state)) {
				lineType_lc = NaviActionHelper.getLineType(state);
			} else {
				lineType_lc = TYPE_DEFAULT;
			}

			for (int m = 0; m < txl; m++) {
				// 段头
				if (index == 0 && i == 0 && m == 0) {
					LatLng p = new LatLng(ty[m], tx[m]);
					point.add(p);
				} else if (i == states.length - 1 && index < sectionsLen - 1
						&& m == txl - 1 && gap != null) {
					// 段尾的拼接点不单独添加
				} else {
					LatLng p = new LatLng(ty[m], tx[m]);
					point.add(p);
					textureIndexes.add(getTextureIndex(context, lineType_lc));
				}

			}

			points.addAll(point);
		}

	}

	/**
	 * 段间连线
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param xs
	 *            下段x坐标数组
	 * @param ys
	 *            下段y坐标数组
	 * @param off
	 *            下段起始索引
	 * @return 需要拼接的点，不需要时为 null
	 */
	LatLng[] joinSegment(double x, double y, double[] xs, double[] ys, int off) {
		if (xs == null || ys == null || xs.length - off < 1
				|| ys.length - off < 1) {
			return null;
		}
		// Compares the previous section's end (x, y) with the next section's point at off.
		double dx = x - xs[off], dy = y - ys[off];
		double halfTolerance = COORD_TOLERANCE / 2;
		// With a half tolerance of 0.0000335, dx 0.00002 and dy 0.00001 count as the same point.
		// dx 0.00005 falls in the snap range, and dx 0.0001 returns a gap point.
		if (Math.abs(dx) < halfTolerance && Math.abs(dy) < halfTolerance) {
			// 重合就不需要额外的段
			return null;
		} else if (Math.abs(dx) < COORD_TOLERANCE
				&& Math.abs(dy) < COORD_TOLERANCE) {
			// 偏移很小则不返回额外段
			xs[off] = x;
			ys[off] = y;
			return null;
		} else {
			// The returned point is the next section's start, which addSection appends to the end
			// of this section.
			LatLng p = new LatLng(ys[off], xs[off]);
			LatLng[] lats = new LatLng[] { p };
			return lats;
		}
	}

	/**
	 * 坐标截取
	 * 
	 * @param coordinates
	 *            坐标
	 * @param from
	 *            起始索引
	 * @param to
	 *            结束索引
	 * @param tail
	 *            尾坐标
	 * @param x
	 *            是否x坐标
	 * @return 截取后的数据
	 */
	private double[] sliceCoordinates(double[] coordinates, int from, int to,
			LatLng[] tail, boolean x) {
		if (coordinates == null || coordinates.length == 0) {
			return null;
		}
		// A range where to equals from minus one is empty and returns null.
		int len = to - from + 1;
		if (len == 0) { // 空区间
			return null;
		}

		if (tail == null) {
			double[] slice = new double[len];
			System.arraycopy(coordinates, from, slice, 0, len);
			return slice;
		} else {
			int tailLength = tail.length;
			double[] slice = new double[len + tailLength];
			System.arraycopy(coordinates, from, slice, 0, len);
			for (int i = 0; i < tailLength; i++) {
				// An element that fails, such as a null tail entry, is logged and its slot stays
				// 0.0.
				try {
					if (x) {
						slice[len + i] = tail[i].longitude;
					} else {
						slice[len + i] = tail[i].latitude;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			return slice;
		}
	}

	// 绘制段
	private Polyline drawSegment(double fx, double fy, double tx, double ty,
			int width) {
		LatLng[] points = new LatLng[2];
		points[0] = new LatLng(fy, fx);
		points[1] = new LatLng(ty, tx);
		// Connector lines always use the dotted texture.
		return drawLine(points, TYPE_DOTTED, width);
	}

	/**
	 * 绘制线路
	 * 
	 * @param xs
	 *            x坐标
	 * @param ys
	 *            y坐标
	 * @param lineType
	 *            线路类型
	 * @param color
	 *            线路颜色
	 * @param width
	 *            线路宽度
	 * @return
	 */

	public Polyline drawPolyline(double[] xs, double[] ys, int lineType,
			int color, int width) {
		LatLng[] points = null;
		if (xs != null && ys != null) {
			// ys must be at least as long as xs; pairs are matched by index.
			int length = xs.length;
			points = new LatLng[length];
			for (int i = 0; i < length; i++) {
				points[i] = new LatLng(ys[i], xs[i]);
			}
			return drawLine(points, lineType, width);
		}
		return null;
	}

	public Polyline drawLine(LatLng[] points, int lineType, int width) {
		PolylineOptions lineOptions = new PolylineOptions();

		lineOptions.add(points);
		int resId = getTextureRes(context, lineType);
		Polyline polyline = null;
		// Returns null when lineType has no texture, for example TYPE_EXTRA.
		if (resId != -1) {
			lineOptions.width(width).setCustomTexture(
					BitmapDescriptorFactory.fromResource(resId));
			polyline = map.getMapController().addPolyline(lineOptions);

		}
		return polyline;
	}

	public Polyline drawPointsPolyline(List<LatLng> points, int lineType,
			int color, int width) {
		int resId = getTextureRes(context, lineType);
		if (resId == -1) {
			// Unlike drawLine, this falls back to the routetexture_no texture, so it always adds a
			// polyline.
			resId = R.drawable.routetexture_no;
		}
		PolylineOptions lineOptions = new PolylineOptions();
		lineOptions.addAll(points);
		lineOptions.width(width).setCustomTexture(
					BitmapDescriptorFactory.fromResource(resId));
		return map.getMapController().addPolyline(lineOptions);
	}

	private List<BitmapDescriptor> loadTextures() {
		List<BitmapDescriptor> customTextureList = new ArrayList<BitmapDescriptor>();
		// The order of this array sets the indices returned by getTextureIndex. Reordering it
		// without changing that switch would give routes the wrong textures.
		int[] types = { 3003, 3010, 3032, 2000,
				2001, 2003, 2007,
				2004, 2005, 2006 };
		for (int type : types) {
			int resId = getTextureRes(context, type);
			if (resId != -1) {
				customTextureList.add(BitmapDescriptorFactory
						.fromResource(resId));
			}
		}
		return customTextureList;
	}

	private boolean isNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 获取与线路对应的纹理处理
	 * 
	 * @param context
	 * @param lineType
	 * @return
	 */
	public int getTextureRes(Context context, int lineType) {
		int res;
		// 2001 and 2005 share the same green texture, and unknown codes return -1.
		switch (lineType) {
			case 3003: {
				res = R.drawable.map_aolr;
				break;
			}
			case 2000: {
				res = R.drawable.routetexture_walk;
				break;
			}
			case 2001: {
				res = R.drawable.routetexture_green;

				break;
			}
			case 2007: {
				res = R.drawable.routetexture_grayred;

				break;
			}
			case 2003: {
				res = R.drawable.routetexture_bad;
				break;
			}
			case 2004: {
				res = R.drawable.routetexture_slow;
				break;
			}
			case 2005: {
				res = R.drawable.routetexture_green;
				break;
			}
			case 2006: {
				res = R.drawable.routetexture_no;
				break;
			}
			case 3032: {
				res = R.drawable.bubble_point_red_big;
				break;
			}
			case 3010: {
				res = R.drawable.map_link_dott;
				break;
			}
			default:
				res = -1;
				break;
		}
		return res;
	}

	public int getTextureIndex(Context context, int lineType) {
		int res;
		// Each result is that code's position in the loadTextures array; 2007 is seventh there, so
		// it returns 6.
		switch (lineType) {
			case 3003: {
				res = 0;
				break;
			}
			case 3010: {
				res = 1;
				break;
			}
			case 3032: {
				res = 2;
				break;
			}
			case 2000: {
				res = 3;
				break;
			}
			case 2001: {

				res = 4;
				break;
			}
			case 2007: {

				res = 6;
				break;
			}
			case 2003: {
				res = 5;
				break;
			}
			case 2004: {
				res = 7;
				break;
			}
			case 2005: {
				res = 8;
				break;
			}
			case 2006: {
				res = 9;
				break;
			}
			default:
				res = -1;
				break;
		}
		return res;
	}

	/**
	 * 路线缓存器
	 */
	public static class RouteBuffer {
		/**
		 * 坐标集
		 */
		ArrayList<double[][]> segments = new ArrayList<double[][]>();

		/**
		 * 总点数
		 */
		int pointCount = 0;

		/**
		 * Zero draws the buffered points with TYPE_DEFAULT; any other value is passed to
		 * NaviActionHelper.getLineType.
		 */
		int textureType = 0;

		/**
		 * Joins the buffered x and y arrays in insertion order into one polyline, then empties the
		 * buffer.
		 */
		public void flush(RouteDrawer drawer) {
			if (this.pointCount == 0)
				return;
			double[] x = new double[this.pointCount];
			double[] y = new double[this.pointCount];

			int j = this.segments.size();
			int index = 0;
			for (int i = 0; i < j; i++) {
				double[] xt = this.segments.get(i)[0];
				double[] yt = this.segments.get(i)[1];
				int s = xt.length;
				System.arraycopy(xt, 0, x, index, s);
				System.arraycopy(yt, 0, y, index, s);
				index += s;
			}
			int width = DeviceUtil.dipToPixel(
					AppContextHolder.getContext(), 20);

			// The buffer is reset before drawing, so the same points are not drawn again on the
			// next flush.
			this.pointCount = 0;
			this.segments.clear();
			if (this.textureType == 0) {
				drawer.drawPolyline(x, y, RouteDrawer.TYPE_DEFAULT,
						NaviActionHelper.getLineColor(this.textureType), width);
			} else {
				drawer.drawPolyline(x, y,
						NaviActionHelper.getLineType(this.textureType),
						NaviActionHelper.getLineColor(this.textureType), width);
			}

		}
	}

}
