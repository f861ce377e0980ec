/*
 * Shows a bus route on the map with a swipeable footer of station or detail descriptions, keeping
 * the pager page, the arrow buttons and the map camera in step. The route result comes from the
 * node arguments, and initData builds the camera controller and the route overlay from it. On
 * resume, after 100 ms, initStationContent restores the saved focus index, fills the pager, draws
 * the route, and then moves the pager to the saved page. Page selections go through
 * changeFocusContent. Pause cancels pending posts and clears the map overlays, so each resume
 * redraws from scratch.
 */
package com.ixravik.route.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.route.model.BusBrowserWrapperItem;
import com.ixravik.route.model.IBusRouteResult;

import java.util.List;

import unnamed.BusRouteOverlay;
import unnamed.DebouncedClickListener;
import unnamed.ErrorLogger;
import unnamed.RouteCameraController;

public class RouteBusResultBrowerFragment extends MapInteractiveFragment {

	private IBusRouteResult busRouteResult;
	public static final String BUNDLE_KEY_RESULT = "bundle_key_result";

	private List<BusBrowserWrapperItem> busBrowserWrapperItems;

	/**
	 * Index of the focused pager page. It also indexes busRouteOverlay.points and markers, and it
	 * is written back into the result so it survives a pause and resume.
	 */
	private int focusStationIndex = 0;// 用户结果显示当前站点

	private TextView tv_title;

	private ViewPager horizontalPager;
	/**
	 * Queues every delayed map and pager step on the looper of the thread that created the
	 * fragment; onNodePause drops anything still queued.
	 */
	private Handler mHandler = new Handler();

	private RouteCameraController routeCameraController;
	private BusRouteOverlay busRouteOverlay;

	private View view_browserLeft;
	private View view_browserRight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onNodeCreate(Bundle bundle) {
		super.onNodeCreate(bundle);
	}

	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.route_bus_result_browser_fragment, null);
	}

	@Override
	public void onViewCreated(View containerView, Bundle nodeSavedInstanceState) {
		getMapCustomizeManager().enableView(-449);
		initView(containerView);
		initData();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(View containerView) {
		view_browserLeft = containerView.findViewById(R.id.bus_browser_left_btn);
		view_browserRight = containerView.findViewById(R.id.bus_browser_right_btn);
		// The arrows only step one page from focusStationIndex. The resulting page change arrives
		// in onPageSelected, which does the focus update, so the arrows never touch the camera
		// directly.
		view_browserLeft.setOnClickListener(new DebouncedClickListener(new Runnable() {
			@Override
			public void run() {
				horizontalPager.setCurrentItem(focusStationIndex - 1, true);
			}
		}, 350L));
		view_browserRight.setOnClickListener(new DebouncedClickListener(new Runnable() {
			@Override
			public void run() {
				horizontalPager.setCurrentItem(focusStationIndex + 1, true);
			}
		}, 350L));
		horizontalPager = (ViewPager) containerView.findViewById(R.id.bus_browser_horizontal_pager);
		horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				changeFocusContent(position);
			}
		});

		containerView.findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment();
			}
		});
		tv_title = (TextView) containerView.findViewById(R.id.title);
		tv_title.setText("公交路线预览");

		((View) tv_title.getParent()).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Shows both arrows, then hides the left one on the first page or the right one on the last;
	 * with 4 items, page 3 hides only the right arrow. The index is stored in the result, the
	 * camera moves to the matching overlay point, and that marker is raised to the top. This needs
	 * points and markers to have an entry at every page index.
	 */
	private void changeFocusContent(int position) {
		focusStationIndex = position;
		view_browserLeft.setVisibility(View.VISIBLE);
		view_browserRight.setVisibility(View.VISIBLE);
		if (focusStationIndex == 0) {
			view_browserLeft.setVisibility(View.INVISIBLE);
		} else if (focusStationIndex == busBrowserWrapperItems.size() - 1) {
			view_browserRight.setVisibility(View.INVISIBLE);
		}

		busRouteResult.setFocusStationIndex(position);
		routeCameraController.showBusFocus(busRouteResult, busBrowserWrapperItems, busRouteOverlay.points.get(focusStationIndex));
		busRouteOverlay.markers.get(focusStationIndex).setToTop();
	}

	private void initData() {
		busRouteResult = (IBusRouteResult) getNodeFragmentArguments().get(BUNDLE_KEY_RESULT);
		routeCameraController = new RouteCameraController(getMapHolder());
		// The same padding is applied again in addBusRouteToMapPri after each refocus.
		routeCameraController.setPadding(100, 180, 100, 180);
		busRouteOverlay = new BusRouteOverlay(busRouteResult, getContext(), getMapHolder());
		busRouteOverlay.setPathIndex(busRouteResult.getFocusBusPathIndex());
	}

	@Override
	public void onNodeResume() {
		super.onNodeResume();
		if (busRouteResult == null) {
			return;
		}
		// Filling goes through mHandler, so onNodePause can still cancel it if the node pauses
		// within the 100 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initStationContent();
			}
		}, 100);
	}

	@Override
	public void onNodePause() {
		// Callbacks are removed first so that a queued draw or refocus cannot run after the
		// overlays are cleared.
		mHandler.removeCallbacksAndMessages(null);
		getMapHolder().getOverlayManager().clearOverlay(true);
		super.onNodePause();
	}

	private void initStationContent() {
		focusStationIndex = busRouteResult.getFocusStationIndex();
		initFooter();
		initBusPath();
	}

	private void initFooter() {
		int busPathIndex = busRouteResult.getFocusExBusPathIndex();
		// Extended results page between stations, and other results page through detail items;
		// both lists come from the overlay for the focused extended path index.
		if (busRouteResult.isExtBusResult()) {// 显示站点间浏览
			busBrowserWrapperItems = busRouteOverlay.getBrowserItems(busPathIndex);
		} else {// 显示站点详情浏览
			busBrowserWrapperItems = busRouteOverlay.getDetailItems(busPathIndex);
		}

		// 底部站点详情填充
		if (busBrowserWrapperItems != null && busBrowserWrapperItems.size() > 0) {
			horizontalPager.setAdapter(new PagerAdapter() {

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}

				@Override
				public int getCount() {
					return busBrowserWrapperItems.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Each page view is inflated fresh for its position and removed again in
					// destroyItem. isViewFromObject can use identity because the page view itself
					// serves as the key object.
					BusBrowserWrapperItem item = busBrowserWrapperItems.get(position);
					View view = View.inflate(container.getContext(), R.layout.route_fromto_bus_browser_header_content, null);
					TextView tv_des = (TextView) view.findViewById(R.id.bus_browser_main_des);
					TextView tv_subdes = (TextView) view.findViewById(R.id.bus_browser_sub_des);
					tv_des.setText(item.mainDes);
					tv_subdes.setText(item.subDes);
					try {
						container.addView(view);
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
					return view;
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			});

			// 底部左右引导按钮
			if (busBrowserWrapperItems.size() == 1) {
				view_browserLeft.setVisibility(View.GONE);
				view_browserRight.setVisibility(View.GONE);
			} else if (busBrowserWrapperItems.size() > 1) {
				view_browserLeft.setVisibility(View.GONE);// 默认整体从起点（不需要左引导按钮）开始
				view_browserRight.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initBusPath() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				addBusRouteToMap(true, false);
			}
		});
	}

	/**
	 * Posting runs the draw after the current message. Because initBusPath has already posted
	 * once, the draw runs two handler turns after initStationContent.
	 */
	public void addBusRouteToMap(final boolean refocus, final boolean forcePathLine) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addBusRouteToMapPri(refocus, forcePathLine);
				}
			});
		} else {
			addBusRouteToMapPri(refocus, forcePathLine);
		}
	}

	private void addBusRouteToMapPri(boolean refocus, final boolean forcePathLine) {
		// The route is drawn for the current camera zoom, truncated to an int, using the
		// controller's current focus index.
		final int defaultZoom = (int) getMapHolder().getMapController().getCameraPosition().zoom;
		busRouteOverlay.drawRoute(forcePathLine, defaultZoom, routeCameraController.focusIndex, true);
		if (refocus) {
			// 300 ms after drawing, the focus index is reset to 0 and the pager jumps without
			// animation to the restored focusStationIndex. If the page changes, onPageSelected
			// then runs changeFocusContent for it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					routeCameraController.focusIndex = 0;
					routeCameraController.setPadding(100, 180, 100, 180);
					horizontalPager.setCurrentItem(focusStationIndex, false);
				}
			}, 300);
		}
	}
}
