/*
 * Shows a walking route one step at a time: one ViewPager page per list item of the route's first
 * path, with swipes and left/right buttons moving the focus, while the map draws the plan and the
 * camera follows the focused step. The IFootRouteResult comes from the fragment arguments under
 * BUNDLE_KEY_RESULT. initData builds an overlay drawer and a camera controller from it, and each
 * focus change is written back into that same result before the camera refocuses. onViewCreated
 * must call initView before initData, because the adapter is installed on the pager found there.
 * Resume draws the plan and restores the stored focus; pause clears the map overlays.
 */
package com.ixravik.route.foot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.model.RouteFootListItemData;

import java.util.List;

import unnamed.ErrorLogger;
import unnamed.CarNaviLauncher;
import unnamed.RouteCameraController;
import unnamed.RouteOverlayDrawer;
import unnamed.DebouncedClickListener;

public class RouteFootResultBrowserFragment extends MapInteractiveFragment {
    /**
     * Draws the plan overlay; created in initData and used on every resume by
     * addOnFootResultToMap.
     */
    private RouteOverlayDrawer routeFootResultController;
    // Views
    private ViewPager horizontalPager;
    private ImageButton ibt_exit;

    private List<RouteFootListItemData> footListItemDatas;
    /**
     * Pager position of the focused step, first read from the result in initData and then updated
     * on page selection; the arrow buttons step one page from this value.
     */
    private int focusStationIndex = 0;// 聚焦
    protected OnFootNaviPath onFootNaviPath;
    protected IFootRouteResult footRouteResult;
    private View view_onFootLeftBtn, view_onFootBrowserRightBtn;// 左右按钮的View
    /**
     * Moves the map camera to the focused step; initData creates it and addOnFootResultToMap
     * replaces it with a padded one on each resume.
     */
    private RouteCameraController routeOperateLineStation;
    /**
     * Argument key under which the caller stores the IFootRouteResult that initData reads.
     */
    public final static String BUNDLE_KEY_RESULT = "bundle_key_result";

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_foot_result_browser_fragment, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapCustomizeManager().enableView(-449);
        initView(view);
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View view) {

        view_onFootLeftBtn = view.findViewById(R.id.foot_browser_left_btn);
        view_onFootBrowserRightBtn = view.findViewById(R.id.foot_browser_right_btn);

        // These runnables read horizontalPager only when clicked, so assigning it further down
        // still works. Requests below page 0 or past the last page are clamped by ViewPager to the
        // valid range.
        view_onFootLeftBtn.setOnClickListener(new DebouncedClickListener(new Runnable() {
            @Override
            public void run() {
                horizontalPager.setCurrentItem(focusStationIndex - 1, true);
            }
        }, 350));
        view_onFootBrowserRightBtn.setOnClickListener(new DebouncedClickListener(new Runnable() {
            @Override
            public void run() {
                horizontalPager.setCurrentItem(focusStationIndex + 1, true);
            }
        }, 350));

        horizontalPager = (ViewPager) view.findViewById(R.id.foot_browser_horizontal_pager);
        horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Every selection, whether from a swipe, an arrow or setCurrentItem, goes through
                // here to update the focus.
                onListIndexChanged(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ibt_exit = (ImageButton) view.findViewById(R.id.foot_browser_exit);
        ibt_exit.setOnClickListener(new DebouncedClickListener(new Runnable() {
            @Override
            public void run() {
                finishFragment();
            }
        }, 350));
    }

    /**
     * Maps a selected list position to that item's viewIndex before storing it as the focus, and
     * ignores out-of-range positions. The two can differ: with four sections where the second
     * yields no item, the list is start, sections 0, 2, 3 (viewIndex 1, 3, 4), end, so selecting
     * page 2 stores 3.
     */
    private void onListIndexChanged(int p_Index) {
        if (null != footListItemDatas) {
            if (p_Index < 0 || p_Index > footListItemDatas.size() - 1) {
                return;
            } else {
                // change list index to the item's view index
                RouteFootListItemData l_info = footListItemDatas.get(p_Index);
                if (null != l_info) {
                    p_Index = l_info.viewIndex;
                }
            }
        }

        focusStationIndex = p_Index;
        changeFocusContent(p_Index);
    }

    /**
     * First makes both arrows visible, then hides at most one: the left arrow at index 0, the
     * right arrow at the last index. With a single item only the left arrow hides, because 0 is
     * checked first. The focus is then pushed into the shared result and the camera.
     */
    private void changeFocusContent(int p_Index) {
        if (p_Index < footListItemDatas.size()) {
            try {
                RouteFootListItemData currLIem = footListItemDatas.get(p_Index);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        focusStationIndex = p_Index;
        view_onFootLeftBtn.setVisibility(View.VISIBLE);
        view_onFootBrowserRightBtn.setVisibility(View.VISIBLE);

        if (focusStationIndex == 0) {
            view_onFootLeftBtn.setVisibility(View.INVISIBLE);
        } else if (focusStationIndex == footListItemDatas.size() - 1) {
            view_onFootBrowserRightBtn.setVisibility(View.INVISIBLE);
        }

        // Update focus on the map
        footRouteResult.setFocusStationIndex(p_Index);
        routeOperateLineStation.showFootFocus(footRouteResult);
    }

    /**
     * Returns early if the argument is missing or has no path array, which leaves the controllers
     * or the list unset. Only the first path, index 0, feeds the pager.
     */
    protected void initData() {
        footRouteResult = (IFootRouteResult) getNodeFragmentArguments().get(BUNDLE_KEY_RESULT);
        if (footRouteResult == null) {
            return;
        }
        routeFootResultController = new RouteOverlayDrawer(footRouteResult, getContext(),
                getMapHolder());
        routeOperateLineStation = new RouteCameraController(getMapHolder());

        OnFootNaviResult onFootResult = footRouteResult.getOnFootPlanResult();
        // The focus last written into the result, for example by changeFocusContent, is what
        // onShowingEnd selects again on resume.
        focusStationIndex = footRouteResult.getFocusStationIndex();
        if (onFootResult == null || onFootResult.onFootNaviPaths == null) {
            return;
        } else {
            this.onFootNaviPath = footRouteResult.getOnFootPlanResult().onFootNaviPaths[0];
            initListView();
        }
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Draws the plan and then selects the stored focus page.
        this.onShowingEnd();
    }

    @Override
    public void onNodePause() {
        // Removes the plan drawn in addOnFootResultToMap, so it does not stay on the map after
        // this fragment pauses.
        getMapHolder().getOverlayManager().clearOverlay(true);
        super.onNodePause();
    }

    private void onShowingEnd() {
        this.addOnFootResultToMap(footRouteResult);
        horizontalPager.setCurrentItem(focusStationIndex, true);
    }

    public void addOnFootResultToMap(IFootRouteResult carResultData) {
        // The current camera zoom, truncated to an int, is passed to the drawer along with fixed
        // arguments.
        int l_nCurrentLevel = (int) getMapController().getCameraPosition().zoom;
        routeFootResultController.drawPlan(true, l_nCurrentLevel, true, 12, 13);

        // Creates a new camera controller on each resume, applies the four padding values in array
        // order, and focuses it on the footRouteResult field rather than on the parameter.
        routeOperateLineStation = new RouteCameraController(getMapHolder());
        int[] padding = {
            60, 160, 60, 80
        };
        routeOperateLineStation.setPadding(padding[0], padding[1], padding[2], padding[3]);
        routeOperateLineStation.showFootFocus(footRouteResult);
    }

    /**
     * Installs one page per list item of the first path. A null or empty list returns before any
     * adapter is set, so the pager stays empty.
     */
    private void initListView() {
        this.footListItemDatas = this.onFootNaviPath.getOnFootNaviDesList();
        if (null == this.footListItemDatas || this.footListItemDatas.size() == 0) {
            return;
        }
        horizontalPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return footListItemDatas.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the inflated view itself as the page key, so an identity
                // comparison finds it.
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = null;
                RouteFootListItemData listItem = footListItemDatas.get(position);
                pageView = getActivity().getLayoutInflater().inflate(
                        R.layout.route_foot_browser_segment_item, null);
                TextView distance = (TextView) pageView.findViewById(R.id.distance);
                TextView current = (TextView) pageView.findViewById(R.id.current);
                TextView prompt = (TextView) pageView.findViewById(R.id.prompt);
                ImageView icon = (ImageView) pageView.findViewById(R.id.icon);

                // Branch order decides the page type: position 0 is the start page, then items
                // with a positive startDirection get HTML text, then the last position is the
                // arrival page, and everything else is an ordinary step. A last item with a
                // positive startDirection therefore takes the HTML branch, not the arrival one.
                if (position == 0) {
                    distance.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.zou_start);
                    current.setVisibility(View.GONE);
                    prompt.setText(CarNaviLauncher.getDescription(listItem));
                } else if (listItem.startDirection > 0) {
                    // 步行指导提示文字,含HTML标签
                    String strActionDes = listItem.actionDes.replace("[color]", "#FFFFFF");
                    // The "[color]" placeholder in actionDes has just been replaced with a white
                    // hex colour so that Html.fromHtml can render it.
                    distance.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.zou_first);
                    current.setVisibility(View.GONE);
                    prompt.setText(Html.fromHtml(strActionDes));

                } else if (position == footListItemDatas.size() - 1) {
                    // Position is at least 1 here, so the item's own distance is always
                    // overwritten by the previous item's distanceDes with "后" removed ("X后"
                    // becomes "X"). Each page therefore shows the distance walked to reach it; an
                    // empty result hides the field.
                    String strDistanceDes = listItem.distanceDes.replace("后", "");
                    if (position >= 1) {
                        strDistanceDes = footListItemDatas.get(position - 1).distanceDes.replace(
                                "后", "");
                    }
                    if (TextUtils.isEmpty(strDistanceDes)) {
                        distance.setVisibility(View.GONE);
                    } else {
                        distance.setText(strDistanceDes);
                    }
                    // The arrival text quotes the previous item's description, and the prompt
                    // shows the name of the result's share copy of the destination POI.
                    current.setText(String.format(
                            "从 %s 到达",
                            CarNaviLauncher.getDescription(footListItemDatas
                                    .get(position - 1))));
                    prompt.setText(footRouteResult.getShareToPOI().getName());
                } else {
                    // Same rule as the arrival page: the distance comes from the previous item
                    // with "后" stripped.
                    String strDistanceDes = listItem.distanceDes.replace("后", "");
                    if (position >= 1) {
                        strDistanceDes = footListItemDatas.get(position - 1).distanceDes.replace(
                                "后", "");
                    }
                    if (TextUtils.isEmpty(strDistanceDes)) {
                        distance.setVisibility(View.GONE);
                    } else {
                        distance.setText(strDistanceDes);
                    }
                    // The icon is chosen from the item's action and walk type. The prompt is set
                    // only for outdoor items, so indoor pages keep the layout's default text.
                    icon.setImageResource(CarNaviLauncher.getActionIconRes(
                            listItem.action, listItem.walkType));
                    if (!listItem.isIndoor) {
                        CarNaviLauncher.getDescription(footListItemDatas.get(position - 1));
                        prompt.setText(CarNaviLauncher.getDescription(listItem));
                    }
                }
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are keyed by their own views, so the key can be removed directly.
                container.removeView((View) object);
            }
        });

        // Starts on the first page with the left arrow gone; the next focus change makes both
        // arrows visible again before hiding the one at the edge.
        horizontalPager.setCurrentItem(0);
        view_onFootLeftBtn.setVisibility(View.GONE);
    }
}
