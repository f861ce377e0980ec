/*
 * Shows a car route as a horizontal pager of maneuver cards over the map, with one card per entry
 * built from the focused path. initView wires the buttons and the page listener, and then initData
 * reads the route from the node arguments, builds the entries and cards, and sets the adapter.
 * Selecting a page writes the focus station index back to the shared ICarRouteResult and refocuses
 * the camera and the arrow. On resume the route is drawn and the camera is focused after a delay;
 * on pause the overlays and any pending delayed call are cleared.
 */
package com.ixravik.route.car;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.util.CalculateUtil;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationResult;
import com.ixravik.route.model.NavigationSection;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvoidDoubleClickListener;
import unnamed.CategoryHelper;
import unnamed.CarNaviLauncher;
import unnamed.NaviActionHelper;
import unnamed.NaviUtils;
import unnamed.RouteCameraController;
import unnamed.RouteDrawer;
import unnamed.RouteHighlightText;

/**
 * 导航结果浏览界面
 */
public class RouteCarResultBrowserFragment extends MapInteractiveFragment {

	public static final String BUNDLE_KEY_RESULT = "bundle_key_result";
	public static final String BUNDLE_KEY_ISFROMFAVORITE = "is_from_favorite";

	private ICarRouteResult carRouteResult;
	private RouteDrawer routeCarResultController;
	private ViewPager horizontalPager;
	/**
	 * Entries behind the cards, in pager order: the start, then each section with any via-point
	 * entry before it, then the destination. Its size bounds the arrow buttons.
	 */
	private ArrayList<RouteHighlightText> naviStationItemDatas;

	private final ArrayList<View> views = new ArrayList<View>();
	private View view_route_action;
	private boolean isNeed_move_map = true;
	private RouteCameraController routeOperateLineStation;

	/**
	 * Runs the delayed camera focus; onNodePause drops its pending callbacks so that focus cannot
	 * fire after the fragment pauses.
	 */
	private Handler handler = new Handler();
	private View view_carBrowserRightBtn;
	private View view_carBrowserLeftBtn;
	private boolean isFromFavorite = false;

	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.route_car_result_browser_fragment, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMapCustomizeManager().enableView(-449);
		// initView must come first because it creates naviStationItemDatas, which initData clears,
		// and it finds the pager and arrows that initData uses.
		initView(view);
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView(View layout) {
		view_carBrowserLeftBtn = layout.findViewById(R.id.car_browser_left_btn);
		view_carBrowserRightBtn = layout.findViewById(R.id.car_browser_right_btn);
		view_carBrowserLeftBtn.setOnClickListener(new AvoidDoubleClickListener() {
			@Override
			public void onAvoidDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.car_browser_left_btn:
					if (horizontalPager.getCurrentItem() != 0) {
						int targetPage = horizontalPager.getCurrentItem() - 1;
						horizontalPager.setCurrentItem(targetPage, true);
					}
					break;
				default:
					break;
				}
			}
		});
		view_carBrowserRightBtn.setOnClickListener(new AvoidDoubleClickListener() {
			@Override
			public void onAvoidDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.car_browser_right_btn:
					// Advances one page unless the current card is the last entry; in a five-entry
					// list, page 4 is where it stops.
					if (horizontalPager.getCurrentItem() != naviStationItemDatas.size() - 1) {
						int targetPage = horizontalPager.getCurrentItem() + 1;
						horizontalPager.setCurrentItem(targetPage, true);
					}
					break;
				default:
					break;
				}
			}
		});
		horizontalPager = (ViewPager) layout.findViewById(R.id.car_browser_horizontal_pager);
		horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				view_carBrowserLeftBtn.setVisibility(View.VISIBLE);
				view_carBrowserRightBtn.setVisibility(View.VISIBLE);
				// Both arrows are shown first and then the one pointing past an end is hidden, so
				// a middle card shows both.
				if (position == 0) {
					view_carBrowserLeftBtn.setVisibility(View.INVISIBLE);
				} else if (position == naviStationItemDatas.size() - 1) {
					view_carBrowserRightBtn.setVisibility(View.INVISIBLE);
				}
				try {
					// The stored focus index is the page index plus one, so page 2 becomes index
					// 3. Errors from the map calls are caught and printed so the listener does not
					// throw.
					carRouteResult.setFocusStationIndex(position + 1);
					routeOperateLineStation.showCarFocus(carRouteResult);
					routeCarResultController.drawArrow(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		naviStationItemDatas = new ArrayList<RouteHighlightText>();

		// 关闭
		layout.findViewById(R.id.car_browser_close_btn).setOnClickListener(new AvoidDoubleClickListener() {
			@Override
			public void onAvoidDoubleClick(View arg0) {
				RouteCarResultBrowserFragment.this.finishFragment();
			}
		});
		// 开始导航
		layout.findViewById(R.id.car_browser_navi_btn).setOnClickListener(new AvoidDoubleClickListener() {
			@Override
			public void onAvoidDoubleClick(View arg0) {
				ICarRouteResult result = RouteCarResultBrowserFragment.this.carRouteResult;
				if (result == null)
					return;
				CarNaviLauncher.startNavi(getActivity(), result, false, false);
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void initData() {
		NodeFragmentBundle data = getNodeFragmentArguments();
		isFromFavorite = data.getBoolean(BUNDLE_KEY_ISFROMFAVORITE, false);
		// Without a result nothing else is set up, so the pager gets no adapter and no route
		// drawer or camera controller is created.
		carRouteResult = (ICarRouteResult) data.get(BUNDLE_KEY_RESULT);
		if (carRouteResult == null)
			return;

		routeCarResultController = new RouteDrawer(getContext(), carRouteResult, getMapHolder());
		routeOperateLineStation = new RouteCameraController(getMapHolder());

		NavigationResult naviResult = carRouteResult.getNaviResultData();
		int routeIndex = carRouteResult.getFocusRouteIndex();
		if (naviResult == null || naviResult.paths == null)
			return;

		// The cleared list is replaced by a new one from getNaviStationList, and the cards are
		// built from it before the adapter reads views.
		naviStationItemDatas.clear();
		naviStationItemDatas = getNaviStationList(carRouteResult, routeIndex);
		initStationVaviContent();
		horizontalPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				if (position > -1 && position < views.size()) {
					((ViewPager) container).removeView(views.get(position));
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		});
		// The stored focus index is used directly as the page index, and zero or a negative value
		// opens the first card. The arrow visibility below repeats onPageSelected for the opening
		// card.
		int focusIndex = carRouteResult.getFocusStationIndex();
		if (focusIndex <= 0) {
			focusIndex = 0;
		}
		horizontalPager.setCurrentItem(focusIndex, true);
		view_carBrowserLeftBtn.setVisibility(View.VISIBLE);
		view_carBrowserRightBtn.setVisibility(View.VISIBLE);
		if (focusIndex == 0) {
			view_carBrowserLeftBtn.setVisibility(View.INVISIBLE);
		} else if (focusIndex == naviStationItemDatas.size() - 1) {
			view_carBrowserRightBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNodeResume() {
		super.onNodeResume();

		onShowingEnd();
	}

	@Override
	public void onNodePause() {
		// Clearing the overlays undoes the drawing done on resume, and removing the callbacks
		// cancels a camera focus still waiting from addCarRouteToMap.
		getMapHolder().getOverlayManager().clearOverlay(true);
		handler.removeCallbacksAndMessages(null);

		super.onNodePause();
	}

	@Override
	public void onNodeDestroy() {
		if (horizontalPager != null) {
			horizontalPager.removeAllViews();
		}
		super.onNodeDestroy();
	}

	/**
	 * 进入展示完成后地图操作
	 */
	private void onShowingEnd() {
		// When the fragment is opened from favorites, the current page position plus one is written
		// back as the focus index before drawing, as onPageSelected does.
		if (isFromFavorite) {
			carRouteResult.setFocusStationIndex(horizontalPager.getCurrentItem() + 1);
		}
		addCarRouteToMap(carRouteResult);
		isNeed_move_map = false;
		horizontalPager.setCurrentItem(horizontalPager.getCurrentItem(), true);
	}

	private void addCarRouteToMap(final ICarRouteResult carPathResult) {
		// The route is drawn at once, while the camera focus waits 300 ms on handler. The delayed
		// call reads the field carRouteResult when it runs, not the carPathResult argument.
		routeCarResultController.drawFocusRoute(true);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				routeOperateLineStation.showCarFocus(carRouteResult);
			}
		}, 300);
	}

	private ArrayList<RouteHighlightText> getNaviStationList(ICarRouteResult carPathResult, int routeIndex) {
		NavigationResult naviResult = carPathResult.getNaviResultData();
		if (naviResult == null)
			return null;
		// routeIndex must be a valid index into paths, and a null path at that index returns null.
		NavigationPath naviPath = naviResult.paths[routeIndex];
		if (naviPath == null)
			return null;
		ArrayList<RouteHighlightText> stationList = new ArrayList<RouteHighlightText>();
		int j = naviPath.sectionNum;
		RouteHighlightText station = new RouteHighlightText();

		station = new RouteHighlightText();
		// The first entry is the start POI with the blue marker and an empty distance, which
		// matches the first card in initStationVaviContent.
		station.name = carPathResult.getFromPOI().getName();
		station.distance = "";
		station.iconId = R.drawable.bubble_point_blue_big;
		stationList.add(station);
		String streetName = "";
		int midInex = 0;// 途经点的下标
		for (int i = 0; i < j; ++i) {
			// When a section has assist action 35, an entry for the next unused via POI is
			// inserted before it, and midInex counts the POIs used. With three sections, one via
			// POI and 35 on section 1, the list is start, section 0, via, section 1, section 2,
			// destination, which is six entries.
			station = new RouteHighlightText();
			NavigationSection naviAction = naviPath.sections[i];
			// 路过点
			if (carPathResult.hasMidPos() && naviAction.naviAssiAction == 35) {
				List<POI> poiItems = carPathResult.getMidPOIs();
				if (poiItems != null && poiItems.size() > midInex) {
					RouteHighlightText stationItem = new RouteHighlightText();
					stationItem.iconId = R.drawable.bubble_point_yellow_big;
					stationItem.name = poiItems.get(midInex).getName();
					stationList.add(stationItem);
					midInex++;
				}

			}
			// A nonzero converted assist action takes precedence; zero falls back to the section's
			// own navigation action, and the icon follows whichever is chosen.
			station.action = CategoryHelper.convertAssistAction(naviAction.naviAssiAction);
			if (station.action == 0) {
				station.action = naviAction.navigtionAction;
			}
			station.iconId = NaviActionHelper.getIconResId(station.action);
			if (i < j) {
				streetName = naviAction.streetName;
				if (TextUtils.isEmpty(streetName)) {
					streetName = "无名道路";
				}
			}
			station.name = streetName;
			station.distance = CalculateUtil.getLengDesc(naviAction.pathlength);
			stationList.add(station);
		}
		// The last entry is the destination, with action 15, the fixed name 目的地 and no distance.
		station = new RouteHighlightText();
		station.action = 15;
		station.iconId = NaviActionHelper.getIconResId(station.action);
		station.name = "目的地";
		stationList.add(station);
		return stationList;
	}

	@SuppressLint("InflateParams")
	private void initStationVaviContent() {
		View contentView = null;
		// The cards are rebuilt from scratch on each call, so views matches naviStationItemDatas
		// one to one.
		views.clear();
		RouteHighlightText naviStation = null;
		ImageView ivNaviAction;
		TextView tvDistance;
		TextView tvDirDes;
		for (int i = 0; i < naviStationItemDatas.size(); i++) {
			// The first card shows the start entry itself. Every other card shows its own icon and
			// distance with the name of the following entry, and the last card shows its own name.
			// For start, section 0, section 1, destination, card 1 pairs section 0's distance with
			// section 1's street.
			naviStation = naviStationItemDatas.get(i);
			// 把布局转化为View添加到View集合中
			contentView = getActivity().getLayoutInflater().inflate(R.layout.route_fromto_car_browser_header_content,
					null);
			// 界面控件初始化
			ivNaviAction = (ImageView) contentView.findViewById(R.id.car_browser_action);
			tvDistance = (TextView) contentView.findViewById(R.id.car_browser_dis_des);
			tvDirDes = (TextView) contentView.findViewById(R.id.car_browser_navi_des);
			// view_route_action is reassigned for each card, so after the loop it refers to the
			// last card's action view.
			view_route_action = contentView.findViewById(R.id.route_action);
			// 数据设置
			if (i == 0) {
				ivNaviAction.setImageResource(R.drawable.bubble_point_blue_big);
				tvDistance.setText(naviStation.distance);
				tvDirDes.setText(naviStation.name);
			} else {
				ivNaviAction.setImageResource(NaviUtils.getDrawableResId("sou",
						NaviActionHelper.getActionIconName(naviStation.action)));
				tvDistance.setText(naviStation.distance);
				tvDirDes.setText(naviStationItemDatas.get(i + 1 >= naviStationItemDatas.size() ? i
						: i + 1).name);
			}
			// 首尾两项隐藏动作视图
			if (i == 0 || i == naviStationItemDatas.size() - 1) {
				view_route_action.setVisibility(View.GONE);
			} else {
				view_route_action.setVisibility(View.VISIBLE);
			}
			views.add(contentView);
		}
	}

}
