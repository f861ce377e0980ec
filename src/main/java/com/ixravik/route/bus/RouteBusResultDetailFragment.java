/*
 * Shows the step-by-step detail of the focused path in a bus route result and keeps it current
 * with the user's location. onViewCreated reads the result, the per-path title and info arrays and
 * the station coordinate list from the node arguments, then calls initView to wire the widgets and
 * initData to fill them. initData builds a BusRouteOverlay once and takes the focused path's steps
 * from it. It rebuilds the list adapter and restarts a background thread that posts a nearest-stop
 * pass to a Handler every 30 seconds. Station taps open the browse fragment, and results from
 * request code 1100 re-run initData. An inner dialog lists alternative sections and can swap one
 * into the focused path through changeBusPathSectionData.
 */
package com.ixravik.route.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.BusPath;
import com.ixravik.route.model.BusPathSection;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.Station;
import com.ixravik.route.view.ListViewOnScrollListener;
import com.ixravik.route.view.RouteResultDetailFooterView;
import com.ixravik.route.view.RouteResultListview;
import com.qualelin.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AvoidDoubleClickListener;
import unnamed.BusRouteOverlay;
import unnamed.BusRouteStep;
import unnamed.CarNaviLauncher;
import unnamed.DistanceUtil;
import unnamed.ErrorLogger;
import unnamed.FragmentRegistry;
import unnamed.LocationProvider;
import unnamed.RouteBusAdapter;
import unnamed.RouteHelper;
import unnamed.RouteHolder;
import unnamed.ScreenSize;
import unnamed.UpdateInfo;

/**
 * Implements the list's result listener so the list can report footer events; every field below is
 * set up by initView and initData, in that order.
 */
@SuppressLint("InflateParams")
public class RouteBusResultDetailFragment extends NodeFragment implements RouteResultListview.OnResultListviewListener {

	/** 路线结果 */
	public static final String		BUNDLE_KEY_OBJ_RESULT	= "key_result";
	/**
	 * Route being shown; its focus bus path index selects the titles, the info text and the step
	 * list, and initData replaces it whenever it gets a non-null result.
	 */
	private IBusRouteResult			busRouteResult;
	/**
	 * Filled from RouteHolder in initData and used only for the from/to title spans.
	 */
	private POI						startPOI;
	private POI						endPOI;

	/**
	 * hasSaved and favoritesId are reset by checkSave and decide the footer's save button state.
	 */
	private boolean					hasSaved				= false;
	private int						favoritesId				= -1;
	/**
	 * Filled lazily from the focus bus path on the first screenshot tap.
	 */
	private BusPath					busPath;
	/**
	 * Created once; later results are handed to it through setRouteResult, and it supplies the
	 * step list for a given path index.
	 */
	private BusRouteOverlay			routeBusResultController;
	/**
	 * Steps of the focused path; this is the list the adapter displays and the polling pass scans.
	 */
	private ArrayList<BusRouteStep>	busStationDesItems;

	private TextView				tv_titleTextFromView;
	private TextView				tv_busFooterMainDesView;
	private TextView				tv_busFooterSubDesView;
	private TextView				tv_titleTextToView;
	private TextView				tv_screenShots;

	private Button					bt_preview;
	private RelativeLayout			rl_rideRemindGuideLayout		= null;

	private RouteResultDetailFooterView	routeResultDetailFooterView;

	/**
	 * Set when a map result replaces the route, so onNodeDestroy hands the new result back to the
	 * caller.
	 */
	private boolean					isChangeData						= false;

	/**
	 * Request code matched in onFragmentResult; other codes are ignored there.
	 */
	private static final int		REQUEST_CODE_ROUTE_RESULT_MAP		= 1100;

	/**
	 * itemTitle and itemInfo are indexed by the focus bus path index, so each must have at least
	 * that index plus one entries.
	 */
	private String[]				itemTitle;
	private String[]				itemInfo;
	/**
	 * Station coordinates; the position of a tapped station's point in this list becomes the
	 * station index given to the browse fragment.
	 */
	private List<LatLonPoint>		listData;

	/**
	 * Closest step found within 1000 m; it is kept across passes and is not cleared when a later
	 * pass finds nothing.
	 */
	private BusRouteStep			near1KmStation;

	private Thread					near1KmThread;


	private RouteResultListview		busPathListView;

	private RouteBusAdapter			busDetailAdapter;

	private BusAlertListDialog		busAlertListDialog	= null;

	/**
	 * width and height come from ScreenSize, with its two values assigned in swapped order in
	 * portrait; the section dialog uses them to size its window.
	 */
	public int						width				= 0;
	public int						height				= 0;

	@Override
	public View onNodeCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// warning.
		return inflater.inflate(R.layout.route_bus_result_detail_fragment,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The arguments are read first because initData indexes itemTitle and itemInfo, and
		// initView must run before initData because initData writes into the views it finds.
		super.onViewCreated(view, savedInstanceState);

		NodeFragmentBundle arg = getNodeFragmentArguments();
		busRouteResult = (IBusRouteResult) arg
				.getObject(RouteBusResultDetailFragment.BUNDLE_KEY_OBJ_RESULT);

		itemTitle = (String[]) arg.getObject("itemTitle");
		itemInfo = (String[]) arg.getObject("itemInfo");
		listData = (List<LatLonPoint>) arg.getObject("listData");

		initView(view);
		initData(busRouteResult);
	}

	@Override
	protected void onNewNodeFragmentBundle(NodeFragmentBundle arguments) {
		// Only the route is replaced here; itemTitle, itemInfo and listData keep the values from
		// the first arguments.
		super.onNewNodeFragmentBundle(arguments);
		if (arguments != null) {
			initData((IBusRouteResult) arguments
					.get(RouteBusResultDetailFragment.BUNDLE_KEY_OBJ_RESULT));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Same orientation rule as in initData: landscape stores ScreenSize width and height as
		// they are, portrait stores them swapped.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
			width = ScreenSize.from(getContext()).getWidth();
			height = ScreenSize.from(getContext()).getHeight();
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖向
			width = ScreenSize.from(getContext()).getHeight();
			height = ScreenSize.from(getContext()).getWidth();
		}

		// An open section dialog is dismissed because its window was sized from the old width and
		// height.
		if (busAlertListDialog != null && busAlertListDialog.isShowing()) {
			busAlertListDialog.dismiss();
			busAlertListDialog = null;
		}
	}

	@Override
	public void onNodePause() {
		super.onNodePause();
	}

	@Override
	public void onFooterShow(int scrollerY) {

	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		// The back button, preview button, guide layout and screenshot label all share
		// avoidDoubleClickListener, which dispatches by view id.
		view.findViewById(R.id.title_btn_left_new).setOnClickListener(
				avoidDoubleClickListener);
		Button btn_right = (Button) view.findViewById(R.id.title_btn_right);
		btn_right.setVisibility(View.GONE);
		tv_titleTextFromView = (TextView) view
				.findViewById(R.id.title_text_name_from);
		tv_titleTextToView = (TextView) view.findViewById(R.id.title_text_name_to);

		tv_busFooterMainDesView = (TextView) view.findViewById(R.id.main_des);
		tv_busFooterSubDesView = (TextView) view.findViewById(R.id.sub_des);

		busPathListView = (RouteResultListview) view
				.findViewById(R.id.bus_detail_List);
		busPathListView.setOnResultListviewListener(this);

		bt_preview = (Button) view.findViewById(R.id.bus_detail_btn_preview);
		bt_preview.setOnClickListener(avoidDoubleClickListener);

		rl_rideRemindGuideLayout = (RelativeLayout) view
				.findViewById(R.id.rideremind_guide_layout);
		// The guide starts hidden; tapping it hides it again.
		rl_rideRemindGuideLayout.setVisibility(View.GONE);
		rl_rideRemindGuideLayout.setOnClickListener(avoidDoubleClickListener);

		routeResultDetailFooterView = (RouteResultDetailFooterView) view
				.findViewById(R.id.footer);
		// The footer starts hidden, and the list's scroll listener receives it together with the
		// detail bar height.
		routeResultDetailFooterView.setVisibility(View.GONE);
		int height = getResources().getDimensionPixelSize(R.dimen.detail_bar_height);
		ListViewOnScrollListener scrollListener = new ListViewOnScrollListener(
				routeResultDetailFooterView, height);
		busPathListView.setOnScrollListener(scrollListener);

		// Both helpers check the current header or footer count first, so the list gets at most
		// one of each.
		initListViewHeader();
		initListViewFooter();
	}

	private void initBusDetailAdapter() {
		// A new adapter is built on each call from the current busStationDesItems and focus path
		// index; initData and the section dialog both call this after the steps change.
		busDetailAdapter = new RouteBusAdapter(mStationNameClick, false, this);
		busDetailAdapter.setItems(busStationDesItems);
		busDetailAdapter.selectPath(busRouteResult.getFocusBusPathIndex());
		busPathListView.setAdapter(busDetailAdapter);
	}

	private void initListViewHeader() {
		if (busPathListView.getHeaderViewsCount() == 0) {
			// The header is inflated from the footer layout and carries the screenshot label;
			// passing false makes it unselectable.
			View footerView = getActivity().getLayoutInflater().inflate(
					R.layout.route_fromto_detail_footer, null);
			footerView.findViewById(R.id.create_screenshots_layout).setVisibility(
					View.VISIBLE);
			tv_screenShots = (TextView) footerView
					.findViewById(R.id.create_screenshots);
			tv_screenShots.setOnClickListener(avoidDoubleClickListener);
			busPathListView.addHeaderView(footerView, null,
					false);
		}
	}

	private void initListViewFooter() {
		if (busPathListView.getFooterViewsCount() == 0) {
			busPathListView.addFooterView(createListFooter(), null, false);
		}
	}

	private View createListFooter() {
		// Empty row whose bottom margin equals the detail bar height, so the last steps can scroll
		// clear of the bar.
		LinearLayout layout = new LinearLayout(getActivity());
		TextView view = new TextView(getActivity());
		layout.setBackgroundColor(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, getActivity().getResources()
				.getDimensionPixelSize(R.dimen.detail_bar_height));
		layout.addView(view, lp);
		return layout;
	}

	/**
	 * 初始化数据
	 */
	private void initData(IBusRouteResult mbusRouteResult) {
		// A null result leaves every earlier value and view untouched.
		if (mbusRouteResult == null) {
			return;
		}
		this.busRouteResult = mbusRouteResult;

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
			width = ScreenSize.from(getContext()).getWidth();
			height = ScreenSize.from(getContext()).getHeight();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖向
			width = ScreenSize.from(getContext()).getHeight();
			height = ScreenSize.from(getContext()).getWidth();
		}

		// The overlay is built only on the first call; later calls reuse it with the new result so
		// getSegments reflects that result.
		if (routeBusResultController == null) {
			routeBusResultController = new BusRouteOverlay(busRouteResult, null,
					null);
		} else {
			routeBusResultController.setRouteResult(mbusRouteResult);
		}
		// Both arrays are indexed by the focus path index; for example index 2 shows itemTitle[2]
		// and itemInfo[2].
		tv_busFooterMainDesView.setText(itemTitle[this.busRouteResult.getFocusBusPathIndex()]);
		tv_busFooterSubDesView.setText(itemInfo[this.busRouteResult.getFocusBusPathIndex()]);

		// Both RouteHolder POIs must be non-null here, because their names are read right away.
		startPOI = RouteHolder.startPOI;
		endPOI = RouteHolder.endPOI;

		tv_titleTextFromView.setText(RouteHelper.buildTitleSpan("从 ",
				startPOI.getName()));
		tv_titleTextToView.setText(RouteHelper.buildTitleSpan("到 ",
				endPOI.getName()));

		// Only the false case changes anything: the button reads "预览" and the guide is hidden,
		// while a true result leaves both as they were.
		if (!isShowNaviBtn(busRouteResult.getFocusBusPath())) {
			bt_preview.setText("预览");
			rl_rideRemindGuideLayout.setVisibility(View.GONE);
		}
		bt_preview.setOnClickListener(avoidDoubleClickListener);
		// Restoring this label means the next screenshot tap creates a new screenshot rather than
		// opening the gallery.
		tv_screenShots.setText("生成截图保存至手机");

		// Steps must be taken from the overlay after setRouteResult so the adapter built next
		// matches the current focus path.
		busStationDesItems = routeBusResultController
				.getSegments(busRouteResult.getFocusBusPathIndex());
		initBusDetailAdapter();

		checkSave();

		// Restarts polling against the new adapter; the previous thread is interrupted inside.
		computeNear1KmStationName();
	}

	/**
	 * Returns true only when the path exists, has no taxi path, its time_tag is not 2, and the
	 * result's start POI is named "我的位置"; the start POI is read from busRouteResult, not from the
	 * parameter.
	 */
	public boolean isShowNaviBtn(BusPath busPath) {
		if (busPath == null) {
			return false;
		}

		if (busPath.taxiBusPath != null) {
			return false;
		}

		if (busPath.time_tag == 2) {
			return false;
		}

		// 仅当起点为"我的位置"时显示
		if (TextUtils.equals(busRouteResult.getFromPOI().getName(), "我的位置")) {
			return true;
		}

		return false;
	}

	/**
	 * 切换收藏按钮的状态
	 */
	private void changeSaveButtonState() {
		routeResultDetailFooterView.setSaveBtnState(hasSaved);
	}

	/**
	 * 检查是否有点点收藏
	 */
	private void checkSave() {
		// 重置参数
		hasSaved = false;
		favoritesId = -1;

		if (favoritesId > -1) {
			hasSaved = true;
		}
		changeSaveButtonState();
	}

	/**
	 * 弹出站点浏览界面
	 */
	private void browserStation(int stationIndex) {
		// The browse fragment receives the whole result under "bundle_key_result" and reads the
		// chosen station from its focus station index.
		busRouteResult.setFocusStationIndex(stationIndex);
		busRouteResult.setFocusBusPathIndex(busRouteResult
				.getFocusBusPathIndex());
		NodeFragmentBundle bundle = new NodeFragmentBundle();
		bundle.putObject("bundle_key_result",
				busRouteResult);
		startFragment(RouteBusResultBrowerFragment.class, bundle);
	}

	/**
	 * The tapped view's tag must be a LatLonPoint; it is compared by exact latitude and longitude
	 * equality against listData, and the first match wins. A tag equal to listData.get(2) opens
	 * station 2, and a tag with no match opens station 0.
	 */
	private View.OnClickListener	mStationNameClick		= new AvoidDoubleClickListener() {

																@Override
																public void onAvoidDoubleClick(View arg0) {
																	Object tag = arg0.getTag();
																	int index = 0;
																	LatLonPoint latLonPoint = (LatLonPoint) tag;
																	for (int x = 0; x < listData.size(); x++) {
																		if (latLonPoint.getLongitude() == listData.get(x).getLongitude() && latLonPoint.getLatitude() == listData.get(x).getLatitude()) {
																			index = x;
																			break;
																		}
																	}
																	if (index < 0) {
																		return;
																	}
																	browserStation(index);
																}
															};

	private View.OnClickListener	avoidDoubleClickListener	= new AvoidDoubleClickListener() {
																	@Override
																	public void onAvoidDoubleClick(View v) {
																		int id = v.getId();
																		switch (id) {
																		case R.id.title_btn_left_new:
																			finishFragment();
																			break;
																		case R.id.create_screenshots:
																			if (tv_screenShots == null) {
																				return;
																			}
																			// The label text doubles as state: "生成截图保存至手机"
																			// creates a screenshot and "打开相册" opens the gallery.
																			String showButtonText = tv_screenShots.getText().toString();
																			if (busPath == null && busRouteResult != null) {
																				busPath = busRouteResult.getFocusBusPath();
																			}
																			if (showButtonText.equals("生成截图保存至手机")) {

																				// On success the label switches to "打开相册", so the
																				// next tap opens the gallery, except on devices
																				// whose model contains "Nexus", where the label
																				// stays and each tap creates a new screenshot; a
																				// failure only shows a toast.
																				if (CarNaviLauncher.saveScreenshot(MapApplication.getContext(), itemTitle[busRouteResult.getFocusBusPathIndex()], itemInfo[busRouteResult.getFocusBusPathIndex()], busDetailAdapter, RouteBusResultDetailFragment.this)) {
																					if (!isGoogleNexusPhone()) {
																						tv_screenShots.setText("打开相册");
																					}
																				} else {
																					ToastHelper.showLongToast("生成截图失败，请稍后重试");
																				}
																			} else if (showButtonText.equals("打开相册")) {
																				openGallery(getActivity());
																			}
																			break;
																		case R.id.bus_detail_btn_preview:
																			break;
																		case R.id.rideremind_guide_layout:
																			v.setVisibility(View.GONE);
																			break;
																		default:
																			break;
																		}
																	}
																};

	/**
	 * 计算离用户一千米的站名
	 */
	private void computeNear1KmStationName() {
		// Polls every 30 seconds, and each call to initData replaces the previous polling thread.
		// Each pass runs on the handler's thread. Exceptions are logged and polling continues.
		if (near1KmThread != null) {
			near1KmThread.interrupt();
		}
		// A pass needs a recent location from LocationProvider. Every step point from 0 to 1000 m
		// away competes, and the closest point picks near1KmStation. With points at 400 m and 250
		// m, the 250 m step wins and distance becomes 250.
		final Runnable near1KmPass = new Runnable() {
			// Belongs to this Runnable instance, so the first pass after each initData sends the
			// step's pointCount and later passes send -1.
			boolean isFirst = true;

			@Override
			public void run() {
				try {
					if (LocationProvider.getLastLocation(5) != null) {
						GeoPoint mCurLocationPoint = LocationProvider
								.getCurrentPoint();
						//保存距离
						float distance = 1001;
						if (busDetailAdapter != null && busDetailAdapter.getItems().size() > 0) {
							for (BusRouteStep item : busDetailAdapter.getItems()) {
								// The list flags are cleared on every step in each pass before the
								// search.
								item.isFirst = false;
								item.isLast = false;
								if (item.xs == null || item.xs.length <= 0 || item.ys == null || item.ys.length <= 0) {
									continue;
								}
								int len = item.xs.length;
								for (int i = 0; i < len; i++) {
									int trafficX = item.xs[i];
									int trafficY = item.ys[i];
									// Cleared on every step that has coordinates; the Handler then
									// sets it again only on near1KmStation.
									item.hasTransfer = false;
									float dis = DistanceUtil.getDistanceMeters(
											mCurLocationPoint,
											new GeoPoint(trafficX, trafficY));

									if (dis > 0 && dis < 1000) {
										if (dis < distance) {
											distance = dis;
											near1KmStation = item;
										}
									}
								}
							}
						}
						if (near1KmStation != null) {
							// The Handler ignores the message's what value and only refreshes the
							// list.
							mNoticationListViewHandler.sendEmptyMessage(isFirst ? near1KmStation.pointCount : -1);
							// For action types 6 and 7, a station is marked only if it is no
							// farther than the best step point; with that point at 250 m, a
							// station at 240 m is marked and one at 300 m is not.
							if (near1KmStation.actionType == 6 || near1KmStation.actionType == 7) {
								ArrayList<Station> stations = near1KmStation.stations;
								if (stations != null) {
									Station nearestStation = null;
									for (Station station : stations) {
										station.isNearestStation = false;
										float dis = DistanceUtil.getDistanceMeters(
												mCurLocationPoint,
												new GeoPoint(station.x, station.y));

										if (dis > 0 && dis < 1000) {
											if (dis <= distance) {
												distance = dis;
												nearestStation = station;
											}
										}
									}
									if (nearestStation != null) {
										nearestStation.isNearestStation = true;
									}
								}
							}
						}
						isFirst = false;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		};
		// The first pass is posted at once, then one every 30 seconds; an interrupt during the
		// sleep ends the loop through the InterruptedException return.
		near1KmThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					mNoticationListViewHandler.post(near1KmPass);
					try {
						//休息30秒 不必太及时
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		near1KmThread.start();
	}

	/**
	 * Built with the no-Looper Handler constructor, so messages and posted passes run on the
	 * looper of the thread that created the fragment; it flags near1KmStation and redraws the
	 * list.
	 */
	private Handler	mNoticationListViewHandler	= new Handler(new Handler.Callback() {

													@Override
													public boolean handleMessage(Message msg) {
														if (busDetailAdapter != null) {
															if (near1KmStation != null) {
																near1KmStation.hasTransfer = true;
															}
															busDetailAdapter.notifyDataSetChanged();
														}
														return false;

													}
												});

	private void openGallery(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("image/*");
		// First tries to launch the first app that handles viewing images; if there is none or
		// launching throws, the exception is logged and it falls back to viewing the internal
		// images collection, then to a toast.
		Iterator<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).iterator();
		Object obj = resolveInfos.hasNext() ? resolveInfos.next() : null;
		if (obj != null) {
			try {
				context.startActivity(packageManager
						.getLaunchIntentForPackage(((ResolveInfo) obj).activityInfo.packageName));
				return;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		intent = new Intent(Intent.ACTION_VIEW,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				ToastHelper.showLongToast("您的设备不支持此功能，请从相册查看截图");
				return;
			}
		}
		ToastHelper.showLongToast("您的设备暂不支持此功能，请从相册查看截图");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onFragmentResult(
			Class<? extends NodeFragment> targetFragmentClass,
			int requestCode, ResultType resultType, NodeFragmentBundle bundle) {
		super.onFragmentResult(targetFragmentClass, requestCode, resultType,
				bundle);
		// Only request code 1100 with an OK result and a non-null bundle is handled; type 1
		// replaces the whole route and marks it changed, and type 2 only moves the focus path
		// index and redraws.
		if (REQUEST_CODE_ROUTE_RESULT_MAP == requestCode) {
			if (ResultType.OK == resultType) {
				if (bundle == null) {
					return;
				}
				int type = bundle.getInt("bundle_key_change_type");
				if (type == 1) { // 路线
					isChangeData = true;
					initData((IBusRouteResult) bundle
							.get("bundle_key_result"));
				} else if (type == 2) { // 节点
					int changePathIndex = bundle
							.getInt("bundle_key_index");
					busRouteResult.setFocusBusPathIndex(changePathIndex);
					initData(busRouteResult);
				}
			}
		}
	}

	@Override
	public void onNodeDestroy() {
		// Polling is stopped first so no further passes are posted to the Handler after teardown.
		if (near1KmThread != null) {
			near1KmThread.interrupt();
			near1KmThread = null;
		}

		// A replaced route is returned to the caller as an OK result under BUNDLE_KEY_OBJ_RESULT.
		if (isChangeData) {
			NodeFragmentBundle bBundle = new NodeFragmentBundle();
			bBundle.putObject(BUNDLE_KEY_OBJ_RESULT, busRouteResult);
			setResult(ResultType.OK, bBundle);
		}
		super.onNodeDestroy();
		FragmentRegistry config = MapApplication.getConfig();
		if (config != null) {
			config.unregister(this);
		}
	}

	/**
	 * Lists the alternative sections of one path section, one row each with name, first and last
	 * times and interval; it works directly on the enclosing fragment's fields through fragment.
	 */
	class BusAlertListDialog extends NoAccessibilityDialog {

		/** 公交分段路段列表 */
		private ListView					listView;
		private AlertItemAdapter			adapter;
		private ArrayList<UpdateInfo>		items;
		private ArrayList<BusPathSection>	sections;
		private int							clickedIndex;
		private int							pathSectionIndex;
		private BusPathSection				selectedSection;
		RouteBusResultDetailFragment		fragment;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.route_fromto_bus_result_alertlist_dlg);

			// The list view must exist before loadSections gives it an adapter, and the window is
			// sized last from the section count.
			initListView();
			loadSections();
			configureWindow();
		}

		private void initListView() {
			listView = (ListView) findViewById(R.id.bus_result_alert_List);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog closes and the fragment forgets it before any guard, so a click
					// always closes the dialog even when nothing is swapped.
					if (fragment.busAlertListDialog != null) {
						fragment.busAlertListDialog.dismiss();
						fragment.busAlertListDialog = null;
					}

					if (fragment.busRouteResult == null) {
						return;
					}
					int pathIndex = fragment.busRouteResult.getFocusBusPathIndex();
					if (fragment.routeBusResultController == null) {
						return;
					}
					selectedSection = sections.get(position);
					if (selectedSection == null) {
						return;
					}
					clickedIndex = position;

					// Only the clicked row keeps the selected flag; dismissed marks the selected
					// row here.
					for (int i = 0; i < items.size(); i++) {
						UpdateInfo item = items.get(i);
						if (i == position) {
							item.dismissed = true;
						} else {
							item.dismissed = false;
						}
					}

					// Sections that still need a request are left unchanged; the others are
					// swapped in at once, and a successful swap resets the screenshot label and
					// rebuilds the adapter from the overlay's steps.
					if (!selectedSection.isNeedRequest) {
						// 已获取准确的值
						boolean delta = fragment.changeBusPathSectionData(selectedSection,
								pathSectionIndex);
						if (delta) {
							fragment.tv_screenShots.setText("生成截图保存至手机");
						}
						if (delta) {
							ArrayList<BusRouteStep> items = fragment.routeBusResultController
									.getSegments(pathIndex);
							fragment.busStationDesItems = items;
							fragment.initBusDetailAdapter();
						}
					}

				}
			});
		}

		private void loadSections() {
			if (items == null) {
				items = new ArrayList<UpdateInfo>();
			} else {
				items.clear();
			}
			for (int i = 0; i < sections.size(); i++) {
				BusPathSection section = sections.get(i);
				// UpdateInfo fields are reused: title holds the name, message the first bus time,
				// url the last bus time, version the interval and dismissed the selected mark, and
				// the first row starts selected.
				UpdateInfo item = new UpdateInfo();
				item.title = section.getSectionSimpleName();
				item.message = section.start_time;
				item.url = section.end_time;
				item.version = section.getIntervalDesc();
				if (i == 0) {
					item.dismissed = true;
				} else {
					item.dismissed = false;
				}
				items.add(item);
			}

			// The items list and adapter are reused on later calls, so only the data is refreshed.
			if (adapter == null) {
				adapter = new AlertItemAdapter(this.items);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		private void configureWindow() {
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.drawable.transparent);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			int lh = fragment.getResources().getDimensionPixelSize(
					R.dimen.bus_result_detail_alertlist_height);
			// The height fits one row per section plus one, capped at the fragment's height: with
			// rows of 100 px and 3 sections it is 400 px when the fragment height exceeds 400.
			if ((lh * (sections.size() + 1)) < fragment.height) {
				lp.height = lh * (sections.size() + 1);
			} else {
				lp.height = fragment.height;
			}
			lp.width = fragment.width;
			window.setAttributes(lp);
		}

		class UpdateInfoViewHolder {
			public TextView		nameView;
			public TextView		timeView;
			public TextView		intervalView;
			public ImageView	selectorView;

			private UpdateInfoViewHolder() {
			}
		}

		class AlertItemAdapter extends BaseAdapter {

			private ArrayList<UpdateInfo>	items	= null;

			public AlertItemAdapter(ArrayList<UpdateInfo> items) {
				this.items = items;
			}

			@Override
			public int getCount() {
				if (items == null) {
					return 0;
				}
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A null item returns no view; otherwise convertView is reused through its
				// UpdateInfoViewHolder tag.
				UpdateInfo item = items.get(position);
				if (item == null) {
					return null;
				}
				View view = null;
				UpdateInfoViewHolder holder = null;
				if (convertView == null) {
					view = getLayoutInflater().inflate(
							R.layout.route_fromto_bus_result_alertlist_item, null);
					holder = new UpdateInfoViewHolder();
					holder.nameView = (TextView) view
							.findViewById(R.id.bus_result_main_name_textview);
					holder.timeView = (TextView) view
							.findViewById(R.id.bus_result_detail_alertlistitem_time_textview);
					holder.intervalView = (TextView) view
							.findViewById(R.id.bus_result_detail_alertlistitem_interval_textview);
					holder.selectorView = (ImageView) view
							.findViewById(R.id.bus_result_list_selector_imgview);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (UpdateInfoViewHolder) view.getTag();
				}
				holder.nameView.setText(item.title);
				// Shows the first and last bus times, e.g. "首班06:00 末班22:30".
				holder.timeView.setText("首班" + item.message + " 末班" + item.url);
				holder.intervalView.setText(item.version);
				if (item.dismissed) {
					holder.selectorView.setVisibility(View.VISIBLE);
				} else {
					holder.selectorView.setVisibility(View.GONE);
				}
				return view;
			}
		}

	}

	/**
	 * Returning true from dispatchPopulateAccessibilityEvent reports the event as handled without
	 * adding any of the dialog's text to it.
	 */
	class NoAccessibilityDialog extends AlertDialog {

		protected NoAccessibilityDialog() {
			super(null);
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
			return true;
		}
	}

	/**
	 * 切换路线站点信息
	 * 
	 * @param newPathSection
	 *            替换后的路段
	 * @param busPathSectionIndex
	 *            被替换路段的索引
	 */
	private boolean changeBusPathSectionData(BusPathSection newPathSection,
			int busPathSectionIndex) {
		if (newPathSection == null) {
			return false;
		}

		if (busRouteResult == null) {
			return false;
		}

		// 路段结构数据
		BusPath currentBusPath = busRouteResult.getFocusBusPath();
		if (currentBusPath == null) {
			return false;
		}

		if (currentBusPath.pathSections == null || currentBusPath.pathSections.length <= 0) {
			return false;
		}

		// Swaps the chosen alternative into the path: if section A has alternatives [B, C] and C
		// is chosen, C takes A's alternative list and walk path and replaces A in the path, and A
		// loses its own lists and takes C's slot, leaving [B, A]. A matching bus id or a choice
		// missing from the list returns false.
		BusPathSection section = currentBusPath.pathSections[busPathSectionIndex];
		if (newPathSection.bus_id.equals(section.bus_id)) {
			return false;
		}

		int index = -1;
		for (int i = 0; i < section.alter_list.length; i++) {
			if (newPathSection.bus_id.equals(section.alter_list[i].bus_id)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return false;
		}

		newPathSection.alter_list = section.alter_list;
		newPathSection.walk_path = section.walk_path;
		currentBusPath.pathSections[busPathSectionIndex] = newPathSection;

		section.alter_list = null;
		section.walk_path = null;
		newPathSection.alter_list[index] = section;

		return true;
	}

	private boolean isGoogleNexusPhone() {
		// True only when the model string contains "Nexus"; a null or blank model gives false.
		String phoneModel = Build.MODEL;
		if (phoneModel == null || phoneModel.trim().equals("")) {
			return false;
		}

		if (phoneModel.contains("Nexus")) {
			return true;
		}

		return false;
	}
}
