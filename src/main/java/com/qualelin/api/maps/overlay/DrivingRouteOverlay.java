/*
 * Draws a planned driving route on a MapController as one polyline plus through-point markers.
 * addToMap builds fresh PolylineOptions and chains the start point, every step's points in order
 * and the end point, then adds the base class's start and end markers and this class's
 * through-point markers before drawing the line. The through-point markers are kept in a list so
 * that visibility changes and removeFromMap can reach them later. Custom icons come from resource
 * ids set before addToMap: one for the end point and one array indexed by through-point position.
 */
package com.qualelin.api.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelin.api.mapcore.MapConfig;
import com.qualelin.api.mapcore.util.ResourcesUtil;
import com.qualelin.api.mapcore.util.AppUtil2;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.DrivePath;
import com.qualelin.api.services.route.DriveStep;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示驾车路线线路图的类。
 * <p>
 * 使用地图 {@link MapController MapController} 调用
 * {@link DrivingRouteOverlay#addToMap() addToMap()}
 * 方法将驾车路线绘制到地图上。
 * </p>
 * 
 */
public class DrivingRouteOverlay extends BaseRouteOverlay {
	private List<LatLonPoint> throughPoints;
	private DrivePath drivePath;
	/**
	 * Holds only the through-point markers created by this class, not the start and end markers.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	// 是否显示途经点的图标
	private boolean throughPointIconVisible = true;
	/**
	 * Rebuilt by initPolyline on every addToMap call, and only read while the route is being
	 * assembled.
	 */
	private PolylineOptions polylineOptions;
	private Context context;
	
	/**
	 * Zero, the default, means no custom end icon, so getEndBitmapDescriptor falls back to the
	 * base icon.
	 */
	private int endResId;
	/**
	 * Indexed by each through point's position in throughPoints, so a non-empty array needs an
	 * entry for every such index.
	 */
	private int[] throughPosResIds;

	/**
	 * 通过此构造函数创建驾车路线图层。
	 * 
	 * @param context
	 *            当前activity。
	 * @param amap
	 *            地图对应的MapController。
	 * @param drivePath
	 *            驾车路线规划方案。
	 * @param startPoint
	 *            路线规划的起点。
	 * @param endPoint
	 *            路线规划的终点。
	 * @param throughPointList
	 *            　路线规划的途经点。
	 */
	public DrivingRouteOverlay(Context context, MapController amap,
			DrivePath drivePath, LatLonPoint startPoint, LatLonPoint endPoint,
			List<LatLonPoint> throughPointList) {
		super(context);
		this.map = amap;
		this.drivePath = drivePath;
		this.startPoint = PointConverter.toLatLng(startPoint);
		this.endPoint = PointConverter.toLatLng(endPoint);
		this.throughPoints = throughPointList;
		this.context = context;

	}

	/**
	 * 通过此构造函数创建驾车路线图层。
	 * 
	 * @param context
	 *            当前activity。
	 * @param amap
	 *            地图对应的MapController。
	 * @param drivePath
	 *            驾车路线规划方案。
	 * @param startPoint
	 *            路线规划的起点。
	 * @param endPoint
	 *            路线规划的终点。
	 */
	public DrivingRouteOverlay(Context context, MapController amap,
			DrivePath drivePath, LatLonPoint startPoint, LatLonPoint endPoint) {
		this(context, amap, drivePath, startPoint, endPoint, null);
		this.context = context;
	}

	/**
	 * 添加驾车路线添加到地图中。
	 */
	public void addToMap() {
		// Fresh options on each call stop a second addToMap from appending to the points of an
		// earlier route.
		initPolyline();
		try {
			List<DriveStep> drivePaths = drivePath.getSteps();
			int size = drivePaths.size();
			for (int i = 0; i < size; i++) {
				DriveStep drivePath = drivePaths.get(i);
				LatLng latLng = PointConverter.toLatLng(getFirstPoint(drivePath));
				// Only the first step is joined to startPoint. Only the last step is joined to
				// endPoint. With two steps A and B the points run start, A's points, B's points,
				// end; with one step both joins apply.
				if (i == 0) {
					addLine(startPoint, latLng);
				}
				addStepPolyline(drivePath);
				if (i == size - 1) {
					addLinkLine(getLastPoint(drivePath), endPoint);
				}
			}
			// Markers are added before the line is drawn, so an exception here also leaves the
			// polyline undrawn.
			addStartAndEndMarker();
			addThroughPointMarkers();
			drawPolyline();
		} catch (Throwable e) {
			// Any failure, such as a step with an empty polyline, stops the rest of the drawing;
			// the stack trace is printed and nothing is rethrown.
			e.printStackTrace();
		}
	}

	private void initPolyline() {
		polylineOptions = null;
		polylineOptions = new PolylineOptions();
		polylineOptions.color(getDriveColor()).width(getRouteWidth());
	}

	private void drawPolyline() {
		addPolyLine(polylineOptions);
	}

	private LatLonPoint getFirstPoint(DriveStep driveStep) {
		// Needs a non-empty step polyline. An empty one throws, and addToMap catches the
		// exception.
		return driveStep.getPolyline().get(0);
	}

	private LatLonPoint getLastPoint(DriveStep driveStep) {
		return driveStep.getPolyline().get(driveStep.getPolyline().size() - 1);
	}

	private void addLinkLine(LatLonPoint latlng, LatLng secondLatLng) {
		LatLng latLng = PointConverter.toLatLng(latlng);
		addLine(latLng, secondLatLng);
	}

	private void addLine(LatLng firstLatLng, LatLng secondLatLng) {
		polylineOptions.add(firstLatLng, secondLatLng);
	}

	private void addStepPolyline(DriveStep driveStep) {
		polylineOptions.addAll(PointConverter.toLatLngList(driveStep.getPolyline()));
	}

	private void addThroughPointMarkers() {
		if (throughPoints != null && throughPoints.size() > 0) {
			for (int i = 0; i < throughPoints.size(); i++) {
				LatLonPoint point = throughPoints.get(i);
				// Null entries are skipped, but i still advances, so the icon at
				// throughPosResIds[i] stays matched to the point's original position.
				if (point != null) {
					MarkerOptions options = new MarkerOptions()
							.position(new LatLng(point.getLatitude(), point.getLongitude()))
							.visible(throughPointIconVisible)
							.title("途经点");
					if (throughPosResIds != null && throughPosResIds.length > 0) {
						options.icon(BitmapDescriptorFactory.fromResource(throughPosResIds[i]));
					} else {
						// Without custom ids, every through point gets the asset icon; this is
						// null if the asset cannot be loaded.
						options.icon(loadEndIcon());
					}
					Marker marker = map.addMarker(options);
					markers.add(marker);
				}
			}
		}
	}

	@Override
	protected LatLngBounds getLatLngBounds() {
		LatLngBounds.Builder b = LatLngBounds.builder();
		// Bounds cover the start point, the end point and the through points only, not the
		// intermediate step points.
		b.include(new LatLng(startPoint.latitude, startPoint.longitude));
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));
		if (throughPoints != null && throughPoints.size() > 0) {
			for (LatLonPoint point : throughPoints) {
				if (point != null) {
					b.include(new LatLng(point.getLatitude(), point.getLongitude()));
				}
			}
		}
		return b.build();
	}

	/**
	 * 设置驾车路线途经点图标的显示和隐藏。
	 * 
	 * @param visible
	 *          设置为“false”，途经点图标隐藏；设置为“true”，途经点图标显示。默认为显示。
	 */
	public void setThroughPointIconVisibility(boolean visible) {
		try {
			// The stored flag applies to markers created later by addThroughPointMarkers, and the
			// loop updates the ones that already exist.
			this.throughPointIconVisible = visible;
			if (this.markers != null && this.markers.size() > 0) {
				for (int i = 0; i < this.markers.size(); i++) {
					Marker marker = markers.get(i);
					marker.setVisible(this.throughPointIconVisible);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 途经点的默认图标，取自资源中的终点图片
	private BitmapDescriptor loadEndIcon() {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		BitmapDescriptor bitmapDescriptor = null;
		try {
			// Any read or decode failure is caught below, so the method returns null instead of
			// throwing.
			inputStream = ResourcesUtil.getAssets(context).open("route_end.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			// The icon is scaled by MapConfig.densityScale before it becomes a descriptor.
			bitmap = AppUtil2.zoomBitmap(bitmap, MapConfig.densityScale);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		return bitmapDescriptor;
	}
	
	@Override
	public void removeFromMap() {
		try {
			// The list is cleared after removal so that a later addToMap starts with no stale
			// markers.
			super.removeFromMap();

			if (markers != null && markers.size() > 0) {
				for (int i = 0; i < markers.size(); i++) {
					Marker marker = markers.get(i);
					marker.remove();
				}
				markers.clear();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int getEndResId() {
		return endResId;
	}

	public void setEndResId(int endResId) {
		this.endResId = endResId;
	}
	
	public int[] getThroughPosResIds() {
		return throughPosResIds;
	}

	public void setThroughPosResIds(int[] throughPosResIds) {
		this.throughPosResIds = throughPosResIds;
	}
	
	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		// Only a positive resource id overrides the base class's end icon.
		if (endResId > 0) {
			return BitmapDescriptorFactory.fromResource(endResId);
		}
		return super.getEndBitmapDescriptor();
	}
}
