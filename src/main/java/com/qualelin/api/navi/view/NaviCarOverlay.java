/*
 * Keeps a navigation car marker, a hidden target marker that holds the true position and heading,
 * a center marker and an optional straight line to the destination on a map. showOverlays creates
 * the markers on its first call and passes each new fix to startRotation, which splits the move
 * and the turn into stepCount equal steps. A Timer thread then calls tickAnimation every 100 ms to
 * apply one step. In follow mode each tick moves the camera to the interpolated point and pins the
 * car at the view's anchor pixel; otherwise the car is placed at that point on the map.
 */
package com.qualelin.api.navi.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.qualelin.api.maps.CameraUpdate;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.navi.QualelinNaviView;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;
import com.qualelin.tbt.device.ResourceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NaviCarOverlay {

	/**
	 * followMode moves the camera with the car on each tick; with rotateMode the camera bearing
	 * stays 0 and the car icon is turned by 360 - bearing instead.
	 */
	boolean followMode = true;
	public boolean rotateMode = false;
	public boolean showRoute = false;
	private View mapView;
	private QualelinNaviView naviView;
	/**
	 * Start of the current interpolation; tick n places the car at originPoint plus n times deltaX
	 * and deltaY.
	 */
	IPoint originPoint = null;
	float startAngle = 0;
	boolean animating = false;
	IPoint carGeoPoint = null;
	/**
	 * Ticks per fix; at 100 ms per tick, one move takes about one second.
	 */
	int stepCount = 10;
	/**
	 * Current interpolated heading in degrees, written by tickAnimation and read by
	 * updateFollowMode and recenter.
	 */
	float bearing = 0;
	/**
	 * 0xffffffff equals -1 as an int, which drawRouteLine treats as no line, so no route line is
	 * drawn until setLineColor sets another color.
	 */
	int lineColor = 0xffffffff;
	private BitmapDescriptor carIconNormal = null;
	private BitmapDescriptor carIconAlt = null;
	private BitmapDescriptor centerIcon = null;
	private Marker carMarker;
	private Marker targetMarker;
	private Marker centerMarker;
	private MapController mapController = null;
	private boolean autoCenter = true;
	private boolean altIconMode = false;
	private LatLng destination = null;
	private Polyline routeLine = null;
	private List<LatLng> routePoints = new ArrayList<LatLng>();

	public NaviCarOverlay(View map_view, QualelinNaviView navi_view,
			boolean alt_icon) {
		altIconMode = alt_icon;
		Bitmap bitmap = null;
		int idNormal = 2130968624;
		int idAlt= 2130968626;
		if(altIconMode){
			idNormal = 2130968625;
			idAlt= 2130968627;
		}
		bitmap = BitmapFactory
				.decodeResource(ResourceProvider.getResources(), idNormal);
		carIconNormal = BitmapDescriptorFactory
				.fromBitmap(bitmap);
		bitmap = BitmapFactory
				.decodeResource(ResourceProvider.getResources(), idAlt);
		carIconAlt = BitmapDescriptorFactory.fromBitmap(bitmap);
		
		bitmap = BitmapFactory
				.decodeResource(ResourceProvider.getResources(), 2130968786);
		centerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
		
		mapView = map_view;
		naviView = navi_view;
	}

	/**
	 * The flags are stored even before the markers exist, so later ticks pick them up; once the
	 * markers exist the mode is applied at once.
	 */
	public void updateFollowMode(boolean follow, boolean rotate, boolean showRoute1) {
		followMode = follow;
		rotateMode = rotate;
		showRoute = showRoute1;
		if (carMarker == null || mapController == null || centerMarker == null
				|| targetMarker == null)
			return;
		if (followMode) {
			LatLng cen = null;			
			float fBearing = bearing;
			float rotation = 0;
			// In rotate mode the map stays north-up and the icon turns instead, e.g. bearing 90
			// gives an icon rotation of 270.
			if (rotate){
				rotation = 360 - bearing;
				fBearing = 0;
			}
			cen = targetMarker.getPosition();
			int newWidth = mapView.getWidth();
			int newHeight = mapView.getHeight();
			// Snaps the camera to the target marker's true position at zoom 18, then pins the car
			// to the anchor pixel.
			CameraPosition oldCameraPosition = new CameraPosition.Builder()
					.target(cen).bearing(fBearing).tilt(naviView.getCurrentTilt())
					.zoom(18).build();

			mapController.moveCamera(CameraUpdateFactory
					.newCameraPosition(oldCameraPosition));
			int x = (int) (newWidth * naviView.getAnchorX());
			int y = (int) (newHeight * naviView.getAnchorY());
			
			carMarker.setPositionByPixels(x, y);
			carMarker.setRotateAngle(rotation);
			carMarker.setFlat(false);

			if (autoCenter) {
				if(!altIconMode)
					centerMarker.setVisible(true);
							
				if (showRoute){
					
					targetMarker.setVisible(true);
				}
			} else {
				centerMarker.setVisible(false);
				targetMarker.setVisible(true);
			}
		} else {
			carMarker.setFlat(true);
			centerMarker.setVisible(false);
			if (showRoute)
				targetMarker.setVisible(false);

			// Out of follow mode the car takes the target marker's map position and heading,
			// because the target marker tracks the true state.
			carMarker.setGeoPoint(targetMarker.getGeoPoint());
			carMarker.setRotateAngle(targetMarker.getRotateAngle());
		}
	}

	public void clearOverlays() {
		if (carMarker != null)
			carMarker.remove();
		if (centerMarker != null)
			centerMarker.remove();
		if (targetMarker != null)
			targetMarker.remove();
		if (routeLine != null)
			routeLine.remove();
		routeLine = null;
		carMarker = null;
		centerMarker = null;
		targetMarker = null;
	}

	/**
	 * Static, so a zoom request made through one instance is applied by any instance's tick.
	 */
	private static float zoomInStep = 0;
	private static float zoomOutStep = 0;
	private static int zoomScale = 0;
	int deltaX, deltaY;
	float angleStep;
	int stepIndex;

	/**
	 * Called with each new position; the first call also stores the controller and starts the
	 * timer.
	 */
	public void showOverlays(MapController map_controller, LatLng coord,
			float bearing) {
		if (map_controller == null || coord == null || carIconNormal == null)
			return;
		mapController = map_controller;
		// The target marker is added hidden; its angle is what the next startRotation reads back
		// as the starting heading.
		if (targetMarker == null) {
			targetMarker = mapController.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f).setFlat(true).position(coord));
			targetMarker.setRotateAngle(bearing);
			targetMarker.setVisible(false);
		}
		if (carMarker == null) {
			carMarker = mapController.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f).setFlat(true).icon(carIconNormal)
			.position(coord));
		}

		if (centerMarker == null) {
			centerMarker = mapController.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f).setFlat(true).icon(centerIcon)
					.position(coord));
			
			if (altIconMode || !autoCenter){
				centerMarker.setVisible(false);
			}else{
				centerMarker.setVisible(true);
			}
			
			int newWidth = mapView.getWidth();
			int newHeight = mapView.getHeight();

			int x = (int) (newWidth * naviView.getAnchorX());
			int y = (int) (newHeight * naviView.getAnchorY());
			centerMarker.setPositionByPixels(x, y);
		}

		carMarker.setVisible(true);
		IPoint target = new IPoint();
		MapProjection.lonlat2Geo(coord.longitude, coord.latitude, target);
		startRotation(target, bearing);
		startTimer();
	}

	public void switchCarIcon(boolean navi_mode) {
		if(carMarker != null){
			if(navi_mode)
				carMarker.setIcon(carIconNormal);
			else
				carMarker.setIcon(carIconAlt);
		}
	}

	/**
	 * Draws a red arc from the top of a bitmap 30 px smaller than the center icon, sweeping by
	 * end-point angle minus car heading (positive is clockwise), and uses it as the target
	 * marker's icon. showOverlays must have created targetMarker first.
	 */
	public void drawDirectionArc(NaviDirectionInfo info) {
		if (info.m_EndPntAngle == info.m_CarDir)
			return;
		int width = centerIcon.getWidth()-30;
		int height = centerIcon.getHeight()-30;
		Bitmap clonedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		RectF rectf = new RectF(15, 20, width - 15, height - 15);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE); //set style for no fill
		Canvas canvas = new Canvas(clonedBitmap);
		canvas.drawArc(rectf, -90, info.m_EndPntAngle-info.m_CarDir, false, paint);
		BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(clonedBitmap);
		targetMarker.setIcon(bmd);
		if(followMode)
			targetMarker.setVisible(true);
	}

	public void setDestination(LatLng dest) {
		destination = dest;
	}

	/**
	 * After this, carIconNormal is null, so showOverlays returns at once from then on.
	 */
	public void destroy() {
		if (carMarker != null)
			carMarker.remove();
		if (targetMarker != null)
			targetMarker.remove();
		if (centerMarker != null)
			centerMarker.remove();
		if (routeLine != null)
			routeLine.remove();
		routeLine = null;
		carIconNormal = null;
		if(timer!=null)
			timer.cancel();
	}

	// Prepares a move/turn from the current position to the target, split into stepCount ticks
	private synchronized void startRotation(IPoint target, float new_angle) {
		// Synchronized with tickAnimation, so a tick never sees a half-written plan.
		if (carMarker == null)
			return;

		boolean enable = false;
		// The target marker holds the last interpolated point; if it is null or has a zero
		// coordinate, the origin is the target itself and the car does not move.
		carGeoPoint = targetMarker.getGeoPoint();
		if (carGeoPoint == null || carGeoPoint.x == 0 || carGeoPoint.y == 0)
			carGeoPoint = target;
		stepIndex = 0;
		originPoint = carGeoPoint;
		// Integer division drops the remainder: a distance of 1005 units gives deltaX 100, so the
		// tenth step lands at 1000.
		deltaX = (target.x - originPoint.x) / stepCount;
		deltaY = (target.y - originPoint.y) / stepCount;
		// The target marker stores 360 - bearing, so 360 - startAngle recovers the heading; if the
		// stored angle already equals new_angle, the turn is set to zero.
		startAngle = targetMarker.getRotateAngle();
		if (startAngle == new_angle) {
			enable = true;
		} else {
			startAngle = 360 - startAngle;
		}
		float total = new_angle - startAngle;
		if (enable)
			total = 0;
		// Takes the shorter way round: from 350 to 10 the raw difference -340 becomes 20, so
		// angleStep is 2 and the tenth tick gives (350 + 20) % 360 = 10.
		if (total > 180)
			total = total - 360;
		else if (total < -180)
			total = 360 + total;
		angleStep = total / stepCount;
		animating = true;
	}

	Timer timer;

	/**
	 * Only the first call creates the Timer; its task runs on the Timer's own thread, not the UI
	 * thread.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					tickAnimation();
				}
			}, 0, 100);
		}
	}

	/**
	 * Each call applies one step until stepIndex reaches stepCount; later ticks only keep
	 * incrementing stepIndex until startRotation resets it. Exceptions are caught so none leaves
	 * run and stops the Timer.
	 */
	private synchronized void tickAnimation() {
		if (!animating)
			return;
		if (carMarker == null)
			return;
		if (mapController == null)
			return;
		try {
			IPoint lastPoint = carMarker.getGeoPoint();
			if (stepIndex++ < stepCount) {
				int newX = originPoint.x + deltaX * stepIndex;
				int newY = originPoint.y + deltaY * stepIndex;
				bearing = startAngle + angleStep * stepIndex;
				bearing = bearing % 360;
				if (newX != 0 || newY != 0) {
					lastPoint = new IPoint(newX, newY);
				}
				if (followMode) {
					float fBearing = bearing;
					float rotation = 0;
					if (rotateMode) {
						rotation = 360 - bearing;
						fBearing = 0;
					}

					float baseZoom = mapController.getCameraPosition().zoom;
					// Once the map's scale per pixel equals the requested zoomScale, any pending
					// zoom steps are dropped.
					if(zoomScale!=0)
					{
						int scale = (int)mapController.getScalePerPixel();
						if(scale == zoomScale){
							zoomOutStep = 0;
							zoomInStep = 0;						
						}					
					}
					// Zoom changes by 0.05 per tick while a step remains, so an in-step of 1.0
					// takes about 20 ticks.
					if (zoomOutStep > 0)
					{
						baseZoom -= 0.05f;
						zoomOutStep -= 0.05f;
					}
					else
						zoomOutStep = 0;
					if (zoomInStep > 0)
					{
						baseZoom += 0.05f;
						zoomInStep -= 0.05f;
					}
					else
						zoomInStep = 0;
					if (zoomOutStep != 0 || zoomInStep != 0)
						mapController.moveCamera(CameraUpdateFactory
							.zoomTo(baseZoom));	
					// Centers the camera on the interpolated point, so in follow mode the map
					// moves under a car that stays at the anchor pixel.
					mapController.moveCamera(CameraUpdateFactory
							.changeBearingGeoCenter(fBearing, lastPoint));					
					int x = (int) (mapView.getWidth() * naviView.getAnchorX());
					int y = (int) (mapView.getHeight() * naviView.getAnchorY());
					
					carMarker.setPositionByPixels(x, y);
					carMarker.setRotateAngle(rotation);
					carMarker.setFlat(false);
					if (centerMarker != null) {
						centerMarker.setPositionByPixels(x, y);
						if (autoCenter) {
							if(!altIconMode)
								centerMarker.setVisible(true);
							if (showRoute)
								targetMarker.setVisible(true);
						} else {
							centerMarker.setVisible(false);
							targetMarker.setVisible(false);
						}
					}
				} else {
					carMarker.setGeoPoint(lastPoint);
					carMarker.setFlat(true);
					carMarker.setRotateAngle(360 - bearing);
					if (centerMarker != null) {
						centerMarker.setVisible(false);
						if (showRoute)
							targetMarker.setVisible(false);
					}
				}
				// The target marker always gets the interpolated point and 360 - bearing, which
				// startRotation reads back on the next fix.
				if (targetMarker != null)
					targetMarker.setGeoPoint(lastPoint);
				if (targetMarker != null)
					targetMarker.setRotateAngle(360 - bearing);
				drawRouteLine(lastPoint);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a straight two-point line from the given point to the destination and reuses routeLine
	 * once it exists; a null destination removes the line.
	 */
	void drawRouteLine(IPoint geo) {
		try {
			if (lineColor == -1)
				return;
			if (destination != null) {
				DPoint dp = new DPoint();
				// geo2LonLat puts longitude in x and latitude in y, hence the order in the LatLng.
				MapProjection.geo2LonLat(geo.x, geo.y, dp);
				LatLng current = new LatLng(dp.y, dp.x, false);
				routePoints.clear();
				routePoints.add(current);
				routePoints.add(destination);
				if (routeLine == null) {
					routeLine = mapController.addPolyline(new PolylineOptions()
							.add(current).add(destination).color(lineColor)
							.width(5));
				} else {
					routeLine.setPoints(routePoints);
				}
			} else {
				if (routeLine != null)
					routeLine.remove();
				routeLine = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void removeRouteLine() {
		if (routeLine != null)
			routeLine.remove();
		routeLine = null;
	}

	/**
	 * -1 turns the line off: any existing line is removed here, and drawRouteLine returns early
	 * until another color is set.
	 */
	public void setLineColor(int color) {
		if (color == -1) {
			if (routeLine != null) {
				routeLine.remove();
			}
			routeLine = null;
		}
		lineColor = color;
	}

	/**
	 * Reapplies the last bearing and the target position to the camera without waiting for a tick.
	 * The center marker is shown only in follow mode, with auto centering on and the normal icon
	 * set in use.
	 */
	public void recenter() {
		if (carMarker == null)
			return;
		int newWidth = mapView.getWidth();
		int newHeight = mapView.getHeight();

		int x = (int) (newWidth * naviView.getAnchorX());
		int y = (int) (newHeight * naviView.getAnchorY());

		if (followMode) {
			LatLng cen = null;
			cen = targetMarker.getPosition();
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.changeBearing(bearing);
			mapController.moveCamera(cameraUpdate);
			cameraUpdate = CameraUpdateFactory.changeLatLng(cen);
			mapController.moveCamera(cameraUpdate);
			carMarker.setPositionByPixels(x, y);
		}
		if (centerMarker != null) {
			centerMarker.setPositionByPixels(x, y);

			if (altIconMode || !autoCenter ||!followMode)
				centerMarker.setVisible(false);
			else 
				centerMarker.setVisible(true);
		}
	}

	/**
	 * Starts a gradual zoom-in of inStep levels and cancels any zoom-out; ticks stop early once
	 * the scale per pixel equals scale.
	 */
	public void setZoomInStep(float inStep, int scale) {		
		zoomInStep = inStep;
		zoomOutStep = 0;
		zoomScale = scale;
	}

	public void setZoomOutStep(float outStep, int scale) {		
		zoomOutStep = outStep;
		zoomInStep = 0;
		zoomScale = scale;
	}

}
