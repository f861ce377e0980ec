/*
 * Shows the car route results on the map. It takes an ICarRouteResult from the node arguments,
 * builds one footer page per path in a ViewPager that is kept in step with a tab layout, and draws
 * the focused path through RouteDrawer and RouteCameraController. Drawing runs on a two-thread
 * pool: reExecuteDraw cancels the pending FutureTask, wraps a fresh DrawRouteCallable and submits
 * it. Resume does a full draw with zoom, and page changes redraw only the selected route. Choosing
 * a preference calls reRoute, which listens to QualelinNavi only until the calculation reports
 * success or failure. The pool is created in onNodeCreate, views and data are set up in
 * onViewCreated, drawing is cancelled in onNodePause, and the pool is shut down in onNodeDestroy.
 */
package com.ixravik.route.car;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.POI;
import com.ixravik.route.RouteResultFragment;
import com.ixravik.route.RouteTaskSelectedFragment;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationResult;
import com.ixravik.route.view.RouteCarResultTabLayout;
import com.ixravik.route.view.RouteFragmentTitleView;
import com.ixravik.route.view.ViewPagerAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import unnamed.AvoidDoubleClickListener;
import unnamed.ErrorLogger;
import unnamed.LogHelper;
import unnamed.CategoryHelper;
import unnamed.CarNaviLauncher;
import unnamed.RouteCameraController;
import unnamed.RouteHelper;
import unnamed.RouteResultView;
import unnamed.RouteDrawer;

/**
 * Implements QualelinNaviListener so reRoute can learn when its route calculation ends. Only the
 * calculation result callbacks do anything; the other callbacks are empty.
 */
public class RouteCarResultMapFragment extends MapInteractiveFragment implements QualelinNaviListener {
    /**
     * Argument keys read by initData; the result under this key is cast to ICarRouteResult.
     */
    public static final String BUNDLE_KEY_RESULT = "key_result";
    public static final String BUNDLE_KEY_BOOL_FAVORITES = "key_favorites";
    /**
     * Request code passed to startFragmentForResult for RouteTaskSelectedFragment; an OK result
     * for it triggers reRoute in onFragmentResult.
     */
    private static final int REQ_CODE_CAR_PREFER = 100;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private RouteCarResultTabLayout routeCarResultTabLayout;
    private RouteDrawer drawMapLineTools;
    private RouteCameraController routeOperateLineStation;
    private ICarRouteResult carRouteResult;
    /**
     * Index of the selected page, passed to zoomToCarRoute. Only setcurrentPoint changes it, and
     * only after its range check passes.
     */
    private int currentItem = 0;

    private TextView tv_carPrefer;
    private TextView tv_carIncidentTips;
    private TextView tv_carAvoidJamTips;

    /**
     * When true, initData registers no preference listener and setCarTipsShow keeps every tip view
     * hidden.
     */
    private boolean isFromFavorite = false;
    private RouteFragmentTitleView routeFragmentTitleView;

    /**
     * The pool is created once in onNodeCreate. futureTask is replaced on each reExecuteDraw and
     * is also read by onShutdown to choose how the pool is stopped.
     */
    private ExecutorService executor;
    private FutureTask<Integer> futureTask;
    private DrawRouteCallable drawCallableInit;

    @Override
    public void onNodeCreate(Bundle bundle) {
        super.onNodeCreate(bundle);
        // Auto-clear is switched on here, switched off in onNodePause and switched back on in
        // onNodeDestroy.
        getMapHolder().getOverlayManager().setAutoClear(true);
        // The pool must exist before the first draw in onNodeResume, because executeDraw silently
        // does nothing while executor is null.
        initThreadPool();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_car_result_map_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapCustomizeManager().enableView(-449);
        // initView must run first: initData writes into the tab layout and title view that
        // initView looks up.
        initView(view);
        initData();
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        getMapHolder().getGpsController().unLockGpsButton();
        // carRouteResult stays null when the arguments held no result; initData then returned
        // before creating the drawers, so drawing is skipped. The true flag asks for the full
        // draw, meaning all routes plus the camera zoom.
        if (carRouteResult != null) new Thread(new Runnable() {
            @Override
            public void run() {
                reExecuteDraw(true);
            }
        }).start();
    }

    @Override
    public void onNodeDestroy() {
        // After onNodePause's cancelTask, the task is either cancelled or was already done, so
        // onShutdown reaches one of its two shutdown branches.
        onShutdown();
        getMapHolder().getOverlayManager().setAutoClear(true);
        super.onNodeDestroy();
    }

    @Override
    public void onNodePause() {
        // Cancels and interrupts any pending or running draw before the map view state is reset.
        cancelTask();
        getMapHolder().getOverlayManager().setAutoClear(false);
        getMapHolder().resetViewState();
        super.onNodePause();
    }

    protected NodeFragment getFragmentContainerLastFragment() {
        // The cast throws ClassCastException if the parent is not a NodeFragment.
        return (NodeFragment) getParentFragment();
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> targetFragmentClass, int requestCode, ResultType resultCode, NodeFragmentBundle data) {
        // Only the preference request is handled here; every result still reaches super.
        switch (requestCode) {
            case REQ_CODE_CAR_PREFER:
                if (ResultType.OK == resultCode) {
                    reRoute();
                }
                break;
        }
        super.onFragmentResult(targetFragmentClass, requestCode, resultCode, data);
    }

    private void initView(View containerView) {
        viewPager = (ViewPager) containerView.findViewById(R.id.footer_viewpager);
        // Stops the widgets inside the footer pages from taking focus.
        viewPager.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);
        routeCarResultTabLayout = (RouteCarResultTabLayout) containerView.findViewById(R.id.car_tab_layout);
        routeCarResultTabLayout.setOnTabChangeListener(new RouteCarResultTabLayout.OnTabChangeListener() {
            @Override
            public void onTabChanged(int tabIndex) {
                // a second tap on the current tab opens the detail page
                if(tag == tabIndex){
                    NodeFragmentBundle naviBundle = new NodeFragmentBundle();
                    naviBundle.putObject("bundle_key_result", carRouteResult);
                    startFragment(RouteCarResultDetailFragment.class, naviBundle);
                }
                // Without smooth scroll the page changes at once. ViewPager calls onPageSelected
                // only when the index actually changes, which leads to setcurrentPoint and a
                // redraw.
                viewPager.setCurrentItem(tabIndex, false);
                JSONObject rjson = new JSONObject();
                try {
                    rjson.put("itemid",tabIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // tag is updated after the comparison so the next tap compares against this one.
                // Example: tag 0, tap tab 1 shows page 1 and sets tag to 1; tapping tab 1 again
                // opens the detail page. Because tag starts at 0, a first tap on tab 0 also opens
                // it.
                tag = tabIndex;
            }
        });
        tv_carPrefer = (TextView) containerView.findViewById(R.id.car_prefer);
        tv_carPrefer.setOnClickListener(onCarPreferClickListener);
        tv_carIncidentTips = (TextView) containerView.findViewById(R.id.car_incident_tip);
        tv_carIncidentTips.setOnClickListener(onIncidentTipClickListener);
        tv_carAvoidJamTips = (TextView) containerView.findViewById(R.id.car_avoidjam_tip);
        tv_carAvoidJamTips.setOnClickListener(onAvoidJamTipClickListener);
        // The parent must be a RouteResultView, otherwise this cast throws.
        routeFragmentTitleView = ((RouteResultView) getParentFragment()).getTitleView();
    }

    private void initData() {
        NodeFragmentBundle data = getNodeFragmentArguments();
        // Without the key, isFromFavorite keeps its default of false.
        if (data.containsKey(BUNDLE_KEY_BOOL_FAVORITES)) {
            isFromFavorite = data.getBoolean(BUNDLE_KEY_BOOL_FAVORITES);
        }
        carRouteResult = (ICarRouteResult) data.get(BUNDLE_KEY_RESULT);
        // With no result, the drawers and footer are never built; onNodeResume's null check then
        // stops any draw.
        if (carRouteResult == null) return;
        routeCarResultTabLayout.setData(carRouteResult);
        // Both branches hide the right button. Only the non-favorite branch sets its label and
        // registers the action that opens the preference page for a result.
        if (isFromFavorite) {
            routeFragmentTitleView.setRightButtonStyle(RouteFragmentTitleView.RightButtonStyle.HIDDEN,getString(R.string.prefer));
        } else {
            routeFragmentTitleView.setRightButtonResId(R.string.pian_hao);
            routeFragmentTitleView.setRightButtonStyle(RouteFragmentTitleView.RightButtonStyle.HIDDEN
                    ,getString(R.string.prefer));
            ((RouteResultView) getParentFragment()).setOnRouteResultFragmentListener(new RouteResultFragment.RouteResultFragmentListener() {
                @Override
                public void onRouteResultAction() {
                    startFragmentForResult(RouteTaskSelectedFragment.class, REQ_CODE_CAR_PREFER);
                }
            });
        }

        // The drawer is given the result object here; reRoute never replaces carRouteResult, so
        // the drawer keeps working on this same instance.
        drawMapLineTools = new RouteDrawer(getContext(), carRouteResult, getMapHolder());
        routeOperateLineStation = new RouteCameraController(getMapHolder());
        // Must follow the creation of routeOperateLineStation, because initFooterView sets its
        // padding.
        initFooterView();
    }

    private void initFooterView() {

        NavigationResult naviRoute = carRouteResult.getNaviResultData();
        // Tips for the focused path are set before the pages are built.
        setCarTipsShow(carRouteResult.getFocusNavigationPath());

        // pathNum bounds the loops that index paths, so paths needs at least pathNum entries or
        // the loop throws.
        int routeNum = naviRoute.pathNum;
        NavigationPath[] paths = naviRoute.paths;
        ArrayList<View> viewpagerLists = new ArrayList<View>();
        // The multi-path layout makes the title and detail area clickable and has no main
        // description. The single layout shows the main description text and makes it clickable.
        // In both layouts the navigation button carries the path index as its tag, which
        // mClickListener reads.
        if (routeCarResultTabLayout.hasMultiplePaths()) {
            for (int i = 0; i < routeNum; i++) {
                View pageListForCar = getLayoutInflater(null).inflate(R.layout.route_car_result_tab_content, null);
                pageListForCar.findViewById(R.id.car_footer_title).setOnClickListener(mClickListener);
                pageListForCar.findViewById(R.id.car_footer_navi).setOnClickListener(mClickListener);
                pageListForCar.findViewById(R.id.car_navi_detail_layout).setOnClickListener(mClickListener);
                pageListForCar.findViewById(R.id.car_footer_navi).setTag(i);
                TextView groupDesView = (TextView) pageListForCar.findViewById(R.id.group_des);
                TextView subDesView = (TextView) pageListForCar.findViewById(R.id.car_footer_sub_des);
                subDesView.setText(paths[i].getSubDesSP(), TextView.BufferType.SPANNABLE);
                // An empty or null group description hides the view rather than leaving a blank
                // line.
                if (TextUtils.isEmpty(paths[i].getGroupDes())) {
                    groupDesView.setVisibility(View.GONE);
                } else {
                    groupDesView.setText(paths[i].getGroupDes());
                }
                viewpagerLists.add(pageListForCar);
            }
        } else {
            for (int i = 0; i < routeNum; i++) {
                View pageListForCar = getLayoutInflater(null).inflate(R.layout.route_fromto_car_footer_content_title, null);
                pageListForCar.findViewById(R.id.car_footer_main_des).setOnClickListener(mClickListener);
                pageListForCar.findViewById(R.id.car_footer_navi).setOnClickListener(mClickListener);
                pageListForCar.findViewById(R.id.car_footer_navi).setTag(i);

                TextView mainDesView = (TextView) pageListForCar.findViewById(R.id.car_footer_main_des);
                TextView groupDesView = (TextView) pageListForCar.findViewById(R.id.group_des);
                TextView subDesView = (TextView) pageListForCar.findViewById(R.id.car_footer_sub_des);
                mainDesView.setText(paths[i].getMainDesStr());
                subDesView.setText(paths[i].getSubDesSP(), TextView.BufferType.SPANNABLE);
                if(TextUtils.isEmpty(paths[i].getGroupDes())){
                    groupDesView.setVisibility(View.GONE);
                }else{
                    groupDesView.setText(paths[i].getGroupDes());
                }
                viewpagerLists.add(pageListForCar);
            }
        }
        // A single route uses the controller's default padding, and any other count uses the fixed
        // 40, 100, 40, 160 values.
        if (routeNum == 1) {
            routeOperateLineStation.setDefaultPadding();
        } else {
            routeOperateLineStation.setPadding(40, 100, 40, 160);
        }

        viewPagerAdapter = new ViewPagerAdapter(viewpagerLists);
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();

        // Both swipes and tab-driven setCurrentItem calls arrive here; only onPageSelected acts.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                LogHelper.logError("@@@", "onPageSelected");
                setcurrentPoint(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        carRouteResult.getFocusRouteIndex();
        // Clears the station focus to -1, the same value setcurrentPoint writes on every page
        // change.
        carRouteResult.setFocusStationIndex(-1);
    }

    /**
     * Every tip is hidden first, and favorites stop there. Unseen incident or jam text takes
     * priority: it shows one or both tips and returns, skipping the time tip and the toast.
     * Otherwise the time tip appears when tmcTime is positive, and limitRoadFlag 1 shows a long
     * toast. Example: incidentStr set with hasShowIncident false and avoidJamAreaStr empty shows
     * only the incident tip. A null path changes nothing.
     */
    private void setCarTipsShow(NavigationPath currRoute) {
        if (currRoute != null) {
            tv_carPrefer.setVisibility(View.GONE);
            tv_carIncidentTips.setVisibility(View.GONE);
            tv_carAvoidJamTips.setVisibility(View.GONE);
            if (isFromFavorite) {
                return;
            }
            // && binds tighter than ||, so this reads as an unseen incident OR an unseen jam area.
            if (!TextUtils.isEmpty(currRoute.incidentStr) && !currRoute.hasShowIncident
                    || !TextUtils.isEmpty(currRoute.avoidJamAreaStr) && !currRoute.hasShowAvoidJamArea) {
                if (!TextUtils.isEmpty(currRoute.incidentStr) && !currRoute.hasShowIncident) {
                    tv_carIncidentTips.setVisibility(View.VISIBLE);
                    tv_carIncidentTips.setText(currRoute.incidentStr);
                }
                if (!TextUtils.isEmpty(currRoute.avoidJamAreaStr) && !currRoute.hasShowAvoidJamArea) {
                    tv_carAvoidJamTips.setVisibility(View.VISIBLE);
                    tv_carAvoidJamTips.setText(currRoute.avoidJamAreaStr);
                }
                return;
            }
            // Reached only when no tip is pending; clears the suggest-on-foot flag on the result.
            if (carRouteResult.isSuggestOnfoot()) {
                carRouteResult.setSuggestOnfoot(false);
            }
            if (currRoute.tmcTime > 0) {
                tv_carPrefer.setVisibility(View.VISIBLE);
                tv_carPrefer.setText(currRoute.getTmcTimeDescSP(), TextView.BufferType.SPANNABLE);
                tv_carAvoidJamTips.setVisibility(View.GONE);
            } else {
                tv_carAvoidJamTips.setVisibility(View.GONE);
                tv_carPrefer.setVisibility(View.GONE);
            }
            if (currRoute.limitRoadFlag == 1) {
                ToastHelper.showLongToast("已为您规避限行路段");
            }
        }
    }

    private View.OnClickListener onCarPreferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reRoute reads the method back through loadCarMethod, so the saved value picks the
            // drive strategy.
            RouteHelper.saveCarMethod("7");
            reRoute();
        }
    };

    private View.OnClickListener onAvoidJamTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                NavigationPath currRoute = carRouteResult.getFocusNavigationPath();
                // The flag is stored on the path, so later setCarTipsShow calls for this path no
                // longer show the jam tip. Failures such as a null focus path are only logged.
                currRoute.hasShowAvoidJamArea = true;
                tv_carAvoidJamTips.setVisibility(View.GONE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener onIncidentTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                NavigationPath currRoute = carRouteResult.getFocusNavigationPath();
                // Same as the jam tip: marks the incident as seen on the focused path so it stays
                // hidden for that path.
                currRoute.hasShowIncident = true;
                tv_carIncidentTips.setVisibility(View.GONE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Last tab index handled by the tab listener, used to spot a repeat tap.
     */
    private int tag = 0;

    private void setcurrentPoint(int currentItem) {
        try{
            // The tab moves before the range check, so an out-of-range index moves only the tab.
            // Example: with 3 pages, index 3 fails the check and returns.
            routeCarResultTabLayout.setCurrentTab(currentItem);
            if (currentItem < 0 || currentItem > viewPagerAdapter.getCount() - 1) {
                return;
            }
            this.currentItem = currentItem;
            // Focus moves to the new path before the tips are refreshed, because setCarTipsShow
            // reads the focused path.
            carRouteResult.setFocusRouteIndex(this.currentItem);
            setCarTipsShow(carRouteResult.getFocusNavigationPath());
            carRouteResult.setFocusStationIndex(-1);
            // Redraws only the selected route. The call runs on the UI thread and is synchronized
            // with the resume thread.
            reExecuteDraw(false);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * 添加车导航路线
     */
    private void addCarRouteToMap(boolean isFirstTime, ICarRouteResult result) {
        LogHelper.logError("@@@", "addCarRouteToMap----------------------------");
        if(!isActive()) return;
        try {
            if (isFirstTime) {
                drawMapLineTools.showAllRoutes(false);
                drawMapLineTools.drawSelectedRoute();
                routeOperateLineStation.zoomToCarRoute(carRouteResult, currentItem);
            } else {
                drawMapLineTools.drawSelectedRoute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重新算路
     */
    private void reRoute() {
        // The listener is added on every call and removed by onCalculateRouteSuccess,
        // onCalculateRouteFailure or onCalculateMultipleRoutesSuccess.
        QualelinNavi.getInstance(getActivity()).addQualelinNaviListener(this);
        POI startPOI = carRouteResult.getFromPOI();
        POI endPOI = carRouteResult.getToPOI();
        List<POI> wayPOIs = carRouteResult.getMidPOIs();
        List<NaviLatLng> startPoint = new ArrayList<NaviLatLng>();
        List<NaviLatLng> endPoint = new ArrayList<NaviLatLng>();
        List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
        // Start and end POIs and their points must be non-null. A null waypoint list gives an
        // empty waypoint list.
        startPoint.add(new NaviLatLng(startPOI.getPoint().getLatitude(), startPOI.getPoint().getLongitude()));
        endPoint.add(new NaviLatLng(endPOI.getPoint().getLatitude(), endPOI.getPoint().getLongitude()));
        if (wayPOIs != null) {
            for (POI wayPOI : wayPOIs) {
                wayPoints.add(new NaviLatLng(wayPOI.getPoint().getLatitude(), wayPOI.getPoint().getLongitude()));
            }
        }
        // The strategy comes from the saved car method, such as the value written by the
        // preference tip.
        int strategy = CategoryHelper.toDriveStrategy(RouteHelper.loadCarMethod());
        QualelinNavi.getInstance(getActivity()).calculateDriveRoute(startPoint, wayPoints, endPoint, strategy, false);
    }

    @Override
    public boolean isSpeaking() {
        // Always reports that nothing is being spoken.
        return false;
    }

    @Override
    public void showCross(QualelinNaviCross naviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] laneBackgrundLine, byte[] laneFrontLine) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess() {
        // Unregisters so that later navigation events no longer reach this fragment.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(QualelinNaviLocation naviLocationInfo) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo direction) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam(int strategy) {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onGetLinkDetailInfo(String[] linkDetailInfos, int secondDistance) {

    }

    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] serviceFacilityInfo) {

    }

    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] facilityInfo) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(final int[] routeIds) {
        // Same unregistering as single-route success; the route ids are not used.
        QualelinNavi.getInstance(getActivity()).removeQualelinNaviListener(this);
    }

    /**
     * Shared by the clickable views of every footer page; the view id chooses the action.
     */
    private View.OnClickListener mClickListener = new AvoidDoubleClickListener() {


        @Override
        public void onAvoidDoubleClick(final View v) {
            int id = v.getId();
            switch (id) {
                // Both the detail area and the main description open the detail page with the
                // whole result.
                case R.id.car_navi_detail_layout:
                case R.id.car_footer_main_des:

                    NodeFragmentBundle data = new NodeFragmentBundle();
                    data.putObject("bundle_key_result", carRouteResult);
                    startFragment(RouteCarResultDetailFragment.class, data);
                    JSONObject rjson = new JSONObject();
                    try {
                        rjson.put("itemid",carRouteResult.getFocusRouteIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.car_footer_navi:
                    CarNaviLauncher.saveDestination(getActivity(),carRouteResult.getToPOI());
                    // The tag is the Integer path index set in initFooterView. Focus is set before
                    // startNavi so navigation follows the tapped page's path.
                    final int index = (Integer) v.getTag();
                    carRouteResult.setFocusRouteIndex(index);
                    CarNaviLauncher.startNavi(getActivity(),carRouteResult,false, false);
                    break;
            }

        }
    };

    /**
     * call returns the Integer 0 from drawRoute. addToMap selects the first-time full draw in
     * addCarRouteToMap.
     */
    class DrawRouteCallable implements Callable {

        private boolean addToMap = true;

        public DrawRouteCallable(boolean add2Map) {
            this.addToMap = add2Map;
        }

        @Override
        public Object call() throws Exception {
            return drawRoute();
        }

        public Integer drawRoute() throws Exception {
            addCarRouteToMap(addToMap, carRouteResult);
            return 0;
        }

    }


    private void initThreadPool() {
        // The null check keeps a repeated onNodeCreate from building a second pool; two threads
        // are fixed.
        if (executor == null)
            executor = Executors.newFixedThreadPool(2);
    }

    /**
     * The task's done() runs when the task finishes, fails or is cancelled. On a cancelled full
     * draw, get throws CancellationException, and auto-clear is then turned off, on the UI thread
     * if the fragment is still active.
     */
    private void initTask(final boolean addToMap) {
        drawCallableInit = new DrawRouteCallable(addToMap);

        futureTask = new FutureTask<Integer>(drawCallableInit) {
            @Override
            protected void done() {
                try {
                    Integer result = futureTask.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (CancellationException e) {
                    if (addToMap) {
                        if (!isActive()) {
                            getMapHolder().getOverlayManager().setAutoClear(false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getMapHolder().getOverlayManager().setAutoClear(false);
                                }
                            });
                        }
                    }
                }
            }

        };
    }

    private void executeDraw() {
        // Does nothing until both the task and the pool exist.
        if (futureTask == null || executor == null) {
            return;
        }
        executor.execute(futureTask);
    }

    /**
     * synchronized so cancel, rebuild and submit happen as one step when the resume thread and the
     * UI thread both call in.
     */
    private synchronized void reExecuteDraw(boolean addToMap) {
        cancelTask();
        initTask(addToMap);
        executeDraw();
    }

    private synchronized void cancelTask() {
        if (futureTask != null) {
            // The true flag interrupts a running draw; cancelling a task that has already finished
            // has no effect.
            futureTask.cancel(true);
        }
    }

    /**
     * A cancelled task leads to shutdownNow, which interrupts workers, and a finished one leads to
     * shutdown. A task still running and not cancelled stops neither.
     */
    private void onShutdown() {
        if (futureTask != null) {
            if (futureTask.isCancelled()) {
                if (executor != null) {
                    executor.shutdownNow();
                }
            } else if(futureTask.isDone()){
                if (executor != null) {
                    executor.shutdown();
                }
            }
        }
    }
}
