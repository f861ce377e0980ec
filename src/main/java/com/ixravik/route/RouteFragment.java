/*
 * Lets the user plan car, bus or walking routes between a start point, an end point and, for car
 * routes, ordered waypoints, then opens a result screen with the outcome. Two content views hold
 * the points: one for car trips and one shared by bus and walking, and the title view's current
 * route type decides which one is shown and read. Bus and walking requests go through an
 * asynchronous RouteSearch whose callbacks arrive here, while car requests go through the
 * navigation singleton's calculate callbacks, where the path data is parsed on a background
 * thread. Every successful path ends in callback(), which opens the result fragment. Picking a
 * point, tapping a history entry or asking for auto-routing re-runs the search through
 * onRightButtonClick().
 */
package com.ixravik.route;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.map.model.SelectPoiFromMapBean;
import com.ixravik.route.bus.RouteBusResultData;
import com.ixravik.route.car.RouteCarResultData;
import com.ixravik.route.foot.RouteFootResultData;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.view.CarRouteFragmentContentView;
import com.ixravik.route.view.RouteFragmentContentView;
import com.ixravik.route.view.RouteFragmentHistoryView;
import com.ixravik.route.view.RouteFragmentTitleView;
import com.ixravik.search.fragment.SearchCallbackFragment;
import com.ixravik.search.fragment.SelectPoiFromMapFragment;
import com.qualelin.api.navi.QualelinNavi;
import com.qualelin.api.navi.QualelinNaviListener;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.BusRouteResult;
import com.qualelin.api.services.route.DriveRouteResult;
import com.qualelin.api.services.route.RouteSearch;
import com.qualelin.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryHelper;
import unnamed.DialogUtil;
import unnamed.DistanceUtil;
import unnamed.FragmentRegistry;
import unnamed.LocationProvider;
import unnamed.PoiFactory;
import unnamed.RouteHelper;
import unnamed.RouteHistoryItem;
import unnamed.RouteHolder;

/**
 * 路径规划的Fragment.
 */
public class RouteFragment extends NodeFragment implements View.OnClickListener,
        RouteFragmentContentView.ContentListener, RouteFragmentHistoryView.HistoryListener,
        RouteFragmentTitleView.OnTitleBarClickListener, QualelinNaviListener, RouteSearch.OnRouteSearchListener {

    // fragment request code
    private static final int ROUTE_FRAGMENT_REQUEST_CODE_TASK = 1000;

    // fragment result code
    private static final int RESULT_CODE_POI_START = 1001;
    /**
     * These codes are passed as request codes to startFragmentForResult and come back as
     * resultCode in onFragmentResult, where they tell which point picker returned.
     */
    private static final int RESULT_CODE_POI_END = 1002;
    private static final int RESULT_CODE_POI_MID = 1003;
    /**
     * Marks a return from the result screen; onFragmentResult then restores the route type the
     * result screen reports.
     */
    private static final int RESULT_CODE_GORESULT = 1006;

    // title view
    private RouteFragmentTitleView routeFragmentTitleView;
    /**
     * Shown only while the active content view has both a start keyword and an end keyword (see
     * setVisibility); its label changes with the route type.
     */
    private Button bt_start_search;
    private ImageView car; // car icon
    private ImageView bus; // bus icon
    private ImageView foot; // onfoot icon

    // content view
    private RouteFragmentContentView routeFragmentContentView; // other
    private CarRouteFragmentContentView carRouteFragmentContentView; // car

    // history view
    private RouteFragmentHistoryView routeFragmentHistoryView;
    /**
     * Taken from the history view, and hidden by onTitleClick for every route type.
     */
    private View view_routeFragmentBusAndRailWay; // bus history view

    protected static final String TAG = "RouteFragment";

    /**
     * Read only by initView to highlight an icon before the saved route type is restored; later
     * type changes arrive as method parameters and never write this field.
     */
    private RouteType type = RouteType.CAR;

    /**
     * Shared by every request: each requestRoute replaces it with a new progress dialog, and the
     * search, navigation and result callbacks dismiss it.
     */
    Dialog dialog;

    //--------------------life cycle

    @Override
    public void onNodeCreate(Bundle savedState) {
        super.onNodeCreate(savedState);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // With no parent passed, the layout root is returned without being attached; the node
        // container adds it.
        return inflater.inflate(R.layout.route_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initData, because initData writes POIs into the content views
        // and reads the title view's type.
        initView(view);
        initData();
    }

    /**
     * Binds the title, content and history views, hooks the three mode tabs and the search button
     * to onClick, and shows the content view for the title view's current type.
     */
    private void initView(View view) {
        // route title view
        routeFragmentTitleView = (RouteFragmentTitleView) view.findViewById(R.id.route_fragment_title);
        // start search button
        bt_start_search = (Button) view.findViewById(R.id.start_search);
        bt_start_search.setOnClickListener(this);
        // title tag icon
        view.findViewById(R.id.layout_car_new).setOnClickListener(this);
        view.findViewById(R.id.layout_bus_new).setOnClickListener(this);
        view.findViewById(R.id.layout_foot_new).setOnClickListener(this);
        foot = (ImageView) view.findViewById(R.id.onfoot_search_new);
        car = (ImageView) view.findViewById(R.id.car_search_new);
        bus = (ImageView) view.findViewById(R.id.bus_search_new);
        // This uses the field's initial CAR value, so the car icon is highlighted until
        // onTitleClick runs with the restored type.
        initIconType(type);
        // right button when using car
        routeFragmentTitleView.setRightButtonStyle(RouteFragmentTitleView.RightButtonStyle.SETTING, "");
        routeFragmentTitleView.setTitleName("路径规划");
        // content view
        routeFragmentContentView = (RouteFragmentContentView) view.findViewById(R.id.route_fragment_content);
        carRouteFragmentContentView = (CarRouteFragmentContentView) view.findViewById(R.id.car_route_fragment_content);
        // Car uses its own content view; bus and walking share the other one, which is told which
        // of the two it is showing.
        if (routeFragmentTitleView.getCurRouteType() == RouteType.CAR) {
            carRouteFragmentContentView.setVisibility(View.VISIBLE);
            routeFragmentContentView.setVisibility(View.GONE);
            carRouteFragmentContentView.setRouteType(RouteType.CAR);
        } else {
            carRouteFragmentContentView.setVisibility(View.GONE);
            routeFragmentContentView.setVisibility(View.VISIBLE);
            routeFragmentContentView.setRouteType(routeFragmentTitleView.getCurRouteType());
        }
        // history view
        routeFragmentHistoryView = (RouteFragmentHistoryView) view.findViewById(R.id.route_fragment_history);
        // Kept so onTitleClick can hide this panel on every type switch.
        view_routeFragmentBusAndRailWay = routeFragmentHistoryView.getBusAndRailWayView();
    }

    // set start search button visibility
    public void setVisibility() {
        // The check reads the view that matches the title view's type. For example, on the bus tab
        // with start "A" and an empty end, the button is hidden.
        if (routeFragmentTitleView.getCurRouteType() == RouteType.CAR) {
            String fromText = carRouteFragmentContentView.getStartKeyword();
            String toText = carRouteFragmentContentView.getEndKeyword();
            // A keyword must be non-empty on both sides; one empty side hides the button.
            if (!fromText.equals("") && !toText.equals("")) {
                bt_start_search.setVisibility(View.VISIBLE);
            } else {
                bt_start_search.setVisibility(View.GONE);
            }
        } else {
            String fromText = routeFragmentContentView.getStartKeyword();
            String toText = routeFragmentContentView.getEndKeyword();
            if (!fromText.equals("") && !toText.equals("")) {
                bt_start_search.setVisibility(View.VISIBLE);
            } else {
                bt_start_search.setVisibility(View.GONE);
            }
        }
    }

    // set title tag icon according to the route type
    public void initIconType(RouteType type) {
        // All three icons are first reset to their plain drawables, so only the one matching the
        // type stays highlighted; a type outside the three cases leaves none highlighted.
        car.setBackgroundResource(R.drawable.icon_car);
        bus.setBackgroundResource(R.drawable.icon_bus);
        foot.setBackgroundResource(R.drawable.icon_onfoot);
        // Each case swaps in the highlighted drawable for one icon.
        switch (type) {
            case CAR:
                car.setBackgroundResource(R.drawable.icon_car_hl);
                break;
            case BUS:
                bus.setBackgroundResource(R.drawable.icon_bus_hl);
                break;
            case ONFOOT:
                foot.setBackgroundResource(R.drawable.icon_onfoot_hl);
                break;
            default:
                break;
        }
    }

    private void initData() {
        // The saved route type is the default; a route type in the arguments replaces it below.
        RouteType lastRouteType = RouteHelper.loadLastRouteType();
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        if (bundle != null) {
            // An end POI in the arguments goes to both content views, so switching tabs keeps the
            // destination.
            if (bundle.containsKey("bundle_key_poi_end")) {
                POI poi = (POI) bundle.get("bundle_key_poi_end");
                if (poi != null) {
                    carRouteFragmentContentView.setEndPoi(poi);
                    routeFragmentContentView.setEndPoi(poi);
                }
            }
            // A waypoint is written only into the content view matching the title view's type as
            // read here.
            if (bundle.containsKey("bundle_key_poi_mid")) {
                POI poi = (POI) bundle.get("bundle_key_poi_mid");
                if (poi != null) {
                    if (routeFragmentTitleView.getCurRouteType() == RouteType.CAR)
                        carRouteFragmentContentView.setMidPoi(poi);
                    else
                        routeFragmentContentView.setMidPoi(poi);
                }
            }
            // A start POI from the arguments is written to both views; the location fallback below
            // fills any view still without one.
            if (bundle.containsKey("bundle_key_poi_start")) {
                POI poi = (POI) bundle.get("bundle_key_poi_start");
                carRouteFragmentContentView.setStartPoi(poi);
                routeFragmentContentView.setStartPoi(poi);
            }
            // An explicit route type from the caller wins over the saved one.
            if (bundle.containsKey("bundle_key_route_type")) {
                lastRouteType = (RouteType) bundle.getObject("bundle_key_route_type");
            }
        }
        // Applies the chosen type to the title view.
        routeFragmentTitleView.updateRouteType(lastRouteType, false);
        // default start point is the current location
        if (carRouteFragmentContentView.getStartPOI() == null) {
            GeoPoint p = LocationProvider.getLatestLocation(5);
            if (p != null) {
                POI startPOI = PoiFactory.createPoi();
                startPOI.setName("我的位置");
                startPOI.setPoint(p);
                carRouteFragmentContentView.setStartPoi(startPOI);
            }
        }
        // Checked separately from the car view, since each view holds its own start POI.
        if (routeFragmentContentView.getStartPOI() == null) {
            GeoPoint p = LocationProvider.getLatestLocation(5);
            if (p != null) {
                POI startPOI = PoiFactory.createPoi();
                startPOI.setName("我的位置");
                startPOI.setPoint(p);
                routeFragmentContentView.setStartPoi(startPOI);
            }
        }
        if (bundle != null) {
            bundle.containsKey("bundle_key_method");
            // The auto search runs last, after the location fallback, so a start point exists when
            // requestRoute reads it.
            if (bundle.containsKey("bundle_key_auto_route")) {
                boolean bAutoRoute = bundle.getBoolean("bundle_key_auto_route", false);
                if (bAutoRoute)
                    onRightButtonClick();
            }
        }
    }

    // route type has changed
    @Override
    public void onTitleClick(RouteType type) {
        // Only the content view that serves this type is updated; the other one keeps its own
        // state.
        if (type == RouteType.CAR) {
            carRouteFragmentContentView.setRouteType(type);
        } else {
            routeFragmentContentView.setRouteType(type);
        }
        routeFragmentTitleView.setRouteType(type);
        // Saving the type lets the next initData restore the same tab.
        RouteHelper.saveLastRouteType(type);

        // The history list, icons and button visibility are refreshed before the view swap below,
        // and setVisibility reads the title view's type just set above.
        reloadHistory(type);
        initIconType(type);
        setVisibility();

        // Each case shows one content view and hides the other; the car case also refreshes the
        // preference hint and shows the title's right button, and the other two hide it. The
        // search button text becomes "开车去", "坐车去" or "走路去" (drive, ride, walk there).
        switch (type) {
            case CAR:
                if (carRouteFragmentContentView.getVisibility() != View.VISIBLE)
                    carRouteFragmentContentView.setVisibility(View.VISIBLE);
                if (routeFragmentContentView.getVisibility() != View.GONE)
                    routeFragmentContentView.setVisibility(View.GONE);
                carRouteFragmentContentView.refreshPreferenceHint();

                // travel mode config
                view_routeFragmentBusAndRailWay.setVisibility(View.GONE);

                routeFragmentTitleView.showRightNewButton();
                bt_start_search.setText("开车去");
                break;
            case BUS:
                if (carRouteFragmentContentView.getVisibility() != View.GONE)
                    carRouteFragmentContentView.setVisibility(View.GONE);
                if (routeFragmentContentView.getVisibility() != View.VISIBLE)
                    routeFragmentContentView.setVisibility(View.VISIBLE);

                view_routeFragmentBusAndRailWay.setVisibility(View.GONE);

                routeFragmentTitleView.hideRightNewButton();
                bt_start_search.setText("坐车去");
                break;
            case ONFOOT:
                if (carRouteFragmentContentView.getVisibility() != View.GONE)
                    carRouteFragmentContentView.setVisibility(View.GONE);
                if (routeFragmentContentView.getVisibility() != View.VISIBLE)
                    routeFragmentContentView.setVisibility(View.VISIBLE);

                view_routeFragmentBusAndRailWay.setVisibility(View.GONE);

                routeFragmentTitleView.hideRightNewButton();
                bt_start_search.setText("走路去");
                break;
            default:
                break;
        }
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Listeners are attached again on each resume, before the state refreshes that follow.
        routeFragmentTitleView.setOnTitleClickListener(this);
        routeFragmentContentView.setOnRouteFragmentConentListener(this);
        carRouteFragmentContentView.setOnRouteFragmentConentListener(this);
        routeFragmentHistoryView.setOnRouteHistoryClickListener(this);
        // After this, both content views refresh their search and ready state so the UI matches
        // the current points.
        routeFragmentTitleView.notifyRouteTypeChanged();
        routeFragmentContentView.updateSearchState();
        carRouteFragmentContentView.updateRouteReadyState();
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
    }

    @Override
    public void dataChange(boolean flag) {
        // Forwards the content view's data state to the title view's search button.
        routeFragmentTitleView.setSearchButtonEnable(flag);
    }

    @Override
    public void onPreferItemClick() {
        // The chosen preferences come back as ROUTE_FRAGMENT_REQUEST_CODE_TASK in
        // onFragmentResult, which refreshes the preference hints only on OK.
        startFragmentForResult(RouteTaskSelectedFragment.class, ROUTE_FRAGMENT_REQUEST_CODE_TASK);
    }

    @Override
    public void onLeftButtonClick() {
        finishFragment();
    }

    private void reloadHistory(RouteType type) {
        routeFragmentHistoryView.loadHistory(type);
    }

    @Override
    public void onRightButtonClick() {
        // Searches with the type currently shown in the title, then re-evaluates whether the
        // bottom search button should show.
        requestRoute(routeFragmentTitleView.getCurRouteType());
        setVisibility();
    }

    // route search begin
    private void requestRoute(RouteType type) {
        // Only the car branch reads waypoints; for bus and walking midPOIs stays null, so all
        // waypoint checks below are skipped.
        POI fromPOI = null, toPOI = null;
        List<POI> midPOIs = null;

        if (type == RouteType.CAR) {
            fromPOI = carRouteFragmentContentView.getStartPOI();
            toPOI = carRouteFragmentContentView.getEndPOI();
            midPOIs = carRouteFragmentContentView.getMidPOIs();
        } else {
            fromPOI = routeFragmentContentView.getStartPOI();
            toPOI = routeFragmentContentView.getEndPOI();
        }

        // Without both ends there is nothing to search, and no message is shown.
        if (fromPOI == null || toPOI == null) {
            return;
        }

        // Two points count as the same only when longitude, latitude and name all match exactly;
        // the same coordinates under another name pass.
        if (fromPOI.getPoint().getLongitude() == toPOI.getPoint().getLongitude()
                && fromPOI.getPoint().getLatitude() == toPOI.getPoint().getLatitude()
                && fromPOI.getName().equals(toPOI.getName())) {
            ToastHelper.showLongToast("起点和终点相同，请检查后重试");
            return;
        }

        // Each waypoint is compared with the start and the end, and then with every later
        // waypoint, so one duplicate pair is enough to stop the request with a toast.
        if(midPOIs != null) {
            int count = midPOIs.size();
            for (int i = 0; i < count; i++) {
                POI pt = midPOIs.get(i);

                if (fromPOI.getPoint().getLongitude() == pt.getPoint().getLongitude()
                        && fromPOI.getPoint().getLatitude() == pt.getPoint().getLatitude()
                        && fromPOI.getName().equals(pt.getName())) {
                    ToastHelper.showLongToast("起点和途经点相同，请检查后重试");
                    return;
                }

                if (pt.getPoint().getLongitude() == toPOI.getPoint().getLongitude()
                        && pt.getPoint().getLatitude() == toPOI.getPoint().getLatitude()
                        && pt.getName().equals(toPOI.getName())) {
                    ToastHelper.showLongToast("途经点和终点相同，请检查后重试");
                    return;
                }

                // The inner loop walks from the last waypoint back to i+1. With three waypoints,
                // i=0 compares against j=2 and 1, i=1 against j=2, and i=2 has no later entries.
                if (count > 1 && i < (count - 1)) {
                    for (int j = count - 1; j > i; j--) {
                        POI pt2 = midPOIs.get(j);
                        if (pt.getPoint().getLongitude() == pt2.getPoint().getLongitude()
                                && pt.getPoint().getLatitude() == pt2.getPoint().getLatitude()
                                && pt.getName().equals(pt2.getName())) {
                            ToastHelper.showLongToast("存在相同途经点，请检查后重试");
                            return;
                        }
                    }
                }
            }
        }
        // onfoot
        if(type == RouteType.ONFOOT && DistanceUtil.getDistanceMeters(fromPOI.getPoint(),toPOI.getPoint()) > 30000) {
            // Reached when a walking request's ends are more than 30000 meters (30 km) apart as
            // measured by DistanceUtil, so no walking search is sent.
            ToastHelper.showLongToast("暂不支持长距离步行规划");
            return;
        }

        // Each branch starts an asynchronous search and then shows a progress dialog, which the
        // matching callback dismisses.
        if (type == RouteType.BUS) {
            // The previous bus result is cleared before the new search, so RouteHolder never holds
            // a stale result while this one runs.
            RouteHolder.setBusRouteResult((BusRouteResult) null);
            LatLonPoint fromPoint = new LatLonPoint(fromPOI.getPoint().getLatitude(), fromPOI.getPoint().getLongitude());
            LatLonPoint toPoint = new LatLonPoint(toPOI.getPoint().getLatitude(), toPOI.getPoint().getLongitude());
            RouteSearch.FromAndTo path = new RouteSearch.FromAndTo(fromPoint, toPoint);

            RouteSearch.BusRouteQuery busRouteQuery = new RouteSearch.BusRouteQuery(path);
            // The tactics value is parsed from the string "11" and passed as-is; the walking query
            // below uses the same value.
            busRouteQuery.setTactics(Integer.valueOf("11"));
            // A new RouteSearch is made for each request with this fragment as its listener, so
            // the result arrives in onBusRouteSearched.
            RouteSearch routeSearch = new RouteSearch(mBaseActivity);
            routeSearch.setRouteSearchListener(this);
            routeSearch.calculateBusRouteAsyn(busRouteQuery);

            // The progress message is read from the application context rather than from the
            // fragment.
            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        } else if (type == RouteType.CAR) {
            // Car results come through the navigation listener callbacks (onCalculateRouteSuccess,
            // onCalculateMultipleRoutesSuccess, onCalculateRouteFailure); onNodeDestroy removes
            // this listener.
            QualelinNavi.getInstance(getActivity()).addQualelinNaviListener(this);
            if (midPOIs != null && midPOIs.size() > 0) {
                // Waypoints are stored in RouteHolder only when there is at least one, so an empty
                // list leaves the previous value untouched.
                RouteHolder.setMidPOIs(midPOIs);
            }
            List<NaviLatLng> fromPts = new ArrayList<NaviLatLng>();
            List<NaviLatLng> toPts = new ArrayList<NaviLatLng>();
            List<NaviLatLng> midPts = new ArrayList<NaviLatLng>();
            fromPts.add(new NaviLatLng(fromPOI.getPoint().getLatitude(), fromPOI.getPoint().getLongitude()));
            toPts.add(new NaviLatLng(toPOI.getPoint().getLatitude(), toPOI.getPoint().getLongitude()));
            if (midPOIs != null) {
                for (POI pt : midPOIs) {
                    midPts.add(new NaviLatLng(pt.getPoint().getLatitude(), pt.getPoint().getLongitude()));
                }
            }
            // The saved car method is turned into the drive strategy code sent with the
            // calculation.
            int code = CategoryHelper.toDriveStrategy(RouteHelper.loadCarMethod());
            // The start and end lists each hold one point, and waypoints keep the content view's
            // order.
            QualelinNavi.getInstance(getActivity()).calculateDriveRoute(fromPts, midPts, toPts, code, false);

            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        } else if (type == RouteType.ONFOOT) {
            // LatLonPoint takes latitude first, then longitude, the same order used for the bus
            // query.
            LatLonPoint fromPoint = new LatLonPoint(fromPOI.getPoint().getLatitude(), fromPOI.getPoint().getLongitude());
            LatLonPoint toPoint = new LatLonPoint(toPOI.getPoint().getLatitude(), toPOI.getPoint().getLongitude());
            RouteSearch.FromAndTo path = new RouteSearch.FromAndTo(fromPoint, toPoint);

            RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(path);
            walkRouteQuery.setTactics(Integer.valueOf("11"));
            RouteSearch routeSearch = new RouteSearch(mBaseActivity);
            routeSearch.setRouteSearchListener(this);
            routeSearch.calculateWalkRouteAsyn(walkRouteQuery);

            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        }

        // record fromPOI and toPOI of the current search route
        RouteHolder.setStartPOI(fromPOI);
        // Start and end are recorded for every route type, and only after validation passed and a
        // request was sent.
        RouteHolder.setEndPOI(toPOI);
    }

    // onFoot route result callback
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // The dialog is dismissed before the activity check, so it closes even when the result is
        // then ignored.
        dialog.dismiss();
        // Results that arrive while the fragment is paused or inactive are dropped without a
        // message.
        if (isActive() && !isPaused()) {
            if (errorCode == 0) {
                // A success code with no paths shows nothing and opens no result screen.
                if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                    IFootRouteResult routeResultData = new RouteFootResultData();

                    // Walking always uses the shared content view, so its points are re-read here
                    // at callback time.
                    POI fromPOI = routeFragmentContentView.getStartPOI();
                    POI toPOI = routeFragmentContentView.getEndPOI();

                    routeResultData.setFromPOI(fromPOI);
                    routeResultData.setToPOI(toPOI);

                    ((RouteFootResultData) routeResultData).parseSearchDataForFoot(result);
                    callback(routeResultData, RouteType.ONFOOT);
                }
            } else if (errorCode == 27) {
                // Each known error code gets its own toast: 27 a network timeout, 102 an invalid
                // key, 105 an empty result, 10000 an engine error; any other code shows a generic
                // "no walking route" hint.
                ToastHelper.showLongToast("联网超时,请稍后再试!");
            } else if (errorCode == 102) {
                ToastHelper.showLongToast("key验证无效!");
            } else if (errorCode == 105) {
                ToastHelper.showLongToast("查询结果为空!");
            } else if (errorCode == 10000) {
                ToastHelper.showLongToast(" 引擎异常!");
            } else {
                ToastHelper.showLongToast("暂无步行路线信息，请尝试其他方式");
            }
        }
    }

    // onBus route result callback
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // As in the walking callback, the dialog closes before the state check.
        dialog.dismiss();
        if (isActive() && !isPaused()) {
            if (errorCode == 0) {
                // A stored departure time is parsed into RouteHolder; otherwise hour 24 and minute
                // 60 are stored in its place.
                if (RouteHolder.hasDepartureTime()) {
                    RouteHolder.parseDepartureTime();
                } else {
                    // These values are written as they are; nothing here reads them back.
                    RouteHolder.setDepartureHour(24);
                    RouteHolder.setDepartureMinute(60);
                }

                // The bus result travels through RouteHolder: the data object passed to callback
                // gets no fields set here.
                RouteHolder.setBusRouteResult(result);
                IRouteResultData mBusRouteResultData = new RouteBusResultData();
                callback(mBusRouteResultData, RouteType.BUS);
            } else if (errorCode == 10180) {
                // Code 10180 falls back to a walking search with the same points, since the bus
                // and walking modes share one content view; the 30000-meter walking limit still
                // applies.
                requestRoute(RouteType.ONFOOT);
                ToastHelper.showToast(getString(R.string.act_fromto_onfoot_suggest));
            } else if (errorCode == 27) {
                // Code 27 shows a network error and code 23 a network timeout; any other code
                // shows a generic "no bus route" hint.
                ToastHelper.showLongToast("网络异常,请检查您的网络!");
            } else if (errorCode == 23) {
                ToastHelper.showLongToast("联网超时,请稍后再试!");
            } else {
                ToastHelper.showLongToast("暂无公交路线信息，请尝试其他方式");
            }
        }
    }

    // callback route result begin
    public void callback(IRouteResultData routeResultData, RouteType routeType) {
        // Also reached on the UI thread from the car parsing threads, so the state is checked
        // again here.
        if (isActive() && !isPaused()) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Car and walking results are saved to history first; then a null or empty result
            // stops with a failure toast. Bus results skip both steps.
            if (routeType != RouteType.BUS) {
                routeFragmentHistoryView.saveHistory(routeResultData, routeType);
                if(routeResultData == null || !routeResultData.hasData()) {
                    ToastHelper.showLongToast("请求路线失败，请稍后重试!");
                    return;
                }
            }

            // The result screen gets the numeric route type and the result object; its return is
            // handled under RESULT_CODE_GORESULT.
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putInt("key_type", routeType.getValue());
            bundle.putObject("key_result", routeResultData);
            startFragmentForResult(RouteResultFragment.class, bundle, RESULT_CODE_GORESULT);
        }
    }

    // poi operation
    @Override
    public void onStartPOIClick() {
        // The keyword comes from whichever content view is active, so the search screen opens
        // pre-filled.
        String fromKeyword = routeFragmentTitleView.getCurRouteType() == RouteType.CAR ? carRouteFragmentContentView.getStartKeyword()
                : routeFragmentContentView.getStartKeyword();
        // The search mode 1 and a visible "my position" option are passed for start, end and
        // waypoint searches alike.
        startSearchCallBackFragment(1, fromKeyword, RESULT_CODE_POI_START,
                getString(R.string.act_fromto_from_input_hint), false, SelectPoiFromMapFragment.SelectFor.FROM_POI);
    }

    @Override
    public void onEndPOIClick() {
        String endKeyword = routeFragmentTitleView.getCurRouteType() == RouteType.CAR ? carRouteFragmentContentView
                .getEndKeyword() : routeFragmentContentView.getEndKeyword();
        startSearchCallBackFragment(1, endKeyword, RESULT_CODE_POI_END,
                getString(R.string.act_fromto_to_input_hint), false, SelectPoiFromMapFragment.SelectFor.TO_POI);
    }

    @Override
    public void onMidPOIClick() {
        // Which waypoint slot is being edited is tracked by the content view;
        // startSearchCallBackFragment reads it through getMidPOIIndex.
        String midKeyword = routeFragmentTitleView.getCurRouteType() == RouteType.CAR ? carRouteFragmentContentView
                .getMidKeyword() : routeFragmentContentView.getMidKeyword();
        startSearchCallBackFragment(1, midKeyword, RESULT_CODE_POI_MID,
                getString(R.string.act_fromto_mid_input_hint), false, SelectPoiFromMapFragment.SelectFor.MID_POI);
    }

    // 打开搜索模块
    private void startSearchCallBackFragment(int type, String keyWord, int resultCode, String hint,
                                             boolean isHideMyPosition, SelectPoiFromMapFragment.SelectFor selectFor) {
        SelectPoiFromMapBean bean;
        // The map-selection bean comes from the active content view and travels in the bundle
        // below.
        if (routeFragmentTitleView.getCurRouteType() == RouteType.CAR)
            bean = carRouteFragmentContentView.getSelectPoiFromMapBean();
        else
            bean = routeFragmentContentView.getSelectPoiFromMapBean();

        // The map is centered on the point already chosen for this role, if any; when none is set
        // the bean's center is left as it was.
        if (selectFor == SelectPoiFromMapFragment.SelectFor.FROM_POI) {
            if (bean.getFromPOI() != null) {
                bean.setMapCenter(bean.getFromPOI().getPoint());
            }
        } else if (selectFor == SelectPoiFromMapFragment.SelectFor.TO_POI) {
            if (bean.getToPOI() != null) {
                bean.setMapCenter(bean.getToPOI().getPoint());
            }
        } else if (selectFor == SelectPoiFromMapFragment.SelectFor.MID_POI) {
            // Only slot indexes 0 to 2 are mapped, to MidPOI1 to MidPOI3; any other index leaves
            // the center unchanged.
            if (bean.getMidPOIIndex() == 0) {
                if (bean.getMidPOI1() != null) {
                    bean.setMapCenter(bean.getMidPOI1().getPoint());
                }
            } else if (bean.getMidPOIIndex() == 1) {
                if (bean.getMidPOI2() != null) {
                    bean.setMapCenter(bean.getMidPOI2().getPoint());
                }
            } else if (bean.getMidPOIIndex() == 2) {
                if (bean.getMidPOI3() != null) {
                    bean.setMapCenter(bean.getMidPOI3().getPoint());
                }
            }
        }
        // The search fragment gets the search mode, route type, hint, keyword, the my-position
        // flag, the bean and the role being picked.
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putInt("search_for", type);
        bundle.putObject("route_type", routeFragmentTitleView.getCurRouteType());
        bundle.putString("hint", hint);
        bundle.putString("keyword", keyWord);
        bundle.putBoolean("isHideMyPosition", isHideMyPosition);
        bundle.putObject("SelectPoiFromMapBean", bean);
        bundle.putObject("selectedfor", selectFor);
        // Each of the three callers passes one of the POI codes, so the value sent from these
        // calls is "r".
        bundle.putString("SUPER_ID", resultCode == RESULT_CODE_POI_START
                || resultCode == RESULT_CODE_POI_MID || resultCode == RESULT_CODE_POI_END ? "r"
                : "0");
        // The result code doubles as the request code, so onFragmentResult knows which point the
        // returned POI is for.
        startFragmentForResult(SearchCallbackFragment.class, bundle, resultCode);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> fragment, int resultCode, ResultType type,
                                 NodeFragmentBundle returnData) {
        super.onFragmentResult(fragment, resultCode, type, returnData);
        // The preference screen's result counts only when it returns OK; both views refresh their
        // preference text.
        if (resultCode == ROUTE_FRAGMENT_REQUEST_CODE_TASK && ResultType.OK == type) {
            carRouteFragmentContentView.refreshPreferenceHint();
            // other mode
            routeFragmentContentView.updatePreferText();
        } else if (resultCode == RESULT_CODE_POI_START) {
            // A returned POI goes to both content views so either mode sees it; a cancelled or
            // empty pick leaves the views unchanged.
            POI poi = parsePOI(type, returnData);
            if (poi != null) {
                carRouteFragmentContentView.setStartPoi(poi);
                routeFragmentContentView.setStartPoi(poi);
            }
            // A search is started even when no POI came back; requestRoute then returns early if
            // either end is still missing.
            onRightButtonClick();
        } else if (resultCode == RESULT_CODE_POI_MID) {
            POI poi = parsePOI(type, returnData);
            if (poi != null) {
                carRouteFragmentContentView.setMidPoi(poi);
                routeFragmentContentView.setMidPoi(poi);
            }
            onRightButtonClick();
        } else if (resultCode == RESULT_CODE_POI_END) {
            POI poi = parsePOI(type, returnData);
            if (poi != null) {
                carRouteFragmentContentView.setEndPoi(poi);
                routeFragmentContentView.setEndPoi(poi);
            }
            onRightButtonClick();
        } else if (resultCode == RESULT_CODE_GORESULT) {
            // The route type reported by the result screen is used if present; otherwise the title
            // view's last route type is restored.
            RouteType curRouteType = null;
            RouteType lastRouteType = routeFragmentTitleView.getLastRouteType();
            if (returnData != null && returnData.containsKey("bundle_key_route_type")) {
                curRouteType = (RouteType) returnData.getObject("bundle_key_route_type");
            } else {
                curRouteType = lastRouteType;
            }
            routeFragmentTitleView.updateRouteType(curRouteType, true);
        }
    }

    private POI parsePOI(ResultType type, NodeFragmentBundle returnData) {
        // Only an OK result carrying "result_poi" yields a POI; any other case returns null.
        if (ResultType.OK == type && returnData != null && returnData.containsKey("result_poi")) {
            return (POI) returnData.getObject("result_poi");
        }
        return null;
    }

    // history view
    @Override
    public void onHistoryItemClick(RouteHistoryItem item) {
        // A null item is ignored.
        if (item == null) {
            return;
        }
        // check
        if ((item.getStartPOI() != null && item.getStartPOI().getName().equals("我的位置")) || (item.getEndPOI() != null && item.getEndPOI().getName().equals("我的位置"))) {
            // A history entry whose start or end is "我的位置" needs a current location fix; without
            // one the entry is refused with a "not located yet" toast.
            if (LocationProvider.getLatestLocation(5) == null) {
                ToastHelper.showLongToast("暂未定位成功，请稍候重试");
                return;
            }
        }

        // The same location check is applied to each waypoint of the entry.
        if (item.getMidPOIs() != null && item.getMidPOIs().size() > 0) {
            for (POI pt : item.getMidPOIs()) {
                if (pt.getName().equals("我的位置")) {
                    if (LocationProvider.getLatestLocation(5) == null) {
                        ToastHelper.showLongToast("暂未定位成功，请稍候重试");
                        return;
                    }
                }
            }
        }

        // Bus and walking take only start and end from the entry.
        routeFragmentContentView.setStartPoi(item.getStartPOI());
        routeFragmentContentView.setEndPoi(item.getEndPOI());
        routeFragmentContentView.updateSearchState();

        // Old waypoints are cleared first so the entry's list replaces them rather than adding to
        // them.
        carRouteFragmentContentView.clearMidPois();
        if (item.getMidPOIs() != null && item.getMidPOIs().size() > 0) {
            int index = 0;
            for (POI poi : item.getMidPOIs()) {
                // The slot index is set before each setMidPoi so waypoints fill consecutive slots;
                // with two waypoints they land in slots 0 and 1.
                carRouteFragmentContentView.selectedMidIndex = index;
                carRouteFragmentContentView.setMidPoi(poi);
                index++;
            }
        }
        // Start and end go to the car view after its waypoints, and its ready state is refreshed
        // before the search starts.
        carRouteFragmentContentView.setStartPoi(item.getStartPOI());
        carRouteFragmentContentView.setEndPoi(item.getEndPOI());
        carRouteFragmentContentView.updateRouteReadyState();
        // The search uses the tab currently shown, not a type stored in the entry.
        onRightButtonClick();
    }

    @Override
    public void deleteHistory() {
        // Only the history of the current route type is cleared.
        routeFragmentHistoryView.clearHistory(mBaseActivity,
                routeFragmentTitleView.getCurRouteType());
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        // The three mode tabs switch the route type through onTitleClick; the bottom button starts
        // the same search as the title's right button.
        switch (v.getId()) {
            case R.id.layout_bus_new://切换交通方式：公交
                onTitleClick(RouteType.BUS);
                break;
            case R.id.layout_car_new://切换交通方式：汽车
                onTitleClick(RouteType.CAR);
                break;
            case R.id.layout_foot_new://切换交通方式：步行
                onTitleClick(RouteType.ONFOOT);
                break;
            case R.id.start_search:
                onRightButtonClick();
                break;
            default:
                break;
        }
    }

    /**
     * The car title's setting button opens the same preference screen as the preference item.
     */
    @Override
    public void onSetting() {
        // go right top car click
        // when car , right icon is setting icon
        onPreferItemClick();
    }

    // life cycle
    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
        super.onNewNodeFragmentBundle(bundle);
    }

    @Override
    public void onNodeDestroyView() {
        super.onNodeDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNodeDestroy() {
        // Departure data in RouteHolder is reset when this screen is destroyed.
        RouteHolder.resetDeparture();
        // Removes the navigation listener added by each car request in requestRoute.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
        super.onNodeDestroy();
        // The registry may be null, so unregistering is skipped then.
        FragmentRegistry config = MapApplication.getConfig();
        if (config != null) {
            config.unregister(this);
        }
    }

    /**
     * Navigation guidance callbacks such as this one have empty bodies; only the route calculation
     * callbacks act.
     */
    @Override
    public void hideCross() {
    }

    @Override
    public void hideLaneInfo() {
    }

    /**
     * Reports that nothing is being spoken.
     */
    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onArrivedWayPoint(int arg0) {
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeLength) {
        // Callbacks that arrive while paused are dropped, and the progress dialog is not dismissed
        // here; callback() closes it once parsing is done.
        if (isActive() && !isPaused()) {
            // The type is read when the callback arrives, so if the user has left the car tab the
            // result is ignored and only the dialog is closed.
            final RouteType routeType = routeFragmentTitleView.getCurRouteType();
            if (routeType == RouteType.CAR) {
                POI fromPOI = carRouteFragmentContentView.getStartPOI();
                POI toPOI = carRouteFragmentContentView.getEndPOI();
                List<POI> midPOIs = carRouteFragmentContentView.getMidPOIs();
                final ICarRouteResult routeResult = new RouteCarResultData();
                routeResult.setFromPOI(fromPOI);
                routeResult.setToPOI(toPOI);
                routeResult.setMidPOIs(midPOIs);
                routeResult.setMethod("");
                // The int array from the navigation callback is passed unchanged to the path
                // parser.
                final int[] routeIds = routeLength;
                final Activity activity = getActivity();
                // Path parsing runs off the UI thread, and the result is posted back with
                // runOnUiThread because callback() touches views and starts a fragment.
                new Thread() {
                    @Override
                    public void run() {
                        ((RouteCarResultData) routeResult).parseQualelinPathData(routeIds);
                        // The activity is captured before the thread starts.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback(routeResult, routeType);
                            }
                        });
                    }
                }.start();
            } else {
                // Non-car types only need the dialog closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int error) {
        // Closes the dialog before the state check so a failed calculation never leaves it open.
        dialog.dismiss();
        if (isActive() && !isPaused()) {
            // Error 4 shows a "start and end are the same" message, error 2 the network error
            // string, and any other error a generic failure.
            if (error == 4) {
                ToastHelper.showLongToast("起点终点一致，请重新选择路线!");
            } else if (error == 2) {
                ToastHelper.showLongToast(getString(R.string.network_error_message));
            } else {
                ToastHelper.showLongToast("请求路线失败，请稍后重试!");
            }
        }

    }

    @Override
    public void onCalculateRouteSuccess() {
        // Unlike the multiple-routes callback, this one closes the dialog before parsing starts.
        if (isActive() && !isPaused()) {
            //----processing
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Here too, a type other than car when the callback arrives means no result screen is
            // opened.
            final RouteType routeType = routeFragmentTitleView.getCurRouteType();

            if (routeType == RouteType.CAR) {
                POI fromPOI = carRouteFragmentContentView.getStartPOI();
                POI toPOI = carRouteFragmentContentView.getEndPOI();
                List<POI> midPOIs = carRouteFragmentContentView.getMidPOIs();
                final ICarRouteResult routeResult = new RouteCarResultData();
                routeResult.setFromPOI(fromPOI);
                routeResult.setToPOI(toPOI);
                routeResult.setMidPOIs(midPOIs);
                routeResult.setMethod("");
                final Activity activity = getActivity();
                // The parser gets null in place of the route-id array, then the result is handed
                // to callback() on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        ((RouteCarResultData) routeResult).parseQualelinPathData(null);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback(routeResult, routeType);
                            }
                        });
                    }
                }.start();
            } else {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo info) {
    }

    /**
     * Drive results never arrive here, because requestRoute starts only bus and walking searches
     * through RouteSearch.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onGetLinkDetailInfo(String[] infoStrings, int type) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(QualelinNaviLocation location) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onReCalculateRouteForTrafficJam(int type) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] trafficFacilityInfo) {
    }

    @Override
    public void showCross(QualelinNaviCross cross) {
    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] bytes, byte[] bytes1) {
    }

    /**
     * The service facility callback has an empty body.
     */
    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] serviceFacilityInfos) {
    }
}
