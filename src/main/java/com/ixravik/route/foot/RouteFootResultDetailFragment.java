/*
 * Shows the step-by-step detail of a walking route: an IFootRouteResult is read from the fragment
 * arguments, the first OnFootNaviPath fills the distance and time texts and a RouteFootAdapter
 * list, and the from/to titles come from the start and end points held in RouteHolder. Setup runs
 * in order: onAttach builds the slide-in animation, onNodeCreateView keeps the inflater, then
 * onViewCreated binds the views before reading data. Tapping a list row records a focus index on
 * the shared result object and opens RouteFootResultBrowserFragment with it.
 */
package com.ixravik.route.foot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.view.RouteResultListview;

import unnamed.ItemClickListener;
import unnamed.CarNaviLauncher;
import unnamed.RouteHolder;
import unnamed.RouteHelper;
import unnamed.RouteFootAdapter;
import unnamed.FragmentRegistry;

public class RouteFootResultDetailFragment extends NodeFragment implements
        OnClickListener {

    /**
     * Arguments key under which the caller must store an IFootRouteResult; initData casts the
     * stored value, so a value of any other type makes it throw.
     */
    public static final String BUNDLE_KEY_RESULT = "bundle_result_key";

    private TextView tv_main;
    private TextView tv_time;
    private TextView tv_titleTextFromView;
    private TextView tv_titleTextToView;
    private TextView tv_footerTaxi;
    private RouteResultListview routeResultListview;
    private LayoutInflater layoutInflater;
    private IFootRouteResult footRouteResult;

    /**
     * Built in onAttach, so it already exists when initView starts it on the content body.
     */
    private TranslateAnimation bottomInAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bottomInAnimation = RouteHelper.createSlideInAnimation();
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept because initData later uses it to inflate the footer and hands it to the list
        // adapter.
        this.layoutInflater = inflater;
        View root = inflater.inflate(R.layout.route_fromto_onfoot_result_detail_dlg,
                null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initData writes into the text views and the list that it
        // looks up.
        initView(view);
        initData();
    }

    private void initView(View view) {
        tv_main = (TextView) view.findViewById(R.id.walk_footer_main_des);
        tv_time = (TextView) view.findViewById(R.id.walk_footer_time_des);
        tv_titleTextFromView = (TextView) view.findViewById(R.id.title_text_name_from);
        tv_titleTextToView = (TextView) view.findViewById(R.id.title_text_name_to);

        view.findViewById(R.id.title_btn_left_new).setOnClickListener(this);
        view.findViewById(R.id.on_foot_footer_title).setOnClickListener(this);
        view.findViewById(R.id.foot_footer_preview).setOnClickListener(this);
        routeResultListview = (RouteResultListview) view.findViewById(R.id.walk_detail_List);
        routeResultListview.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The row position is halved with integer division before use, so positions 4 and
                // 5 both give station index 2.
                skipToBrowseLine(position / 2);
            }
        });
        view.findViewById(R.id.content_body).startAnimation(bottomInAnimation);
    }

    /**
     * Stays null when the result has no paths; at most the first path is ever used.
     */
    protected OnFootNaviPath onFootNaviPath = null;

    protected void initData() {

        footRouteResult = (IFootRouteResult) getNodeFragmentArguments()
                .get(BUNDLE_KEY_RESULT);
        OnFootNaviResult onfootResult = footRouteResult.getOnFootPlanResult();

        if (onfootResult != null && onfootResult.onFootNaviPaths != null) {
            // Only the first path is shown, so the array must hold at least one element.
            onFootNaviPath = onfootResult.onFootNaviPaths[0];
        }

        // With no path nothing below runs, so the summary, the list and the from/to titles all
        // stay as inflated.
        if (onFootNaviPath == null) {
            return;
        }
        if (onFootNaviPath != null) {
            int distance = onFootNaviPath.pathlength;
            // Both the distance text and the time text are derived from the path length alone.
            String main = CarNaviLauncher.getWalkDistanceDesc(distance);
            tv_main.setText(main);
            String time = CarNaviLauncher.getWalkTimeDesc(distance);
            tv_time.setText(time);
            if (routeResultListview.getFooterViewsCount() == 0) {
                // Footer标题
                View footerview = layoutInflater.inflate(
                        R.layout.route_fromto_car_detail_footer, null);
                tv_footerTaxi = (TextView) footerview
                        .findViewById(R.id.taxi_des);
            }

            // A new adapter replaces any earlier one each time initData runs.
            RouteFootAdapter adapter = new RouteFootAdapter(layoutInflater,
                    onFootNaviPath);
            routeResultListview.setAdapter(adapter);
        }

        // The titles come from RouteHolder, not from the result, so both startPOI and endPOI must
        // be set before this fragment opens.
        tv_titleTextFromView.setText(RouteHelper.buildTitleSpan("从 ", RouteHolder.startPOI.getName()));
        tv_titleTextToView.setText(RouteHelper.buildTitleSpan("到 ", RouteHolder.endPOI.getName()));
    }

    private void skipToBrowseLine(int Stationindex) {
        // The focus index is set on the same object that is passed on, so every holder of this
        // result sees it; RouteFootResultMapFragment sets it back to -1 on resume.
        footRouteResult.setFocusStationIndex(Stationindex);
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The result travels under the literal key bundle_key_result, not under this class's
        // BUNDLE_KEY_RESULT.
        bundle.putObject("bundle_key_result", footRouteResult);
        startFragment(RouteFootResultBrowserFragment.class, bundle);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the other views that use this listener fall through; only the left title
        // button closes the fragment.
        if (v.getId() == R.id.title_btn_left_new) {
            finishFragment();
        }
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // When the config is null nothing is unregistered.
        FragmentRegistry config = MapApplication.getConfig();
        if (config != null) {
            config.unregister(this);
        }

    }
}
