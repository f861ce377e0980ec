/*
 * Draws the current route as one polyline and a car marker on a small map, and moves that map's
 * camera to the car or to a view of the whole route. It listens to navigation events. Single-route
 * success, multi-route success and the start of navigation redraw the route from QualelinNavi's
 * current path, and location changes create or move the car marker. The map is taken once in the
 * constructor; if that fails, or after destroy clears it, every drawing and camera method returns
 * at once. drawnPath records the path last drawn so that an unchanged path is not drawn again.
 */
package com.qualelin.api.navi;

import android.content.Context;
import android.graphics.Color;

import com.ixravik.map.R;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.TextureMapView;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviStep;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;

/**
 * 鹰眼小地图：整条路线和车的位置，跟随车辆或显示全程
 */
class NaviMapLayer implements QualelinNaviListener {

    private Context context;
    private MapController map;
    private QualelinNaviView naviView;
    private Polyline routeLine;
    private Marker carMarker;
    private QualelinNaviPath drawnPath;
    private boolean trafficLine = true;

    NaviMapLayer(Context context, TextureMapView mapView, QualelinNaviView naviView) {
        this.context = context;
        this.naviView = naviView;
        try {
            // On failure the exception is only printed and map stays null, which the later null
            // checks rely on.
            this.map = mapView.getMap();
        } catch (QualelinException e) {
            e.printStackTrace();
        }
    }

    private QualelinNavi navi() {
        return QualelinNavi.getInstance(context);
    }

    /** 路线改变时重画 */
    private void drawRoute() {
        QualelinNaviPath path = navi().getNaviPath();
        // The identity check skips a redraw when the engine gives back the same path object;
        // setTrafficLine clears drawnPath to force one.
        if (map == null || path == null || path == drawnPath) {
            return;
        }
        // The old line is removed first so that only one route line is on the map at a time.
        if (routeLine != null) {
            routeLine.remove();
        }
        // Green when traffic coloring is on, blue otherwise; the color is fixed when the line is
        // built, so changing it needs a full redraw.
        PolylineOptions options = new PolylineOptions().width(6f)
                .color(trafficLine ? Color.argb(255, 0, 220, 98) : Color.argb(255, 26, 166, 239));
        // All step coordinates go into one polyline in step order, so each step's points follow
        // the previous step's points.
        for (QualelinNaviStep step : path.getSteps()) {
            for (NaviLatLng p : step.getCoords()) {
                options.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        routeLine = map.addPolyline(options);
        drawnPath = path;
    }

    /**
     * Jumps without animation, and does nothing until the first location has created the marker.
     */
    void followCar() {
        if (map != null && carMarker != null) {
            map.moveCamera(CameraUpdateFactory.changeLatLng(carMarker.getPosition()));
        }
    }

    /**
     * 显示全程；animate 为 true 时动画移动，withCar 为 true 时范围包括车的位置
     */
    void showOverview(boolean animate, boolean withCar) {
        QualelinNaviPath path = navi().getNaviPath();
        if (map == null || path == null) {
            return;
        }
        // The bounds cover every route point and, when withCar is set, the car; the 20 passed
        // below is padding around those bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (QualelinNaviStep step : path.getSteps()) {
            for (NaviLatLng p : step.getCoords()) {
                builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        if (withCar && carMarker != null) {
            builder.include(carMarker.getPosition());
        }
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
        }
    }

    void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
        // Clearing drawnPath defeats the same-path check in drawRoute so the line is rebuilt in
        // the new color; with no path yet nothing is drawn and the flag applies at the next draw.
        drawnPath = null;
        drawRoute();
    }

    void destroy() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (carMarker != null) {
            carMarker.destroy();
            carMarker = null;
        }
        // Forgets the drawn path and the map so that later events and calls are ignored.
        drawnPath = null;
        map = null;
    }

    @Override
    public void onCalculateRouteSuccess() {
        drawRoute();
    }

    @Override
    public void onStartNavi(int naviType) {
        drawRoute();
    }

    @Override
    public void onLocationChange(QualelinNaviLocation location) {
        if (map == null || location == null) {
            return;
        }
        LatLng position = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        // The marker is made lazily on the first fix and anchored at its center so that it sits on
        // the position.
        if (carMarker == null) {
            carMarker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_car)));
        } else {
            carMarker.setPosition(position);
        }
        // The marker's rotation is taken as 360 minus the bearing; for example, a bearing of 90
        // gives 270.
        carMarker.setRotateAngle(360 - location.getBearing());
    }

    /**
     * These callbacks do nothing, except multi-route success, which redraws, and isSpeaking, which
     * always reports false.
     */
    @Override public void onInitNaviFailure() { }
    @Override public void onInitNaviSuccess() { }
    @Override public void onTrafficStatusUpdate() { }
    @Override public void onGetNavigationText(int type, String text) { }
    @Override public void onEndEmulatorNavi() { }
    @Override public void onArriveDestination() { }
    @Override public void onCalculateRouteFailure(int errorCode) { }
    @Override public void onReCalculateRouteForYaw() { }
    @Override public void onReCalculateRouteForTrafficJam(int reason) { }
    @Override public void onArrivedWayPoint(int wayPointIndex) { }
    @Override public void onGpsOpenStatus(boolean enabled) { }
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) { }
    @Override public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] facilityInfos) { }
    @Override public void showCross(QualelinNaviCross cross) { }
    @Override public void hideCross() { }
    @Override public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) { }
    @Override public void hideLaneInfo() { }
    @Override public void onCalculateMultipleRoutesSuccess(int[] routeIds) { drawRoute(); }
    @Override public void updateServiceFacility(QualelinServiceFacilityInfo[] facilityInfos) { }
    @Override public void onGetLinkDetailInfo(String[] linkInfos, int linkCount) { }
    @Override public void onDirectionNaviInfo(NaviDirectionInfo directionInfo) { }
    @Override public boolean isSpeaking() { return false; }
}
