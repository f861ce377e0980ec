/*
 * Shows a street-view panorama while the shared map shrinks to a 100 dp square, which is used to
 * pick the panorama's location. On resume the map shrinks after 500 ms and gets a center pin; on
 * pause it is restored to full size and the pin is removed. Moving the map at zoom 10 or more asks
 * StreetView for the station at the new center. getStationInfo then loads that station, sets the
 * road-name title and keeps centerPoint as the last station with data. Walking inside the panorama
 * recenters the map instead; isRequesting, which lasts until a reply, error or no-data result, and
 * isCameraChangeStart, which lasts until the next onCameraChangeFinish, keep that recenter from
 * starting a second lookup.
 */
package com.ixravik.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.streetview.listener.StationInfoListener;
import com.qualelin.streetview.listener.StreetViewFirstLoadListener;
import com.qualelin.streetview.listener.WalkToAnotherStationListener;
import com.qualelin.streetview.moudle.StationInfo;
import com.qualelin.streetview.truevision.StreetView;

import java.util.List;

import unnamed.LogHelper;

public class StreetViewFragment extends MapInteractiveFragment implements
        LaunchMode.launchModeSingleTask, StationInfoListener {
    private StreetView mStreetView;

    private ProgressBar progressBar;
    private View selectCenter;// 中心点
    private ImageView iv_center;
    private ImageView iv_shadow;

    /**
     * True from the first single-finger move until release at zoom 10 or more, so the lift
     * animation starts once per drag rather than on every move event.
     */
    private boolean isDown;
    /**
     * Created on first use in onTouch and reused; fill-after is set, so the pin stays where each
     * animation ends.
     */
    TranslateAnimation animDown;
    TranslateAnimation animUp;
    private TextView title;
    private String titleStr;
    private ImageView imgAutoRoate;
    /**
     * Whether the gyroscope is open; it starts true to match openGyroscope in the first-load
     * callback, and the rotate button flips it.
     */
    private boolean gyroscope = true;
    /**
     * Set when walking to another station and cleared by a station reply with data, by error or by
     * onCurPosNoData; while set, camera changes and replies start no new loads.
     */
    private boolean isRequesting = false;
    /**
     * Set by the first-load callback; while set, a camera change does not query and a station
     * reply does not reload by id, until the next reply, error or no-data result clears it.
     */
    private boolean isFirstLoad = false;
    /**
     * Set just before a walk or a no-data reply recenters the map so the resulting camera-change
     * callback does not start a second lookup. Cleared at the end of onCameraChangeFinish.
     */
    private boolean isCameraChangeStart = false;
    private static final String TAG = "StreetViewFragment";
    /**
     * Runs the delayed small-map layout; onNodePause drops its pending callbacks.
     */
    private Handler handler = new Handler();
    private GeoPoint prePoint;
    /**
     * Position of the last station that returned data, built as longitude then latitude; it starts
     * as the map center at view creation and is where onCurPosNoData sends the map back.
     */
    private GeoPoint centerPoint;

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);

    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_streetview_fragment, null);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStreetView = (StreetView) view.findViewById(R.id.truevision);
        ImageButton back = (ImageButton) view.findViewById(R.id.title_btn_left);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });


        LayoutInflater lif = LayoutInflater.from(getActivity());
        // The progress bar handed to StreetView is a separately inflated one, which replaces the
        // reference found in the layout above.
        progressBar = (ProgressBar) lif.inflate(R.layout.street_progressbar, null);
        mStreetView.setProgressBar(progressBar);
        mStreetView.setStationInfoListener(this);
        LatLng mapCenter = getMapHolder().getMapCenter();
        centerPoint = new GeoPoint(mapCenter.longitude, mapCenter.latitude);
        mStreetView.setStreetViewFirstLoadListener(new StreetViewFirstLoadListener() {

            @Override
            public void firstLoad() {
                LogHelper.logError(TAG, "firstLoad: ");
                isFirstLoad = true;
                mStreetView.openGyroscope();
                mStreetView.loadStreetViewByPosition(centerPoint.getLongitude(), centerPoint.getLatitude());
            }
        });
        mStreetView.setWalkToAnotherStationListener(new WalkToAnotherStationListener() {

            @Override
            public void walkToAnotherStation(double lat, double lon) {
                LogHelper.logError(TAG, "walkToAnotherStation: " + lat + "," + lon);
                isRequesting = true;
                isCameraChangeStart = true;
                //行走到另一个街景点,移动地图中心
                LatLng latLng = new LatLng(lat, lon);
                getMapHolder().setMapCenter(latLng);
                mStreetView.getStreetQueryProtocol()
                        .getStreetViewByPosition(latLng.longitude,
                                latLng.latitude);
            }

            @Override
            public void onLoadPanoramaEnd() {

            }

            @Override
            public void onLoadPanoramaError() {

            }

            @Override
            public void onLoadPanoramaBegin() {

            }

        });
        imgAutoRoate = (ImageView) view.findViewById(R.id.img_auto_roate);
        imgAutoRoate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the gyroscope and swaps the button image to match the new state.
                if (gyroscope == true) {
                    mStreetView.closeGyroscope();
                    gyroscope = false;
                    imgAutoRoate
                            .setImageResource(R.drawable.geroateclose);
                } else if (gyroscope == false) {
                    mStreetView.openGyroscope();
                    gyroscope = true;
                    imgAutoRoate
                            .setImageResource(R.drawable.geroateopen);
                }
            }
        });
        title = (TextView) view.findViewById(R.id.title_text_name);
        // Placeholder road title until a station reply supplies a road name; a reply with no road
        // name gets the same text.
        title.setText("未知道路");

    }

    @Override
    public void getStationInfo(int state, List<StationInfo> stations) {
        if(state == 0) {
            if (stations == null || stations.size() == 0) {
                LogHelper.logError(TAG, "getStationInfo: onCurPosNoData");
                onCurPosNoData();
            } else {
                StationInfo stationInfo = stations.get(0);
                if (stationInfo == null || TextUtils.isEmpty(stationInfo.getStationId()) || stationInfo.getStationId().equals("null")) {
                    LogHelper.logError(TAG, "getStationInfo: onCurPosNoData");
                    onCurPosNoData();
                } else {
                    LogHelper.logError(TAG, "getStationInfo: center = " + stationInfo.getLat() + "" +
                            "," + stationInfo.getLon() + " onCurPosHasData");
                    // Compares exact doubles against the previous centerPoint before it is
                    // overwritten, so a reply for the station already shown does not reload it.
                    boolean isSamePoint = stationInfo.getLon() == centerPoint.getLongitude() && stationInfo.getLat() == centerPoint.getLatitude();
                    centerPoint = new GeoPoint(stationInfo.getLon(), stationInfo.getLat());
                    titleStr = stationInfo.getRoadName();
                    if (TextUtils.isEmpty(titleStr)) {
                        titleStr = "未知道路";
                    }
                    // The title is set on the UI thread because this callback is not assumed to
                    // run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(titleStr);
                        }
                    });
                    // A load by station id happens only for a lookup started by a plain map move,
                    // not during a walk or recenter, not right after first load, and not for the
                    // station already shown. For example, dragging the small map to a new road at
                    // zoom 12 arrives here with all three conditions false and loads that station.
                    if (!isWalkingToAnother() && !isFirstLoad && !isSamePoint) {
                        LogHelper.logError(TAG, "getStationInfo: loadStreetViewByStationId " + stationInfo.getStationId());
                        mStreetView.loadStreetViewByStationId(stationInfo.getStationId());
                    }
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    }
                    // Clearing isRequesting here ends the walk guard once the walk's station reply
                    // arrives.
                    if (isRequesting) {
                        isRequesting = false;
                    }
                }
            }
        }

    }

    @Override
    public void error(final int error_type, String error_msg, int error_code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(error_type) {
                    case 0:
                        ToastHelper.showToast("网络异常，请稍后重试");
                        break;
                    case 3:
                        ToastHelper.showToast("网络异常，请稍后重试");
                        break;
                    default:
                        break;
                }
            }
        });
        if (isFirstLoad) {
            isFirstLoad = false;
        }

        if (isRequesting) {
            isRequesting = false;
        }
    }


    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle afterCreateBundle) {
        super.onNewNodeFragmentBundle(afterCreateBundle);
    }

    @Override
    public void onNodeResume() {
        LogHelper.logError(TAG, "onResume: ");
        super.onNodeResume();
        // The small-map layout is applied 500 ms after resume; onNodePause removes this callback,
        // so a pause within that time leaves the map full size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.logError(TAG, "run: ");
                showSmallMap();

            }
        }, 500);
    }

    private void showSmallMap() {
        // Pairs with showBigMap, which sets this back to false.
        getMapHolder().setZOrderMediaOverlay_(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new ViewGroup.LayoutParams(dip2px(100), dip2px(100)));
        params.leftMargin = dip2px(10);
        params.topMargin = height - dip2px(130);
        getMapHolder().setLayoutParams(params);
        getMapHolder().setStreetViewStateWithNoSave(true);
        getMapHolder().bringToFront();
        //在小地图上添加中心点
        selectCenter = LayoutInflater.from(getActivity()).inflate(
                R.layout.map_streetview_select_center, null);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        selectCenter.setLayoutParams(params1);
        iv_center = (ImageView) selectCenter.findViewById(R.id.iv_center);
        iv_shadow = (ImageView) selectCenter.findViewById(R.id.iv_shadow);
        iv_center.setImageResource(R.drawable.bubble_streetview);
        iv_center.setVisibility(View.VISIBLE);
        iv_shadow.setVisibility(View.VISIBLE);
        getMapHolder().addView(selectCenter);
        // The compass stays hidden while the map is small; onNodeDestroyView decides whether to
        // show it again.
        getMapHolder().setCompass(false);
    }

    private void showBigMap() {
        // Restores the map to fill its parent with zero margins, undoing both the small square and
        // the bottom strip.
        getMapHolder().setZOrderMediaOverlay_(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        params.leftMargin = 0;
        params.topMargin = 0;
        getMapHolder().setLayoutParams(params);
    }

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel: 100 dp at density
     * 2.625 is 262.5, which becomes 263.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

    }

    @Override
    public void onNodePause() {
        // Pending small-map work is dropped first, so it cannot shrink the map again after this
        // restore.
        handler.removeCallbacksAndMessages(null);

        if (selectCenter != null) {
            getMapHolder().removeView(selectCenter);
        }
        getMapHolder().setStreetViewStateWithNoSave(false);
        showBigMap();

        // Assumes the host is MapFragmentActivity; its fragment container is brought back in front
        // of the full-size map.
        MapFragmentActivity ha = (MapFragmentActivity) getActivity();
        ViewGroup fl = ha.getFragmentContainer();
        fl.bringToFront();

        super.onNodePause();
    }

    @Override
    public void onNodeDestroyView() {
        // The panorama is finished before the compass is reconsidered; the compass stays hidden
        // only when both map angle and camera degree are zero.
        mStreetView.finish();
        if (getMapHolder().getMapAngle() == 0
                && getMapHolder().getCameraDegree() == 0) {
            getMapHolder().setCompass(false);
        } else {
            getMapHolder().setCompass(true);
        }
        super.onNodeDestroyView();
    }

    @Override
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTouch(MotionEvent event) {
        LogHelper.logError(TAG, "onTouch: ");
        super.onTouch(event);

        // Zoom is truncated to an int, so 9.9 counts as 9 and leaves the pin and footer alone;
        // multi-touch events return early, after super has already seen them.
        int level = (int) getMapController().getCameraPosition().zoom;
        if (event.getPointerCount() != 1) {
            return;
        }
        if (level >= 10) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isDown) {
                    if (animDown == null) {
                        // Type 0 values are absolute pixels, so the pin rises 50 px over 500 ms
                        // while dragging, and animUp brings it back down on release.
                        animDown = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0,
                                -50);
                        animDown.setDuration(500);
                        animDown.setFillAfter(true);
                    }
                    if (iv_center != null) {
                        iv_center.startAnimation(animDown);
                        animDown.startNow();
                    }
                    isDown = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isDown = false;
                if (animUp == null) {
                    animUp = new TranslateAnimation(0, 0, 0, 0, 0, -50, 0, 0);
                    animUp.setDuration(500);
                    animUp.setFillAfter(true);
                }
                if (iv_center != null) {
                    iv_center.startAnimation(animUp);
                    animUp.startNow();
                }
            }
            // 按下时收起底部视图
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getMapHolder().getOverlayManager().isFooterVisible()) {
                    dimissViewFooter();
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        LogHelper.logError(TAG, "onMapClick: ");
        super.onMapClick(latLng);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getMapHolder()
                .getLayoutParams();
        if (param.leftMargin > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
            params.setMargins(0, height * 3 / 4, 0, 0);
            getMapHolder().setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(dip2px(100), dip2px(100)));
            params.leftMargin = dip2px(10);
            params.topMargin = height - dip2px(130);
            getMapHolder().setLayoutParams(params);
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        LogHelper.logError(TAG, "onCameraChangeFinish: " + position.target.latitude
                + "," + position.target.longitude + " isRequesting = " + isRequesting);
        super.onCameraChangeFinish(position);
        // Zoom is read from the controller and truncated; below 10 the pin is hidden and no lookup
        // is made.
        final int zoomLevel = (int) getMapController().getCameraPosition().zoom;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zoomLevel < 10) {
                    showStreetCenter(false);
                } else {
                    showStreetCenter(true);
                }
            }
        });
        if (zoomLevel >= 10) {
            // Skipped while a walk or no-data recenter is in progress or the first load is
            // pending, so those moves do not query twice.
            if (!isWalkingToAnother() && !isFirstLoad) {
                mStreetView.getStreetQueryProtocol().getStreetViewByPosition(
                        position.target.longitude,
                        position.target.latitude);
            }

        }
        isCameraChangeStart = false;
    }

    private void showStreetCenter(boolean show) {
        // iv_center is set by showSmallMap, 500 ms after resume; a lookup before it has no pin.
        if (iv_center == null) {
            return;
        }
        if (show) {
            iv_center.setVisibility(View.VISIBLE);
            iv_shadow.setVisibility(View.VISIBLE);
        } else {
            // Any running or fill-after pin animation is cleared before the pin is hidden.
            iv_center.clearAnimation();
            iv_center.setVisibility(View.GONE);
            iv_shadow.setVisibility(View.GONE);
        }
    }

    private void onCurPosNoData() {
        // Both flags are cleared so the next map move can look up again.
        isFirstLoad = false;
        isRequesting = false;
        ToastHelper.showToast("当前位置无全景数据，请移动至蓝色路网");
        // Sends the map back to the last station that had data, without a lookup there.
        isCameraChangeStart = true;
        LatLng latLng = new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude());
        getMapHolder().setMapCenter(latLng);
    }

    private boolean isWalkingToAnother() {
        // True during a walk or a recenter, until a station reply clears isRequesting and
        // onCameraChangeFinish clears isCameraChangeStart.
        return isRequesting || isCameraChangeStart;
    }

}
