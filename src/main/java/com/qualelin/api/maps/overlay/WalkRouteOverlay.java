/*
 * Draws one walking route on the map as polylines and markers. addToMap goes through the path's
 * steps in order. For each step it draws the step's own polyline and a marker at its first point,
 * links the route start to the first step, bridges any gap between one step's last point and the
 * next step's first point, and links the last step's end to the route end. Start and end markers
 * are added after the loop. The map, the start and end fields and the colour, width and icon
 * getters come from BaseRouteOverlay.
 */
package com.qualelin.api.maps.overlay;

import android.content.Context;

import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.WalkPath;
import com.qualelin.api.services.route.WalkStep;

import java.util.List;

public class WalkRouteOverlay extends BaseRouteOverlay {

	private WalkPath walkPath;

	public WalkRouteOverlay(Context context, MapController mapController,
			WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
		super(context);
		// map, startPoint and endPoint are inherited fields; start and end are converted once here
		// and reused by addToMap for the opening and closing lines.
		this.map = mapController;
		this.walkPath = walkPath;
		startPoint = PointConverter.toLatLng(start);
		endPoint = PointConverter.toLatLng(end);
	}

	/**
	 * 添加步行路线到地图。 <br>
	 * 如需自定义节点样式,可以继承此类,复写
	 * {@link BaseRouteOverlay#getWalkBitmapDescriptor() }，
	 * 如需要做比较复杂的自定义，可以复写此方法。
	 * */
	public void addToMap() {
		try {
			List<WalkStep> walkPaths = walkPath.getSteps();
			// With an empty step list the loop body never runs, so only the start and end markers
			// are drawn, with no line between them.
			for (int i = 0; i < walkPaths.size(); i++) {
				WalkStep walkStep = walkPaths.get(i);
				// A step with an empty polyline throws here, and the catch below stops drawing;
				// steps already added stay on the map and the start and end markers are skipped.
				LatLng stepPosition = PointConverter.toLatLng(walkStep
						.getPolyline().get(0));
				if (i == 0) {
					addLine(startPoint, stepPosition);
				}

				// Every step but the last gets a connector to the next one, and the last step
				// instead gets the line to endPoint. Example: with 3 steps, i = 0 and i = 1 draw
				// connectors and i = 2 draws the closing line.
				if (i < walkPaths.size() - 1) {
					WalkStep nextWalkStep = walkPaths.get(i + 1);
					drawStepConnector(walkStep, nextWalkStep);
				} else {
					LatLonPoint lastPoint = getLastPoint(walkStep);
					addLine(PointConverter.toLatLng(lastPoint), endPoint);

				}
				drawStepMarker(walkStep, stepPosition);
				drawStepPolyline(walkStep);
			}
			addStartAndEndMarker();

		} catch (Throwable e) {
			e.printStackTrace();

		}
	}

	private void drawStepConnector(WalkStep walkStep, WalkStep nextWalkStep) {
		LatLonPoint lastPoint = getLastPoint(walkStep);
		LatLonPoint nextfirstPoint = getFirstPoint(nextWalkStep);
		// Equal points mean the steps already touch, so no zero-length segment is added.
		if (!lastPoint.equals(nextfirstPoint)) {
			drawSegment(lastPoint, nextfirstPoint);
		}
	}

	private LatLonPoint getLastPoint(WalkStep walkStep) {
		int size = walkStep.getPolyline().size();
		// size - 1 is -1 for an empty polyline, so get throws and addToMap's catch ends the
		// drawing.
		LatLonPoint lastPoint = walkStep.getPolyline().get(size - 1);
		return lastPoint;
	}

	private LatLonPoint getFirstPoint(WalkStep walkStep) {
		LatLonPoint lastPoint = walkStep.getPolyline().get(0);
		return lastPoint;
	}

	private void drawSegment(LatLonPoint start, LatLonPoint end) {
		addLine(PointConverter.toLatLng(start), PointConverter.toLatLng(end));
	}

	private void addLine(LatLng start, LatLng end) {
		addPolyLine(new PolylineOptions().add(start, end).color(getWalkColor())
				.width(getRouteWidth()));
	}

	private void drawStepPolyline(WalkStep walkStep) {
		PolylineOptions polylineOptions = new PolylineOptions()
				.addAll(PointConverter.toLatLngList(walkStep.getPolyline()))
				.color(getWalkColor()).width(getRouteWidth());
		addPolyLine(polylineOptions);
	}

	private void drawStepMarker(WalkStep walkStep, LatLng stepPosition) {
		StringBuffer buffer = new StringBuffer();
		String instruction = walkStep.getInstruction();
		String road = walkStep.getRoad();
		// The title puts the instruction and the road on two labeled lines, and the snippet
		// repeats the instruction alone.
		buffer.append("方向:").append(instruction).append("\n").append("道路:")
				.append(road);
		// anchor(0.5f, 0.5f) centers the icon on the step's first point; visibility follows the
		// inherited nodeIconVisible flag.
		addStationMarker(new MarkerOptions().position(stepPosition)
				.title(buffer.toString()).snippet(walkStep.getInstruction())
				.visible(nodeIconVisible).anchor(0.5f, 0.5f)
				.icon(getWalkBitmapDescriptor()));
	}


}
