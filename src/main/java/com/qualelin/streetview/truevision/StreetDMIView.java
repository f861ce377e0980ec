/*
 * Hosts a swipeable street-view panorama with one pager page per camera of the loaded station, a
 * loading overlay that swallows touches, and a floating navigation widget drawn on top. Public
 * calls and widget taps only post message codes to `handler`, and its callback does the work on
 * the handler's thread. Fetch results arrive on the same handler because `StationFetchManager` is
 * given it: code 0 stores the station and requests a first tile, code 1 rebuilds the page list,
 * and code 4 reports a failure. Pages ask for tiles through the separate `imgHandler`.
 */
package com.qualelin.streetview.truevision;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelin.streetview.cache.ImageCache;
import com.qualelin.streetview.dmi.DMIControlWidget;
import com.qualelin.streetview.dmi.DMImgView;
import com.qualelin.streetview.dmi.MyViewPage;
import com.qualelin.streetview.dmi.OnIndexChangeListener;
import com.qualelin.streetview.dmi.StationHolder;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.station.StationFetchManager;
import com.qualelin.streetview.util.CommonUtil;
import com.qualelin.streetview.util.AppLogger;
import com.qualelin.streetview.moudle.Camera2;
import com.qualelin.streetview.moudle.StationInfoEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StreetDMIView extends FrameLayout {
	private DMImgView curretDmiImgView;
	private StationFetchManager mFetchStationManager;

	private MyViewPage viewPager = null;
	private ViewPageAdapter viewPageAdapter = null;
	/**
	 * Camera index of the shown page: the pager position modulo the number of cameras, not the raw
	 * pager position.
	 */
	private int curPostition = 0;
	private Context mContext;
	private StationInfoEx stationInfoEx;
	private ProgressBar mProgressBar;
	private RelativeLayout progressRelative;
	private DMIControlWidget dmiControlWidget;
	// 导航控制器的位置(百分比或像素)
	private float x = -1, y = -1;
	// 标记是否设置过导航控制器的位置
	private boolean setXY = false;
	// 导航器的位置是否为百分比
	private boolean perenct;
	/** 控件的实际宽 */
	private int width;
	/** 控件的实际高 */
	private int height;
	/**
	 * Every `what` code used by this view is handled here. Codes 3 and 7 clear this handler's
	 * whole queue before fetching, so other queued codes may be dropped.
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 站点信息获取完毕,请求缩略图
			case 0:
				thumbnailRequest(msg);
				break;
			// 刷新adapter
			case 1:
				updateAdapter();
				break;
			// 放大
			case 6:
				// `viewsByPosition` is keyed by camera index; `get` gives null while that page has
				// no view, and the zoom is then skipped.
				DMImgView imgview = viewPageAdapter.viewsByPosition.get(curPostition);
				if (imgview != null) {
					imgview.zoomIn();
				}
				break;
			// 缩小
			case 5:
				imgview = viewPageAdapter.viewsByPosition.get(curPostition);
				if (imgview != null) {
					imgview.zoomOut();
				}
				break;
			case 3:
				requestNewStation(true);
				break;
			// 站点请求失败
			case 4:
				stationInfoRequestFailure(msg.arg1);
				break;
			case 7:
				requestNewStation(false);
				break;
			// Item向左滑动
			case 8:
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				break;

			// Item向右滑动
			case 9:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				break;

			// 保存并应用导航控制器的位置
			case 10:
				// Stores the position so that later layouts (code 13) reuse it. A percent pair is
				// kept as a fraction and a dp pair as pixels.
				setXY = true;
				x = 0;
				y = 0;
				perenct = (Boolean) msg.obj;
				if (perenct) {
					// setControlLoc(50, 25, true) sends 5000 and 2500, which become 0.5 and 0.25
					// of the view's width and height.
					x = msg.arg1 / 10000.0F;
					y = msg.arg2 / 10000.0F;
				} else {
					// The dp value is rebuilt from the hundredths in `arg1`. The widget's own
					// offset is subtracted before converting to pixels, so the given point marks
					// that offset inside the widget.
					x = CommonUtil.dip2px(mContext, (float) msg.arg1 / 100.0F - dmiControlWidget.getWidghtX());
					y = CommonUtil.dip2px(mContext, (float) msg.arg2 / 100.0F - dmiControlWidget.getWidgHY());
				}
				// Applies the new position now instead of waiting for the next layout.
				handler.sendEmptyMessage(13);
				break;
			// 是否显示导航控制器
			case 12:
				boolean isVisible = (Boolean) msg.obj;
				if (isVisible) {
					dmiControlWidget.setVisibility(View.VISIBLE);
				} else {
					dmiControlWidget.setVisibility(View.GONE);
				}
				break;
			// 设置导航控制器的位置
			case 13:
				// 百分比
				if (perenct) {
					// With width 1080 and x 0.5, left is 540 minus the widget's offset in pixels.
					float left = x * width - CommonUtil.dip2px(mContext, dmiControlWidget.getWidghtX());
					float top = y * height - CommonUtil.dip2px(mContext, dmiControlWidget.getWidgHY());
					dmiControlWidget.setX(left);
					dmiControlWidget.setY(top);
					break;
				}
				// 如果没有设置过位置
				if (!setXY) {
					// Default placement: horizontally centred and two thirds of the way down,
					// using integer math. For 1080×1920 that gives 540 and 1280, minus the
					// offsets.
					x = width / 2 - CommonUtil.dip2px(mContext, dmiControlWidget.getWidghtX());
					y = height * 2 / 3 - CommonUtil.dip2px(mContext, dmiControlWidget.getWidgHY());
				}
				dmiControlWidget.setX(x);
				dmiControlWidget.setY(y);
				break;
			// 更新图片
			case 14:
				String imgKey = (String) msg.obj;
				updateImg(imgKey);
				break;

			default:
				break;
			}

			return true;
		}

	};
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the view.
	 */
	private Handler handler = new Handler(callback);
	private RemoteResourceManager remoteResourceManager;
	private List<StationHolder> streetDMIViewList;
	private List<Camera2> cameras;
	public StreetDMIView(Context context) {
		super(context);
		this.mContext = context;
		// Order matters, because FrameLayout stacks children in add order: the pager at the
		// bottom, then the overlay, then the control widget on top.
		init();
		drawProgress();
		drawDMIControlWidget();
	}

	public StreetDMIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
		drawProgress();
		drawDMIControlWidget();
	}

	public StreetDMIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
		drawProgress();
		drawDMIControlWidget();
	}

	private void drawDMIControlWidget() {
		dmiControlWidget = new DMIControlWidget(mContext);
		// Fixed 148×65 dp and centred horizontally; the actual position is then set by code 13
		// through `setX` and `setY`.
		LayoutParams rlp = new LayoutParams(CommonUtil.dip2px(mContext, 148), CommonUtil.dip2px(mContext, 65));
		rlp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(dmiControlWidget, rlp);
		dmiControlWidget.setControlListener(new OnIndexChangeListener() {

			@Override
			public void onIndexChanged(int index) {
				// Widget indices map to the same public methods callers use, so taps and API calls
				// share one message path.
				switch (index) {
				case 3:
					goHead();
					break;
				case 4:
					goBack();
					break;
				case 2:
					zoomIn();
					break;
				case 1:
					zoomOut();
					break;
				case 5:
					goLeft();
					break;
				case 6:
					goRight();
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * 请求提示
	 */
	private void drawProgress() {
		progressRelative = new RelativeLayout(mContext);
		progressRelative.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes every touch, so the pager underneath can't be swiped while the
		// overlay is visible.
		progressRelative.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(progressRelative, param);
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(100, 100);
		param2.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressRelative.addView(mProgressBar, param2);
	}

	/**
	 * 初始化
	 */
	private void init() {
		viewPager = new MyViewPage(mContext);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPageAdapter = new ViewPageAdapter(mContext, imgHandler);
		viewPager.setAdapter(viewPageAdapter);
		// Starts far from zero so paging can go a long way in either direction. The camera is
		// always chosen as position modulo the list size: with 4 cameras this start gives index 3,
		// with 3 cameras index 0.
		viewPager.setCurrentItem(1073741823, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page changes before the first adapter refresh are ignored.
				if (streetDMIViewList == null)
					return;
				curPostition = position % streetDMIViewList.size();
				curretDmiImgView = viewPageAdapter.viewsByPosition.get(curPostition);
				if (curretDmiImgView != null) {
					// Loads the first zoom level of tiles for the newly shown camera.
					curretDmiImgView.loadZoomOneTiles();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		addView(viewPager, param);
		// 全景数据源对象
		remoteResourceManager = new RemoteResourceManager(mContext);
		// The fetch manager reports back through `handler`. It is also registered as an observer
		// of the resource manager.
		mFetchStationManager = new StationFetchManager(mContext, handler, remoteResourceManager);
		remoteResourceManager.addObserver(mFetchStationManager);
	}

	/**
	 * 测量控件的高
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		result = MeasureSpec.getSize(measureSpec);
		return result;
	}

	/**
	 * 测量控件的宽
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		result = MeasureSpec.getSize(measureSpec);
		return result;
	}

	/**
	 * 请求新站点数据
	 * 
	 * @param direction
	 *            true,表示向后移动 false,表示向前移动
	 */
	private void requestNewStation(boolean direction) {

		// Does nothing until a station has been loaded by code 0.
		if (stationInfoEx == null)
			return;
		// Pending downloads and every queued message are dropped first, so results from the old
		// station cannot arrive after the switch.
		remoteResourceManager.cancelAll();
		handler.removeCallbacksAndMessages(null);
		progressRelative.setVisibility(View.VISIBLE);
		String stationId;
		// true (from `goBack`, code 3) follows the previous-station id; false (from `goHead`, code
		// 7) follows the next one.
		if (direction) {
			stationId = stationInfoEx.getStationIdPre();
		} else {
			stationId = stationInfoEx.getStationIdNext();
		}
		// At either end of the route there is no id; the overlay is hidden and a toast is shown
		// instead of fetching.
		if (stationId == null) {
			progressRelative.setVisibility(View.GONE);
			if (direction) {
				Toast.makeText(mContext, "后面已经没有图片了", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "前面已经没有图片了", Toast.LENGTH_LONG).show();
			}
		} else {
			if (mFetchStationManager != null) {
				mFetchStationManager.fetchPanoramaById(false, stationId);
			}
		}

	}

	/**
	 * 站点请求失败
	 */
	private void stationInfoRequestFailure(int reason) {
		// `reason` arrives in `arg1` of code 4. An unknown reason shows no toast but still hides
		// the overlay.
		switch (reason) {
		case 0:
			Toast.makeText(mContext, "网络断开,请检查网络配置", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(mContext, "请求数据发生异常", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(mContext, "站点信息有误", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
		progressRelative.setVisibility(View.GONE);
	}

	/**
	 * 缩略图加载
	 * 
	 * @param msg
	 *            携带站点信息的消息
	 */
	private void thumbnailRequest(Message msg) {
		// Kept as shared state. `updateAdapter`, `requestNewStation` and `imgCallback` all read it
		// later.
		stationInfoEx = (StationInfoEx) msg.obj;
		if (stationInfoEx == null)
			return;
		cameras = stationInfoEx.getCameras();
		// A station with no cameras leaves the old pages in place and only hides the overlay.
		if (cameras == null || cameras.size() == 0) {
			AppLogger.log("站点没有 cameras 信息");
			progressRelative.setVisibility(View.GONE);
			return;
		}
		// Picks the camera for the current pager position, with the same modulo rule as the pages.
		String cameraNo = cameras.get(viewPager.getCurrentItem() % cameras.size()).getCameraNo();
		if (mFetchStationManager != null) {
			String strs[] = stationInfoEx.getStationId().split("-");
			// Replaces the middle segment of the station id with the camera number, so "A-B-C"
			// with camera "07" becomes "A-07-C". The id must have at least three '-'-separated
			// segments.
			String stationId = strs[0] + "-" + cameraNo + "-" + strs[2];
			mFetchStationManager.loadTile(true, stationInfoEx, stationId, 1);

		}
	}

	/**
	 * 刷新adapter
	 */
	private void updateAdapter() {
		// The lock is on the class, so it is shared by all instances of this view.
		synchronized (StreetDMIView.class) {

			// An empty camera list leaves the earlier page list untouched.
			if (cameras != null && cameras.size() > 0) {
				if ( streetDMIViewList == null) {
					streetDMIViewList = new ArrayList<StationHolder>();
				} else {
					streetDMIViewList.clear();
				}
				// Re-reads the cameras from the stored station, so the holders always describe
				// that station.
				cameras = stationInfoEx.getCameras();
				for (int i = 0; i < cameras.size(); i++) {
					Camera2 camera = cameras.get(i);
					StationHolder s1 = new StationHolder();
					s1.setCamera(camera);
					s1.setPanorama(stationInfoEx);

					streetDMIViewList.add(s1);
				}
				viewPageAdapter.setPanoramas(streetDMIViewList);
				progressRelative.setVisibility(View.GONE);
			}
			
			// Re-derives the current camera for the rebuilt list and loads that page's first zoom
			// level, since no page-change event fires for it.
			if (streetDMIViewList.size() > 0) {
				curPostition = viewPager.getCurrentItem()
						% streetDMIViewList.size();
				DMImgView imgView=viewPageAdapter.viewsByPosition.get(curPostition);
				if(imgView != null){
					imgView.loadZoomOneTiles();
				}
			}
		}

	}

	/**
	 * Handles tile requests coming from the pages through the adapter. Requests that arrive before
	 * any station is loaded are dropped.
	 */
	private Handler.Callback imgCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (stationInfoEx == null)
				return true;
			String stationId;
			String imgKey = (String) msg.obj;
			switch (msg.what) {
			case 1:
				// Code 1: `obj` is an image key, which is passed to `loadTile` in place of a
				// station id.
				mFetchStationManager.loadTile(false, stationInfoEx, imgKey, 1);
				break;
			case 2:
				// Code 2: one tile addressed by row, column, face and zoom from the bundle.
				// Missing keys read as 0 or null.
				Bundle bundle = msg.getData();
				if (bundle == null)
					break;
				int row = bundle.getInt("row");
				int col = bundle.getInt("col");
				int zoom = bundle.getInt("zoom");
				int face = bundle.getInt("face");
				stationId = bundle.getString("stationId");
				mFetchStationManager.requestTile(stationInfoEx, row, col, face, zoom, stationId);
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Field initialisers run before the constructor body, so this handler already exists when
	 * `init()` passes it to the adapter.
	 */
	private Handler imgHandler = new Handler(imgCallback);

	/**
	 * 向后移动
	 */
	public void goBack() {
		// Posts code 3, which requests the previous station.
		handler.sendEmptyMessage(3);
	}

	/**
	 * 向前移动
	 */
	public void goHead() {
		// Posts code 7, which requests the next station.
		handler.sendEmptyMessage(7);
	}

	/**
	 * 上一个视角
	 */
	public void goLeft() {
		// Code 8 moves the pager one page left with animation. Because of the modulo mapping it
		// wraps across the camera list.
		handler.sendEmptyMessage(8);
	}

	/**
	 * 下一个视角
	 */
	public void goRight() {
		handler.sendEmptyMessage(9);
	}

	/**
	 * 请求街景数据
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 */
	public void loadDMIStreetViewByPosition(double x, double y) {
		if (mFetchStationManager != null) {
			// x is the longitude and y the latitude; the flag is true here, whereas switching
			// stations passes false.
			mFetchStationManager.fetchPanoramaByLocation(true, x, y);
		}
	}

	/**
	 * 请求街景数据
	 * 
	 * @param stationId
	 *            站点ID
	 */
	public void loadDMIStreetViewByStationId(String stationId) {
		if (mFetchStationManager != null) {
			mFetchStationManager.fetchPanoramaById(true, stationId);
		}
	}

	/**
	 * 销毁
	 */
	public void onDestory() {
		// Stops downloads and clears both message queues. It also clears the process-wide
		// `ImageCache` singleton, which affects every user of that cache.
		remoteResourceManager.cancelAll();
		handler.removeCallbacksAndMessages(null);
		imgHandler.removeCallbacksAndMessages(null);
		ImageCache.getInstance().clear();
		if (viewPageAdapter != null) {
			viewPageAdapter.recycleBitmaps();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The position is re-applied after each layout so that it follows the width and height
		// stored by `onMeasure`.
		Message msg = handler.obtainMessage();
		msg.what = 13;
		msg.sendToTarget();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is captured before `super.onMeasure`, for use by code 13.
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置导航控制器的位置
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @param percent
	 *            是否为百分比
	 */
	public void setControlLoc(float x, float y, boolean percent) {

		Message msg = handler.obtainMessage();
		msg.what = 10;
		// Values are scaled by 100 and truncated into int arguments: 12.345 dp becomes 1234, which
		// is read back as 12.34.
		msg.arg1 = (int) (x * 100.0F);
		msg.arg2 = (int) (y * 100.0F);
		msg.obj = percent;
		msg.sendToTarget();
	}

	/**
	 * 是否显示导航控制器
	 * 
	 * @param visible
	 *            是否显示
	 */
	public void controlIsVisible(boolean visible) {
		Message msg = handler.obtainMessage();
		msg.what = 12;
		// Handled as code 12: `VISIBLE` or `GONE`.
		msg.obj = visible;
		msg.sendToTarget();
	}

	/**
	 * 更新图片
	 */
	public void updateImg(String imgKey) {
		if (viewPageAdapter == null) {
			return;
		}
		// Every built page is told about the key, and `refreshIfCurrent` on each view decides
		// whether it applies. Code 14 calls this.
		Iterator<Map.Entry<Integer, DMImgView>> it = viewPageAdapter.viewsByPosition.entrySet().iterator();
		while (it.hasNext()) {
			DMImgView dmView = it.next().getValue();
			dmView.refreshIfCurrent(imgKey);
		}
	}

	/**
	 * 放大
	 */
	public void zoomIn() {
		// Posts code 6, which zooms only the current camera's view if one exists.
		handler.sendEmptyMessage(6);
	}

	/**
	 * 缩小
	 */
	public void zoomOut() {
		// Posts code 5, which zooms out only the current camera's view if one exists.
		handler.sendEmptyMessage(5);
	}

}
