/*
 * Shows the navigation end point on the map and lets the user recompute the drive to get back to
 * the journey. On view creation it configures the map, reads a RoutePlanData from the node
 * arguments and centres the camera at zoom 15 on the route's end point, keeping that target so
 * resume can restore it. A tap on the return button turns the plan's origin, destination and
 * candidate POIs into point lists and asks the navigation singleton for multiple driving routes,
 * with this fragment registered as listener. On multiple-route success a car route result is built
 * from the plan and passed to callback, which opens RouteResultFragment. The listener is removed
 * on each calculation outcome and when the view is destroyed.
 */
package com.ixravik.navi.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.Projection;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.RouteResultFragment;
import com.ixravik.route.car.RouteCarResultData;
import com.ixravik.route.model.ICarRouteResult;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.UiSettings;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.navi.QualelinNavi;
import com.qualelin.api.navi.QualelinNaviListener;
import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvoidDoubleClickListener;
import unnamed.RoutePlanData;
import unnamed.LocationProvider;
import unnamed.CameraUtils;

/***
 * 导航终点图层
 */
public class EndFragment extends MapNodeFragment implements QualelinNaviListener {

    /**
     * Both buttons are matched by identity in onClick, so these must be the same view instances
     * that setWidgetListener registers.
     */
    private View leftBackView;
    private TextView tv_title;// 标题
    private View returnJourneyView;// 回到行程

    /**
     * lastGp is the plan's end point and displayGp its start point; setData treats their x and y
     * as pixel coordinates at level 20 when projecting them.
     */
    private GeoPoint lastGp, displayGp;
    /**
     * Route plan read from the node arguments; it stays null when the argument is missing, and
     * then the return button does nothing.
     */
    private RoutePlanData aResult;
    /**
     * Camera target saved by setData for onNodeResume; it stays null when the plan or either of
     * its end points is missing.
     */
    private LatLng tempLatLng = null;

    /**
     * One handler serves both buttons and dispatches on which view instance was tapped.
     */
    private final AvoidDoubleClickListener onClick = new AvoidDoubleClickListener() {

        @Override
        public void onAvoidDoubleClick(View v) {
            if (v == leftBackView) {
                finishFragment();
            } else if (v == returnJourneyView) {// 回到行程
                // Without a plan there are no origin or destination points to route between, so
                // the tap is ignored.
                if (aResult == null) {
                    return;
                }
                reRouteCar();
            }
        }
    };

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navi_end_fragment, container, false);
    }

    /**
     * 初始化控件
     */
    private void initWidget(View view) {

        leftBackView = view.findViewById(R.id.title_btn_left);
        tv_title = (TextView) view.findViewById(R.id.title_text_name);
        returnJourneyView = view.findViewById(R.id.returnJourney);
    }

    /**
     * initWidget must run before setData, because setData ends by attaching the click handler to
     * the views that initWidget looks up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化地图配置
        setMapConifg();
        initWidget(view);
        getMapHolder().getOverlayManager().setMarkersVisible(true);

        setData();
    }

    /**
     * 设置地图设置
     **/
    public void setMapConifg() {

        MapController mapController = getMapController();
        if (null != mapController) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setCompassEnabled(false);
            }
        }

        // 设置地图不显示我的位置图标
        if (null != mapController) {
            mapController.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Each resume shows the markers again and returns the camera to the zoom-15 end-point
        // target saved by setData; the camera stays put when no target was saved.
        getMapHolder().getOverlayManager().setMarkersVisible(true);
        if (tempLatLng != null) {
            getMapHolder().getOverlayManager().moveCamera(CameraUtils.zoomTo(15), tempLatLng);
        }
    }

    @Override
    public void onNodeDestroyView() {
        // Unregistering here stops a route calculation that is still running from calling back
        // into a fragment whose view is gone.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
        super.onNodeDestroyView();
        getMapHolder().getOverlayManager().setMarkersVisible(true);
    }


    /**
     * 读取参数并将地图移到终点
     */
    protected void setData() {

        // The early return below also skips setWidgetListener, so when either end point is null
        // neither button gets a click handler.
        NodeFragmentBundle argument = getNodeFragmentArguments();
        if (argument != null) {
            aResult = (RoutePlanData) argument.getObject("key_navi_data_result");
        }
        if (aResult != null) {
            lastGp = aResult.getEndPoint();
            displayGp = aResult.getStartPoint();

            if (lastGp == null || displayGp == null) {
                return;
            }

            // Location.distanceBetween writes the distance in metres to results[0] and writes
            // bearings only into longer arrays, so one element is enough.
            float[] results = new float[1];

            // The projected x is passed to distanceBetween as latitude and y as longitude.
            PointD g = Projection.PixelsToLatLong(lastGp.x, lastGp.y, 20);
            PointD pointD = Projection.PixelsToLatLong(displayGp.x, displayGp.y, 20);
            Location.distanceBetween(g.x, g.y, pointD.x, pointD.y, results);
            // results is non-null with one element here, so once both points exist the camera
            // always moves; the target comes from lastGp's own latitude and longitude, not from
            // the projected value.
            if (results != null && results.length > 0) {
                tempLatLng = new LatLng(lastGp.getLatitude(), lastGp.getLongitude());
                getMapHolder().getOverlayManager().moveCamera(CameraUtils.zoomTo(15), tempLatLng);
            }
        }

        setWidgetListener();
    }

    /**
     * 给控件添加监听
     */
    private void setWidgetListener() {
        if (leftBackView != null) {
            leftBackView.setOnClickListener(onClick);
        }
        if (returnJourneyView != null) {
            returnJourneyView.setOnClickListener(onClick);
        }
    }

    /**
     * 重新算路。(不是搜索)
     * 
     */
    private void reRouteCar() {
        // The returned instance is discarded; the calls below fetch it again with the activity as
        // context.
        QualelinNavi.getInstance(LocationProvider.getContext());// 导航
        List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
        List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
        List<NaviLatLng> listPoi = new ArrayList<NaviLatLng>();// 途径点

        eList.add(new NaviLatLng(aResult.getDestinationPoi().getPoint().getLatitude(), aResult.getDestinationPoi().getPoint().getLongitude()));
        sList.add(new NaviLatLng(aResult.getOriginPoi().getPoint().getLatitude(), aResult.getOriginPoi().getPoint().getLongitude()));
        // Candidate POIs become via points in list order; a null list leaves listPoi empty.
        if (aResult.getCandidatePois() != null) {
            for (POI p : aResult.getCandidatePois()) {
                listPoi.add(new NaviLatLng(p.getPoint().getLatitude(), p.getPoint().getLongitude()));
            }

        }

        // Registered just before the request so the outcome callbacks reach this fragment; each
        // outcome callback unregisters it again.
        QualelinNavi.getInstance(getActivity()).addQualelinNaviListener(this);
        // Only onCalculateMultipleRoutesSuccess builds and shows a result; the single-route
        // success and failure callbacks only unregister.
        QualelinNavi.getInstance(getActivity()).calculateDriveRoute(eList, listPoi, sList, PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES, false);
    }

    /**
     * 跳转到路线结果页
     */
    public void callback(IRouteResultData iResult, RouteType t) {
        // A result that arrives while the node is inactive or paused is dropped, not queued, so no
        // page is opened from the background.
        if (!isActive() || isPaused()) {
            return;
        }
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The type is always CAR, whatever is passed as t.
        bundle.putInt("key_type", RouteType.CAR.getValue());
        bundle.putObject("key_result", iResult);
        startFragment(RouteResultFragment.class,bundle);
    }

    /**
     * Left empty like the other callbacks below that only log or do nothing; this node reacts only
     * to the route calculation outcomes.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(QualelinNaviLocation location) {

    }

    @Override
    public void onGetNavigationText(int kind, String text) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }

    @Override
    public void onCalculateRouteSuccess() {
        // A single-route success only unregisters and opens no result page.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
    }

    @Override
    public void onCalculateRouteFailure(int kind) {
        // A failure unregisters and shows nothing, so the tap has no visible effect.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
        // Unregistering before the active check removes the listener even when the result is about
        // to be dropped.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
        if (!isActive() || isPaused()) {
            return;
        }
        POI toPOI = aResult.getDestinationPoi();
        POI fromPOI = aResult.getOriginPoi();
        List<POI> midlist = aResult.getCandidatePois();
        // Built from the same plan that fed the request, with an empty method string;
        // parseQualelinPathData then fills the paths from routeIds.
        ICarRouteResult iResult = new RouteCarResultData();
        iResult.setFromPOI(toPOI);// 起点
        iResult.setToPOI(fromPOI);
        iResult.setMidPOIs(midlist);
        iResult.setMethod("");
        ((RouteCarResultData) iResult).parseQualelinPathData(routeIds);

        // callback checks the active and paused state again before starting RouteResultFragment.
        this.callback(iResult, RouteType.CAR);

    }

    @Override
    public void showCross(QualelinNaviCross aQualelinNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onArrivedWayPoint(int points) {

    }

    /**
     * Reports that it is never speaking.
     */
    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetLinkDetailInfo(String[] linkDetailInfo, int namecode) {

    }

    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] trafficFacilityInfo) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam(int trafficJamTime) {

    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo naviinfo) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] facilityInfos) {

    }

}
