/*
 * Shows a walking route on the map with a single summary card below it. On view creation the
 * IFootRouteResult from the arguments is loaded: a RouteOverlayDrawer and a RouteCameraController
 * are created or reused, and a card with walking distance and time goes into the ViewPager. Each
 * resume redraws the route and moves the camera to it after a short delay, and each pause clears
 * the map overlays. Tapping the card opens RouteFootResultDetailFragment with the same result
 * object, whose station focus index this fragment resets on every resume.
 */
package com.ixravik.route.foot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.view.RouteFragmentTitleView;
import com.ixravik.route.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarNaviLauncher;
import unnamed.RouteCameraController;
import unnamed.RouteOverlayDrawer;

public class RouteFootResultMapFragment extends MapInteractiveFragment implements
        RouteFragmentTitleView.OnTitleBarClickListener {

    /**
     * Arguments key for the IFootRouteResult; its value differs from the detail fragment's key, so
     * callers must use this constant.
     */
    public static final String BUNDLE_KEY_RESULT = "key_result";
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;

    /**
     * Draws the route overlays; built on the first non-null load and given each later result
     * through setRouteResult.
     */
    private RouteOverlayDrawer routeFootResultController;

    private IFootRouteResult footRouteResult;
    /**
     * Moves the camera to fit the route; created on the first non-null load and then kept.
     */
    public RouteCameraController routeOperateLineStation;

    /**
     * 标题回调函数
     */

    @Override
    public void onLeftButtonClick() {
        // The title's left button closes this fragment; the other title callbacks do nothing.
        finishFragment();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onSetting() {

    }

    @Override
    public void onTitleClick(RouteType type) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Inflater taken from the activity so that loadData can build the summary card.
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_foot_result_map_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getMapCustomizeManager().enableView(-449);
        initView(view);
        initData();
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Drawing on every resume restores the overlays that onNodePause clears.
        drawLines();
    }

    @Override
    public void onNodePause() {
        // Overlays are removed on each pause and drawn again by onNodeResume.
        getMapHolder().getOverlayManager().clearOverlay(true);
        super.onNodePause();
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.footer_viewpager);
        viewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initData() {
        IFootRouteResult result = (IFootRouteResult) getNodeFragmentArguments()
                .get(BUNDLE_KEY_RESULT);
        loadData(result);
    }

    private void drawLines() {
        if (footRouteResult != null) {
            // Clears any station focus index set by RouteFootResultDetailFragment before the route
            // is redrawn.
            footRouteResult.setFocusStationIndex(-1);
            addOnFootResultToMap(footRouteResult);
        }
    }

    /**
     * Class-wide handler used only for the delayed camera move.
     */
    private static Handler handler = new Handler();

    public void addOnFootResultToMap(IFootRouteResult onfootSearchResult) {

        // The camera zoom is truncated to an int before it goes to drawPlan, so 15.7 becomes 15.
        int zoomindex = (int) getMapController().getCameraPosition().zoom;
        routeFootResultController.drawPlan(false, zoomindex, true, 12, 13);
        // The camera move waits 200 ms after drawing and reads the field rather than the
        // parameter, so it zooms to whichever result is current when it fires.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                routeOperateLineStation.zoomToFootRoute(footRouteResult);
            }
        }, 200);
    }

    private void loadData(final IFootRouteResult footRouteResult) {
        this.footRouteResult = footRouteResult;
        // A null result leaves the drawer and camera controller as they were, and the return below
        // then skips building the card.
        if (this.footRouteResult != null) {
            if (routeFootResultController == null) {
                routeFootResultController = new RouteOverlayDrawer(
                        this.footRouteResult, getActivity(), getMapHolder());
            } else {
                routeFootResultController.setRouteResult(this.footRouteResult);
            }

            if (routeOperateLineStation == null) {
                routeOperateLineStation = new RouteCameraController(getMapHolder());
            }
            // Padding is reset on every non-null load, not only when the controller is new.
            routeOperateLineStation.setDefaultPadding();
        }

        final List<View> viewList = new ArrayList<View>();
        if (this.footRouteResult == null) {
            return;
        }
        OnFootNaviResult onfootResult = this.footRouteResult.getOnFootPlanResult();
        if (onfootResult != null && onfootResult.onFootNaviPaths != null) {
            // Only the first path is summarised, so the array must not be empty.
            OnFootNaviPath onFootNaviPath = onfootResult.onFootNaviPaths[0];

            int distance = onFootNaviPath.pathlength;
            View carView = layoutInflater.inflate(
                    R.layout.route_fromto_walk_footer_content_title, null);
            TextView mainDescView = (TextView) carView.findViewById(R.id.walk_footer_main_des);
            TextView timeDescView = (TextView) carView.findViewById(R.id.walk_footer_time_des);
            TextView taxiNameView = (TextView) carView
                    .findViewById(R.id.walk_footer_taxi_des);
            // The listener reads the field when tapped, so it passes whichever result was loaded
            // last.
            carView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    bundle.putObject(RouteFootResultDetailFragment.BUNDLE_KEY_RESULT,
                            RouteFootResultMapFragment.this.footRouteResult);
                    startFragment(RouteFootResultDetailFragment.class, bundle);
                }
            });

            String mainDesc = CarNaviLauncher.getWalkDistanceDesc(distance);
            String timeDesc = CarNaviLauncher.getWalkTimeDesc(distance);
            mainDescView.setText(mainDesc);
            timeDescView.setText(timeDesc);
            // The taxi text is always hidden on this card.
            taxiNameView.setVisibility(View.GONE);
            viewList.add(carView);
            // The pager holds just this one card.
            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the parent fragment cast to NodeFragment; no parent gives null, and a parent of
     * another type makes the cast throw.
     */
    protected NodeFragment getFragmentContainerLastFragment() {
        return (NodeFragment) getParentFragment();
    }

}
