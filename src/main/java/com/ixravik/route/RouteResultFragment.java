/*
 * Shows the result of a route search and lets the user re-plan it by tapping a route type in the
 * title bar. initData reads the arguments and installs the first child fragment; later,
 * onTitleClick starts a bus or walk search through RouteSearch, or a car calculation through
 * QualelinNavi. The asynchronous result handlers build result data and pass it to callback, which
 * saves history, builds the matching child fragment and swaps it into the container.
 * routeResultData, carMidPOIs, dialog and the static fields of RouteHolder are shared across these
 * steps, and the handlers expect requestRoute to have created dialog first.
 */
package com.ixravik.route;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.bus.RouteBusResultData;
import com.ixravik.route.bus.RouteBusResultFragment;
import com.ixravik.route.car.RouteCarResultData;
import com.ixravik.route.car.RouteCarResultMapFragment;
import com.ixravik.route.foot.RouteFootResultData;
import com.ixravik.route.foot.RouteFootResultMapFragment;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.view.RouteFragmentTitleView;
import com.ixravik.settings.controller.RouteHistoryManager;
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
import unnamed.RouteHelper;
import unnamed.RouteResultView;
import unnamed.RouteHolder;

public class RouteResultFragment extends NodeFragment implements RouteFragmentTitleView.OnTitleBarClickListener, QualelinNaviListener, RouteSearch.OnRouteSearchListener, RouteResultView {
    /**
     * These keys are read from this fragment's own arguments in initData and written again into
     * each child's arguments in buildChildFragment, so the children read the same keys.
     */
    public static final String BUNDLE_KEY_OBJ_RESULT = "key_result";
    public static final String BUNDLE_KEY_INT_TYPE = "key_type";
    public static final String BUNDLE_KEY_BOOL_FAVORITES = "key_favorites";
    public static final String BUNDLE_KEY_OBJ_TITLEICONS = "key_titleicons";
    public static final String BUNDLE_KEY_OBJ_MIDPOI = "key_midpoi";


    /**
     * Stays false unless the arguments carry the key. It is copied into every child bundle, and
     * when true it hides the right title button in initData.
     */
    private boolean isFromFavorite = false;
    /**
     * Taken from the arguments in initData. Its from/to POIs are the endpoints for every
     * re-request, and updateStartPOI and updateEndPOI change them in place so the next request
     * uses the new points.
     */
    private IRouteResultData routeResultData;
    private RouteFragmentTitleView routeFragmentTitleView;
    /**
     * The child most recently installed, which onNodeResume resumes after the first resume.
     */
    private NodeFragment curChildFragment;
    /**
     * reset clears this on every child swap, so a listener must be set again after each child
     * change to keep receiving right-button clicks.
     */
    private RouteResultFragmentListener routeResultFragmentListener;
    /**
     * Replaced on each request. onWalkRouteSearched, onBusRouteSearched and
     * onCalculateRouteFailure call dismiss without a null check, so they rely on requestRoute
     * having assigned it.
     */
    private Dialog dialog;
    /**
     * Car waypoints. They can come from updateMiddlePOI, from the CAR branch of
     * buildChildFragment, or from RouteHolder.midPOIs when this list is null or empty at request
     * time.
     */
    private List<POI> carMidPOIs;

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_result_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData does nothing beyond reading the favorites flag
        // and type while routeFragmentTitleView is null.
        initView(view);
        initData();
    }

    /**
     * The first resume comes right after initData installed the child, so only the second and
     * later resumes are forwarded to curChildFragment.
     */
    boolean isFirstLoad = true;

    @Override
    protected void onNodeResume() {
        super.onNodeResume();
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            if (curChildFragment != null) {
                curChildFragment.invokePerformResume(curChildFragment);
            }
        }
    }

    private void initView(View view) {
        routeFragmentTitleView = (RouteFragmentTitleView) view.findViewById(R.id.route_result_fragment_title);
        routeFragmentTitleView.setBackgroundResource(R.drawable.common_bar_bg);
        routeFragmentTitleView.hideRightButton();
        routeFragmentTitleView.setOnTitleClickListener(this);
    }

    /**
     * The int type from the arguments is mapped through RouteType.getType. The child is then built
     * for getCurRouteType, which the title view reports after updateRouteType.
     */
    private void initData() {
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        if (bundle.containsKey(BUNDLE_KEY_BOOL_FAVORITES)) {
            isFromFavorite = bundle.getBoolean(BUNDLE_KEY_BOOL_FAVORITES);
        }
        int type = bundle.getInt(BUNDLE_KEY_INT_TYPE);
        if (routeFragmentTitleView != null) {
            routeFragmentTitleView.updateRouteType(RouteType.getType(type), false);
            routeResultData = (IRouteResultData) bundle.get(BUNDLE_KEY_OBJ_RESULT);
            if (isFromFavorite) {
                routeFragmentTitleView.setRightButtonStyle(RouteFragmentTitleView.RightButtonStyle.HIDDEN, getString(R.string.prefer));
                routeFragmentTitleView.setTitleIcons(RouteFragmentTitleView.TitleIcons.SHOW_TITLE_TEXTVIEW);
            } else {
                routeFragmentTitleView.setRightButtonStyle(RouteFragmentTitleView.RightButtonStyle.GRAY, getString(R.string.prefer));
            }
            // These icons are applied after the favorites branch, so when both are present they
            // replace SHOW_TITLE_TEXTVIEW.
            if (bundle.containsKey(BUNDLE_KEY_OBJ_TITLEICONS)) {
                RouteFragmentTitleView.TitleIcons titleIcons = (RouteFragmentTitleView.TitleIcons) bundle.getObject(BUNDLE_KEY_OBJ_TITLEICONS);
                routeFragmentTitleView.setTitleIcons(titleIcons);
            }
            NodeFragment childFragment = this.buildChildFragment(routeResultData, routeFragmentTitleView.getCurRouteType());
            changeFragment(childFragment);
            curChildFragment = childFragment;
        }
    }

    @Override
    public void onTitleClick(RouteType routeType) {
        requestRoute(routeType);
    }

    /**
     * The endpoints fall back to the RouteHolder start and end only when both of the result's POIs
     * are null and both stored values are set. A partial pair is not mixed with stored values.
     */
    private void requestRoute(RouteType routeType) {
        POI poi1 = routeResultData.getFromPOI();
        POI poi2 = routeResultData.getToPOI();
        if (poi1 == null && poi2 == null && RouteHolder.endPOI != null && RouteHolder.startPOI != null) {
            poi1 = RouteHolder.startPOI;
            poi2 = RouteHolder.endPOI;
        }
        // Waypoints from RouteHolder are used only when none are held yet. A list set by
        // updateMiddlePOI or by a car result takes precedence.
        if (carMidPOIs == null || carMidPOIs.isEmpty()) {
            carMidPOIs = RouteHolder.midPOIs;
        }
        // A walk between points farther apart than 30000, as getDistanceMeters returns it, is
        // refused before any request. Because of the return, no dialog is shown and RouteHolder
        // keeps its old endpoints.
        if (routeType == RouteType.ONFOOT && DistanceUtil.getDistanceMeters(poi1.getPoint(), poi2.getPoint()) > 30000.0F) {
            ToastHelper.showLongToast("暂不支持长距离步行规划");
            return;
        }
        if (routeType == RouteType.BUS) {
            // The stored bus result is cleared first. onBusRouteSearched writes the new one into
            // RouteHolder and passes an empty RouteBusResultData, so the bus child must read the
            // route from the store.
            RouteHolder.setBusRouteResult((BusRouteResult) null);
            LatLonPoint fromPoi = new LatLonPoint(poi1.getPoint().getLatitude(), poi1.getPoint().getLongitude());
            LatLonPoint toPoi = new LatLonPoint(poi2.getPoint().getLatitude(), poi2.getPoint().getLongitude());
            RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(fromPoi, toPoi);
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(ft);
            RouteSearch search = new RouteSearch(mBaseActivity);
            search.setRouteSearchListener(this);
            search.calculateBusRouteAsyn(query);
            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        } else if (routeType == RouteType.CAR) {
            // Registers this fragment on the navi singleton so the calculation results reach
            // onCalculateRouteSuccess, onCalculateMultipleRoutesSuccess or
            // onCalculateRouteFailure. onNodeDestroy removes the registration.
            QualelinNavi naviManager = QualelinNavi.getInstance(this.getActivity());
            naviManager.addQualelinNaviListener(this);
            List<NaviLatLng> sPointList = new ArrayList<NaviLatLng>();//起点
            List<NaviLatLng> ePointList = new ArrayList<NaviLatLng>();//终点
            List<NaviLatLng> iPointList = new ArrayList<NaviLatLng>();//途径点
            sPointList.add(new NaviLatLng(poi1.getPoint().getLatitude(), poi1.getPoint().getLongitude()));
            ePointList.add(new NaviLatLng(poi2.getPoint().getLatitude(), poi2.getPoint().getLongitude()));
            // A null waypoint list sends an empty list to the calculation, so the route runs
            // directly from start to end.
            if (carMidPOIs != null) {
                for (POI mid : carMidPOIs) {
                    iPointList.add(new NaviLatLng(mid.getPoint().getLatitude(), mid.getPoint().getLongitude()));
                }
            }

            // drive strategy derived from the saved car method
            int strategy = CategoryHelper.toDriveStrategy(RouteHelper.loadCarMethod());
            naviManager.calculateDriveRoute(sPointList, iPointList, ePointList, strategy, false);
            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        } else {
            // Every type other than BUS and CAR takes this walking path.
            LatLonPoint fromPoi = new LatLonPoint(poi1.getPoint().getLatitude(), poi1.getPoint().getLongitude());
            LatLonPoint toPoi = new LatLonPoint(poi2.getPoint().getLatitude(), poi2.getPoint().getLongitude());
            RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(fromPoi, toPoi);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(ft);
            query.setTactics(Integer.valueOf("11"));
            RouteSearch search = new RouteSearch(mBaseActivity);
            search.setRouteSearchListener(this);
            search.calculateWalkRouteAsyn(query);
            dialog = DialogUtil.createProgressDialog(MapApplication.getContext().getString(R.string.progress_message));
            dialog.show();
        }
        // Stored after the request is sent. The result handlers fall back to these values when
        // routeResultData has no endpoints, which lets a chain of re-requests keep its endpoints.
        RouteHolder.setStartPOI(poi1);
        RouteHolder.setEndPOI(poi2);
    }

    @Override
    public void onLeftButtonClick() {
        // Closing is ignored when initView has not set up the title view.
        if (routeFragmentTitleView == null) {
            return;
        }
        finishFragment();
    }

    @Override
    public void onRightButtonClick() {
        if (routeResultFragmentListener != null) {
            routeResultFragmentListener.onRouteResultAction();
        }
    }

    /**
     * A null child, which buildChildFragment returns for a type outside its three cases, leaves
     * the current child in place and skips reset.
     */
    private void changeFragment(NodeFragment fragment) {
        if (fragment != null) {
            reset();
            replaceFragment(fragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.route_result_fragment_container, fragment);
        // Results can arrive after the host has saved its state. Committing while allowing state
        // loss avoids the exception that a normal commit throws then, but the swap may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    private void reset() {
        if (routeFragmentTitleView != null) {
            routeFragmentTitleView.hideRightButton();
        }
        if (routeResultFragmentListener != null) {
            routeResultFragmentListener = null;
        }
    }

    /**
     * Results that arrive while the fragment is inactive or paused are dropped. An empty BUS
     * result still installs the bus child, because that child reads its route from RouteHolder. An
     * empty car or walk result only shows a failure toast and keeps the current child.
     */
    public void callback(IRouteResultData routeResultData, RouteType type) {
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        if (routeResultData == null || !routeResultData.hasData()) {
            if (type == RouteType.BUS) {
                if (routeFragmentTitleView != null) {
                    routeFragmentTitleView.setRouteType(type);
                    NodeFragment childFragment = this.buildChildFragment(routeResultData, type);
                    changeFragment(childFragment);
                    curChildFragment = childFragment;
                }
            } else {
                ToastHelper.showLongToast("请求路线失败，请稍后重试!");
            }
        } else {
            if (routeFragmentTitleView != null) {
                routeFragmentTitleView.setRouteType(type);
                NodeFragment childFragment = this.buildChildFragment(routeResultData, type);
                changeFragment(childFragment);
                curChildFragment = childFragment;
            }
        }
    }

    /**
     * Each branch first saves the result to route history, then gives the new child a bundle with
     * the favorites flag and the result object. The casts assume the data class matches the type,
     * so RouteCarResultData must go with CAR and so on.
     */
    private NodeFragment buildChildFragment(IRouteResultData routeResultData, RouteType type) {
        NodeFragment childFragment = null;
        switch (type) {
            case BUS:
                RouteHistoryManager historyManager1 = new RouteHistoryManager(this.getActivity());
                historyManager1.saveBusRouteHistory((IBusRouteResult) routeResultData);
                childFragment = new RouteBusResultFragment();
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putBoolean(BUNDLE_KEY_BOOL_FAVORITES, isFromFavorite);
                bundle.putObject(BUNDLE_KEY_OBJ_RESULT, routeResultData);
                childFragment.setNodeFragmentBundleArguments(bundle);
                break;
            case CAR:
                ICarRouteResult carRouteResult = (ICarRouteResult) routeResultData;
                RouteHistoryManager historyManager2 = new RouteHistoryManager(this.getActivity());
                historyManager2.saveCarRouteHistory((ICarRouteResult) routeResultData);

                // Keeps the car result's waypoints so that switching back to car later plans
                // through the same points.
                this.carMidPOIs = carRouteResult.getMidPOIs();

                NodeFragmentBundle bundle2 = new NodeFragmentBundle();
                bundle2.putBoolean(BUNDLE_KEY_BOOL_FAVORITES, isFromFavorite);
                bundle2.putObject(BUNDLE_KEY_OBJ_RESULT, routeResultData);

                childFragment = new RouteCarResultMapFragment();
                childFragment.setNodeFragmentBundleArguments(bundle2);
                break;
            case ONFOOT:
                RouteHistoryManager historyManager3 = new RouteHistoryManager(this.getActivity());
                historyManager3.saveOnFootHistory((IFootRouteResult) routeResultData);
                childFragment = new RouteFootResultMapFragment();
                NodeFragmentBundle bundle3 = new NodeFragmentBundle();
                bundle3.putBoolean(BUNDLE_KEY_BOOL_FAVORITES, isFromFavorite);
                bundle3.putObject(BUNDLE_KEY_OBJ_RESULT, routeResultData);
                childFragment.setNodeFragmentBundleArguments(bundle3);
                break;
        }
        return childFragment;
    }

    @Override
    public RouteFragmentTitleView getTitleView() {
        return routeFragmentTitleView;
    }

    @Override
    public void setOnRouteResultFragmentListener(RouteResultFragmentListener listener) {
        routeResultFragmentListener = listener;
    }

    /**
     * Forwards each result to every NodeFragment child before handling it here, so a child that
     * started the request gets its answer.
     */
    @Override
    public void onFragmentResult(Class<? extends NodeFragment> fragmentClass, int requestCode, ResultType resultType,
                                 NodeFragmentBundle bundle) {
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null && list.size() > 0) {
            for (Fragment f : list) {
                if (f instanceof NodeFragment) {
                    ((NodeFragment) f).onFragmentResult(fragmentClass, requestCode, resultType, bundle);
                }
            }
        }
        super.onFragmentResult(fragmentClass, requestCode, resultType, bundle);
    }

    @Override
    public void updateStartPOI(POI poi) {
        routeResultData.setFromPOI(poi);
    }

    /**
     * Set only here and by a car result. A non-empty list also blocks the RouteHolder waypoints in
     * requestRoute.
     */
    public void updateMiddlePOI(List<POI> poiList) {
        this.carMidPOIs = poiList;
    }

    @Override
    public void updateEndPOI(POI poi) {
        routeResultData.setToPOI(poi);
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
    }

    @Override
    public void onNodeDestroy() {
        // Reports the route type currently selected in the title to the caller under
        // "bundle_key_route_type". This is done before super.onNodeDestroy runs.
        if (routeFragmentTitleView != null) {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putObject("bundle_key_route_type", routeFragmentTitleView.getCurRouteType());
            setResult(ResultType.OK, bundle);
        }
        super.onNodeDestroy();
        // Removes the listener added in the CAR branch of requestRoute so the navi singleton no
        // longer calls back into this fragment.
        QualelinNavi.getInstance(MapApplication.getContext()).removeQualelinNaviListener(this);
        FragmentRegistry mFragmentRegistry = MapApplication.getConfig();
        if (mFragmentRegistry != null) {
            mFragmentRegistry.unregister(this);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // The dialog is dismissed before the active check, so it closes even when the result is
        // then ignored.
        dialog.dismiss();
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        if (errorCode == 0) {
            // Code 0 with no paths does nothing more: no child swap and no toast.
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                IFootRouteResult data = new RouteFootResultData();
                POI poi1 = routeResultData.getFromPOI();
                POI poi2 = routeResultData.getToPOI();
                if (poi1 == null && poi2 == null && RouteHolder.endPOI != null && RouteHolder.startPOI != null) {
                    poi1 = RouteHolder.startPOI;
                    poi2 = RouteHolder.endPOI;
                }
                data.setFromPOI(poi1);
                data.setToPOI(poi2);
                ((RouteFootResultData) data).parseSearchDataForFoot(result);
                callback(data, RouteType.ONFOOT);
            }

        } else if (errorCode == 27) {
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

    /**
     * Left empty because car routes are calculated through QualelinNavi, not RouteSearch.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        dialog.dismiss();
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        // The result is stored without checking errorCode, even when it is null. callback then
        // always installs the bus child, which reads whatever was stored here.
        RouteHolder.setBusRouteResult(result);
        callback(new RouteBusResultData(), RouteType.BUS);
    }

    @Override
    public void onCalculateRouteSuccess() {
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        // Uses the title's last route type, so a calculation that finishes after the user has
        // moved away from car only closes the dialog.
        final RouteType lastRouteType = routeFragmentTitleView.getLastRouteType();
        if (lastRouteType == RouteType.CAR) {
            POI poi1 = routeResultData.getFromPOI();
            POI poi2 = routeResultData.getToPOI();
            if (poi1 == null && poi2 == null && RouteHolder.endPOI != null && RouteHolder.startPOI != null) {
                poi1 = RouteHolder.startPOI;
                poi2 = RouteHolder.endPOI;
            }
            final ICarRouteResult carRouteResult = new RouteCarResultData();
            carRouteResult.setFromPOI(poi1);
            carRouteResult.setToPOI(poi2);
            carRouteResult.setMidPOIs(carMidPOIs);
            carRouteResult.setMethod("");
            // Path parsing runs off the UI thread. The child swap and the dialog dismissal are
            // posted back to the UI thread, and both are skipped if the fragment has been detached
            // from its activity by the time parsing ends.
            new Thread() {
                @Override
                public void run() {
                    ((RouteCarResultData) carRouteResult).parseQualelinPathData(null);
                    Activity activity = RouteResultFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback(carRouteResult, lastRouteType);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }.start();

        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        dialog.dismiss();
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        // Code 2 shows the network error resource. Every other code shows the generic failure
        // text.
        if (errorCode == 2) {
            ToastHelper.showLongToast(getString(R.string.network_error_message));
        } else {
            ToastHelper.showLongToast("请求路线失败，请稍后重试!");
        }
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(final int[] ints) {
        if (!this.isActive() || this.isPaused()) {
            return;
        }
        RouteType lastRouteType = routeFragmentTitleView.getLastRouteType();
        if (lastRouteType == RouteType.CAR) {
            POI poi1 = routeResultData.getFromPOI();
            POI poi2 = routeResultData.getToPOI();
            if (poi1 == null && poi2 == null && RouteHolder.endPOI != null && RouteHolder.startPOI != null) {
                poi1 = RouteHolder.startPOI;
                poi2 = RouteHolder.endPOI;
            }
            final ICarRouteResult carRouteResult = new RouteCarResultData();
            carRouteResult.setFromPOI(poi1);
            carRouteResult.setToPOI(poi2);
            carRouteResult.setMidPOIs(carMidPOIs);
            carRouteResult.setMethod("");
            final RouteType finalLastRouteType = lastRouteType;
            new Thread() {
                @Override
                public void run() {
                    ((RouteCarResultData) carRouteResult).parseQualelinPathData(ints);
                    Activity activity = RouteResultFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback(carRouteResult, finalLastRouteType);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }.start();

        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Of the navi callbacks, only the route calculation results above are used. The guidance,
     * lane, cross and facility events are left empty.
     */
    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetLinkDetailInfo(String[] strings, int i) {

    }

    @Override
    public void onSetting() {

    }


    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] qualelinServiceFacilityInfos) {

    }

    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] qualelinNaviTrafficFacilityInfos) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }


    @Override
    public void onLocationChange(QualelinNaviLocation qualelinNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    /**
     * Always reports that nothing is being spoken.
     */
    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void showCross(QualelinNaviCross qualelinNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] qualelinLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo naviDirectionInfo) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam(int i) {

    }

    /**
     * Called from onRightButtonClick when the right title button is tapped, while a listener is
     * set.
     */
    public interface RouteResultFragmentListener {
        void onRouteResultAction();
    }
}
