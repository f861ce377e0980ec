/*
 * Shows the step-by-step detail of a driving route result passed in through the node arguments.
 * The header names the start and end, a swipeable pager at the bottom holds one summary per route,
 * and a list shows the steps of the focused route. initData reads the ICarRouteResult, wraps it in
 * a RouteCarResultController, fills the list for the focused route index and builds one pager page
 * per path. Picking a tab or swiping a page stores the new focus route index on that shared result
 * object, and a swipe also reloads the list. Tapping a step forwards the same object to the
 * browser fragment, and the navigation buttons hand it to CarNaviLauncher.
 */
package com.ixravik.route.car;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationResult;
import com.ixravik.route.view.ListViewOnScrollListener;
import com.ixravik.route.view.RouteCarResultTabLayout;
import com.ixravik.route.view.RouteResultDetailFooterView;
import com.ixravik.route.view.RouteResultListview;
import com.ixravik.route.view.ViewPagerAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AvoidDoubleClickListener;
import unnamed.ErrorLogger;
import unnamed.CarNaviLauncher;
import unnamed.RouteHolder;
import unnamed.RouteHelper;
import unnamed.CarDetailAdapter;
import unnamed.RouteHighlightText;
import unnamed.FragmentRegistry;

/**
 * 驾车路线结果详情页
 */
public class RouteCarResultDetailFragment extends NodeFragment implements
		RouteResultListview.OnResultListviewListener {

	/**
	 * Key under which callers put the ICarRouteResult in the node arguments; browserStation reuses
	 * it to forward the result.
	 */
	public static final String BUNDLE_KEY_RESULT = "bundle_key_result";
	/**
	 * Duration in milliseconds of the content slide-in.
	 */
	private static final int ANIMATION_DURING = 300;

	private NavigationPath navigationPath;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Index of the last pager page selected; it starts at 0 and changes only in onPageSelected.
	 */
	private int tag; 
	private ICarRouteResult carRouteResult;

	/**
	 * Step clicks: the clicked view's tag must hold an Integer step position, which is unboxed
	 * here, so a view without a tag throws on unboxing.
	 */
	private View.OnClickListener mBrowserClick = new AvoidDoubleClickListener() {
		@Override
		public void onAvoidDoubleClick(View view) {
			int position = (Integer) view.getTag();
			browserStation(position);
		}
	};

	private RouteResultDetailFooterView routeResultDetailFooterView;

	private TextView tv_titleTextFromView;

	private TextView tv_titleTextToView;

	private ViewPager viewPager;

	private RouteCarResultTabLayout routeCarResultTabLayout;

	// 出租车的地方

	private TextView tv_footerTaxi;

	/**
	 * Taxi row and call button from the list footer layout; they are assigned only when the list
	 * had no footer views when initData ran.
	 */
	private View view_taxiLayout;
	private View view_taxiBtn; 
	private RouteResultListview listView;
	/**
	 * Built in onAttach so it already exists when initData starts it.
	 */
	protected TranslateAnimation bottomInAnimation;
	private CarDetailAdapter listAdapter;

	/**
	 * Created in initData from the result; it turns a route index into that route's highlighted
	 * step list.
	 */
	private RouteCarResultController routeCarResultController; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Y moves from 1 to 0 of the view's own height, so a 400px-tall body starts 400px lower
		// and settles at offset 0 over 300 ms.
		bottomInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		bottomInAnimation.setDuration(ANIMATION_DURING);
	}

	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.route_fromto_car_result_detail_dlg,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first because initData uses the text views, pager and tab layout it
		// looks up.
		initView(view);
		initData(view);
	}

	protected void initView(View view) {
		routeResultDetailFooterView = (RouteResultDetailFooterView) view
				.findViewById(R.id.footer);

		tv_titleTextFromView = (TextView) view.findViewById(R.id.title_text_name_from);
		tv_titleTextToView = (TextView) view.findViewById(R.id.title_text_name_to);

		// All four buttons share one listener, which dispatches on the view id.
		view.findViewById(R.id.title_btn_left_new).setOnClickListener(
				avoidDoubleClickListener);
		view.findViewById(R.id.simulation_navi_layout).setOnClickListener(
				avoidDoubleClickListener); 
		view.findViewById(R.id.start_navi_layout).setOnClickListener(
				avoidDoubleClickListener);

		routeCarResultTabLayout = (RouteCarResultTabLayout) view
				.findViewById(R.id.car_tab_layout);
		viewPager = (ViewPager) view.findViewById(R.id.footer_viewpager);
		// Blocks focus for the page children, so the ViewPager itself keeps focus instead of any
		// view inside a page.
		viewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		view.findViewById(R.id.car_footer_navi).setOnClickListener(
				avoidDoubleClickListener);

		routeCarResultTabLayout
				.setOnTabChangeListener(new RouteCarResultTabLayout.OnTabChangeListener() {
					@Override
					public void onTabChanged(int index) {

						// The focus index goes on the shared result first. Then the pager jumps
						// without animation, and when the page actually changes, onPageSelected
						// reloads the list and updates tag.
						RouteCarResultDetailFragment.this.carRouteResult
								.setFocusRouteIndex(index);

						viewPager.setCurrentItem(index, false);

						JSONObject params = new JSONObject();
						try {
							params.put("itemid", index);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

				});
	}

	protected void initData(View view) {

		carRouteResult = (ICarRouteResult) getNodeFragmentArguments().get(
				BUNDLE_KEY_RESULT);

		// Either early return leaves the title, list and pager unfilled.
		if (carRouteResult == null) {
			return;
		}

		routeCarResultController= new RouteCarResultController(carRouteResult);
		
		navigationPath = carRouteResult.getFocusNavigationPath();
		if (navigationPath == null) {
			return;
		}

		// Captured before the pager listener exists; it picks the initial step list and, at the
		// end, the starting page.
		int currentIndex = carRouteResult.getFocusRouteIndex(); 
		// RouteHolder.startPOI and endPOI must be set before this page opens.
		tv_titleTextFromView.setText(RouteHelper.buildTitleSpan("从 ",RouteHolder.startPOI.getName()));
		tv_titleTextToView.setText(RouteHelper.buildTitleSpan("到 ",RouteHolder.endPOI.getName())); 

		TextView tv_mainDes = (TextView) view
				.findViewById(R.id.car_footer_main_des);
		TextView tv_subDes = (TextView) view
				.findViewById(R.id.car_footer_sub_des);
		tv_mainDes.setText(navigationPath.getMainDesStr());
		tv_subDes.setText(navigationPath.getSubDesSP(),
				TextView.BufferType.SPANNABLE);

		listView = (RouteResultListview) view
				.findViewById(R.id.car_detail_List);
		routeCarResultTabLayout.setData(carRouteResult);
		listView.setOnResultListviewListener(this);

		// The detail bar height is passed with the footer view to the list's scroll listener.
		int mapToolBarHeight = getResources()
				.getDimensionPixelSize(R.dimen.detail_bar_height);
		ListViewOnScrollListener scrollListener = new ListViewOnScrollListener(
				routeResultDetailFooterView, mapToolBarHeight);
		listView.setOnScrollListener(scrollListener);

		// The footer layout is inflated only when the list has no footer yet; that is the only
		// place the taxi views are looked up.
		if (listView.getFooterViewsCount() == 0) {
			View footerView = View.inflate(MapApplication.getContext(),
					R.layout.route_fromto_car_detail_footer, null);
			view_taxiLayout = footerView.findViewById(R.id.taxi_layout);
			view_taxiBtn = footerView.findViewById(R.id.taxi_btn);
			view_taxiBtn.setOnClickListener(avoidDoubleClickListener);

			tv_footerTaxi = (TextView) footerView.findViewById(R.id.taxi_des);
		}

		// 更新出租车花费
		if (tv_footerTaxi != null) {
			tv_footerTaxi.setText(navigationPath.getTaxiFeeStr());
		}

		// 列表
		final ArrayList<RouteHighlightText> routeHighlightTexts = routeCarResultController
				.getNaviStationListEx(currentIndex);
		listAdapter = new CarDetailAdapter(getActivity(),
				routeHighlightTexts);
		// A taxi fee above zero shows the taxi row and switches the adapter to the centre
		// background; zero or less hides the row.
		if (navigationPath.taxiFee > 0) {
			listAdapter.setUseCenterBackground(true);
			view_taxiLayout.setVisibility(View.VISIBLE);
		} else {
			view_taxiLayout.setVisibility(View.GONE);
		}
		listAdapter.setClickListener(mBrowserClick);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject params = new JSONObject();
				try {
					params.put("ItemId", position);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
		
		
		// pathNum bounds both loops below, which index paths directly, so paths must hold at least
		// pathNum entries.
		NavigationResult naviResultData = carRouteResult.getNaviResultData();
		int pathNum = naviResultData.pathNum;
		NavigationPath[] paths = naviResultData.paths;
		// 底部 结果描述内容
		ArrayList<View> pages = new ArrayList<View>();
		// The single-path layout shows the main and sub descriptions and tags its navi button with
		// the path index. The tab layout shows only the sub description and the group text.
		if (!routeCarResultTabLayout.hasMultiplePaths()) {
			for (int i = 0; i < pathNum; i++) {
				View page = getLayoutInflater(null).inflate(
						R.layout.route_fromto_car_footer_content_title, null);
				page.findViewById(R.id.car_footer_title).setVisibility(
						View.GONE);
				page.findViewById(R.id.car_footer_navi).setTag(i);
				TextView tv_footerContent = (TextView) page
						.findViewById(R.id.car_footer_main_des);
				TextView tv_footerGroup = (TextView) page
						.findViewById(R.id.group_des);

				TextView tv_footerSubContent = (TextView) page
						.findViewById(R.id.car_footer_sub_des);
				tv_footerContent.setText(paths[i]
						.getMainDesStr());
				tv_footerSubContent.setText(paths[i].getSubDesSP(),
						TextView.BufferType.SPANNABLE);
				if (TextUtils.isEmpty(paths[i]
						.getGroupDes())) {
					tv_footerGroup.setVisibility(View.GONE);
				} else {
					tv_footerGroup.setVisibility(View.GONE);
				}
				pages.add(page);
			}
		} else {
			for (int i = 0; i < pathNum; i++) {
				View page = getLayoutInflater(null).inflate(
						R.layout.route_car_result_tab_content, null);
				page.findViewById(R.id.car_footer_title).setVisibility(
						View.GONE);
				TextView tv_footerGroup = (TextView) page
						.findViewById(R.id.group_des);

				TextView tv_footerSubContent = (TextView) page
						.findViewById(R.id.car_footer_sub_des);
				tv_footerSubContent.setText(paths[i].getSubDesSP(),
						TextView.BufferType.SPANNABLE);
				if (TextUtils.isEmpty(paths[i].getGroupDes())) {
					tv_footerGroup.setVisibility(View.GONE);
				} else {
					tv_footerGroup.setText(paths[i].getGroupDes());
				}
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

				pages.add(page);
			}
		}

		// Pages are added in path order, so pager position i is path index i; onPageSelected and
		// the tab callback rely on this.
		viewPagerAdapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) { 
				// Kept for start_navi_layout, which navigates the route shown last.
				tag = position;

				// 更新列表
				carRouteResult.setFocusRouteIndex(position);
				ArrayList<RouteHighlightText> routeHighlightTexts = routeCarResultController
						.getNaviStationListEx(position);

				// The items are swapped in place in the adapter's own list, then the ListView is
				// told to redraw. For example, swiping from page 0 to 1 replaces route 0's steps
				// with route 1's.
				RouteCarResultDetailFragment.this.listAdapter.getItems().clear();
				RouteCarResultDetailFragment.this.listAdapter.getItems().addAll(routeHighlightTexts);
				RouteCarResultDetailFragment.this.listAdapter.notifyDataSetChanged();

			}
		});

		// When currentIndex is 0, the pager is already there and onPageSelected does not fire, so
		// tag stays 0 and the list keeps the steps built above.
		viewPager.setCurrentItem(currentIndex, false);
		// 动画
		view.findViewById(R.id.content_body).startAnimation(bottomInAnimation);
		// Runs last, after all views are filled; it only acts when the taxi button was found in
		// the footer.
		setTaxiBtnVisible();
	}

	/**
	 * 显示叫车按钮
	 */
	private void setTaxiBtnVisible() {
		// Hides the call-car button when the destination name equals a fixed label and shows it
		// otherwise. A null POI or a missing button leaves the button as it is.
		POI toPoi = carRouteResult.getToPOI();
		if (toPoi != null && view_taxiBtn != null) {
			if (toPoi.getName().equals("我的位置")) {
				view_taxiBtn.setVisibility(View.GONE);
			} else {
				view_taxiBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 浏览导航路段
	 */
	private void browserStation(int position) {
		// The step index is stored on the same result object that is forwarded, so the focus step
		// goes with it to the next fragment.
		carRouteResult.setFocusStationIndex(position);

		// 浏览地图
		NodeFragmentBundle bundle = new NodeFragmentBundle();

		bundle.putBoolean("is_from_favorite", false);

		bundle.putObject(
				BUNDLE_KEY_RESULT,
				carRouteResult);
		startFragment(RouteCarResultBrowserFragment.class, bundle);
	}

	private View.OnClickListener avoidDoubleClickListener = new AvoidDoubleClickListener() {
		@Override
		public void onAvoidDoubleClick(View v) {
			// Back finishes the fragment. car_footer_navi starts real navigation, then saves the
			// destination. simulation_navi_layout starts with the simulation flag set and saves
			// nothing. start_navi_layout saves the destination first and restores the focus index
			// before starting.
			int id = v.getId();
			if (id == R.id.title_btn_left_new) {

				finishFragment();
			}

			else if (id == R.id.car_footer_navi) {
				CarNaviLauncher.startNavi(getActivity(), carRouteResult,
						false, false);

				CarNaviLauncher.saveDestination(getContext(), carRouteResult.getToPOI());
			}

			else if (id == R.id.simulation_navi_layout) {
				CarNaviLauncher.startNavi(getActivity(), carRouteResult, true, false);
			}

			else if (id == R.id.start_navi_layout) {
				CarNaviLauncher.saveDestination(getActivity(), carRouteResult.getToPOI());
				// Navigates the route of the last page selected in the pager.
				carRouteResult.setFocusRouteIndex(tag);
				CarNaviLauncher.startNavi(getActivity(), carRouteResult,
						false, false);
			}
		}
	};


	
	/**
	 * Called by RouteResultListview; the visibility value is passed unchanged to the footer view.
	 */
	public void onFooterShow(int visibliity) {

		routeResultDetailFooterView.setVisibility(visibliity);
	}

	@Override
	public void onNodeDestroy() {
		super.onNodeDestroy();
		// Unregisters this fragment only when the application returns a registry.
		FragmentRegistry registry = MapApplication.getConfig();
		if (registry != null) {
			registry.unregister(this);
		}

	}

 

}
