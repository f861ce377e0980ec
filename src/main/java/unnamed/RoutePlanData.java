/*
 * Mutable holder for one route request: start and end coordinates, origin, destination and
 * candidate POIs, plus mode and type numbers. The POI fields start as null, as do startPoint and
 * endPoint by Java default.
 */
package unnamed;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.model.POI;

import java.util.List;

public class RoutePlanData {
	private GeoPoint startPoint;
	private GeoPoint endPoint;
	private POI originPoi = null;
	private POI destinationPoi = null;
	private POI selectedPoi = null;
	private List<POI> candidatePois = null;
	private List<POI> poiList = null;
	/**
	 * Stored as given; the setters check no range.
	 */
	private int routeMode;
	private int routeType;
	private int lastFlag = 0;
	private long timestamp = 0;
	private POI viaPoi = null;

	public void setRouteMode(int mode) {
		this.routeMode = mode;
	}

	public void setRouteType(int type) {
		this.routeType = type;
	}

	/**
	 * 获取起点POI
	 * @return 起点POI
	 */
	public POI getOriginPoi() {
		return originPoi;
	}

	/**
	 * 设置起点POI
	 * @param originPoi 起点POI
	 */
	public void setOriginPoi(POI originPoi) {
		this.originPoi = originPoi;
	}

	public GeoPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}

	public GeoPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * 获取终点
	 * @return 终点POI
	 */
	public POI getDestinationPoi() {
		return destinationPoi;
	}

	/**
	 * 设置终点
	 * @param destinationPoi 终点
	 */
	public void setDestinationPoi(POI destinationPoi) {
		this.destinationPoi = destinationPoi;
	}

	public List<POI> getCandidatePois() {
		return candidatePois;
	}

	/**
	 * The list reference itself is stored, so later changes by the caller show through
	 * getCandidatePois.
	 */
	public void setCandidatePois(List<POI> candidatePois) {
		this.candidatePois = candidatePois;
	}
}
