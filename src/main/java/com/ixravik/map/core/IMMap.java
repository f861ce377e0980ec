/*
 * A map view that builds an overlay of control buttons (zoom, GPS, layers, traffic, street view,
 * track), wires their listeners, and keeps their visibility and icons in line with stored
 * preferences. init() must run after construction and before any other call that touches the
 * buttons, because every view field and gpsController stay null until it inflates the layout.
 * resetViewState combines MapCustomizeManager bit flags with MapSharePreference values to show or
 * hide each control. A long press on a zoom button shows a tip that carries a target level in its
 * tag, and tapping the tip animates the camera to that level.
 */
package com.ixravik.map.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.util.DeviceUtil;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;
import com.ixravik.map.widget.GPSButton;
import com.ixravik.map.widget.LaterImageButton;
import com.ixravik.search.fragment.SearchResultMapFragment;
import com.qualelin.api.maps.CameraUpdateFactory;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.LocationProvider;
import unnamed.MapModePopup;
import unnamed.MapManager;
import unnamed.PoiMarkerController;

/**
 * 可以操作地图的对象
 */

@KeepName
@KeepPublicClassMembers
public class IMMap extends BaseMap implements View.OnClickListener {

    /**
     * Kept from the constructor so init can inflate the overlay layout with it.
     */
    private Context context;
    private RelativeLayout mapRootView;
    private View zoomTipLayout, rightBottomLayout;
    private RelativeLayout zoomLayout;
    private GPSButton gpsButton;
    private ImageView mapLayersButton, trafficButton, streetViewButton;
    private LinearLayout layerManagerLayout;
    private ImageView mapRqbxyTrackView;
    private FrameLayout scaleLineLayout;

    /**
     * Only used as Message.what codes that tell the tip handler which tip to hide. The two values
     * just need to differ.
     */
    private static final int REPEAT_INTERVAL = 1028;
    private static final int PRESS_MESSAGE_WHAT = 1280;

    private MapManager mapManager;
    private PoiMarkerController overlayManager;
    /**
     * Shared by both zoom buttons. Each callback picks the button by comparing with zoomInButton,
     * so any other view is handled as zoom-out.
     */
    private LaterImageButton.OnRepeatTouchListener touchListener = new LaterImageButton.OnRepeatTouchListener() {

        // Built with the no-argument Handler constructor, so it binds to the Looper of the thread
        // that creates this view, normally the UI thread that may change tip visibility.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each long press replaces any queued repeateRunnable. Dropping any left after
                // the first delivery keeps the same Message from being sent a second time.
                handler.removeCallbacks(repeateRunnable);
                if (msg.what == REPEAT_INTERVAL) {
                    zoomInTip.setVisibility(View.GONE);
                } else if (msg.what == PRESS_MESSAGE_WHAT) {
                    zoomOutTip.setVisibility(View.GONE);
                }
            }
        };

        // Sends whichever message onLongPress stored last, so the tip that is hidden is the one
        // for the button pressed most recently.
        Runnable repeateRunnable = new Runnable() {
            @Override
            public void run() {
                pendingMessage.sendToTarget();
            }

        };

        Message pendingMessage;

        @Override
        public void onLongPress(View v) {
            // Tips are skipped in landscape because arrangeZoomButtons hides zoomTipLayout there.
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            // The zoom is truncated. For example, 10.7 becomes 10, which falls in the 8 to 10 band
            // below and offers the CITY target 11.
            int currentZoomLevel = (int) getMapController().getCameraPosition().zoom;
            if (v.equals(zoomInButton)) {
                // 17 is the highest tip target (STREET), so at 17 or above there is nothing to
                // zoom in to.
                if (currentZoomLevel >= 17) {
                    return;
                }
                Vibrator vibrator = (Vibrator) (IMMap.this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
                vibrator.vibrate(50);
                ZoomTipLevel zoomTipLevel = null;
                // Bands map to the next target up: 11 to 16 goes to STREET 17, 8 to 10 to CITY 11,
                // 4 to 7 to PROVINCE 8, and below 4 to COUNTRY 4.
                if (currentZoomLevel >= 11) {
                    zoomInTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_street));
                    zoomTipLevel = ZoomTipLevel.STREET;
                } else if (currentZoomLevel >= 8) {
                    zoomInTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_city));
                    zoomTipLevel = ZoomTipLevel.CITY;
                } else if (currentZoomLevel >= 4) {
                    zoomInTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_province));
                    zoomTipLevel = ZoomTipLevel.PROVINCE;
                } else {
                    zoomInTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_china));
                    zoomTipLevel = ZoomTipLevel.COUNTRY;
                }
                // Hides the opposite tip so that only one tip is on screen at a time.
                zoomOutTip.setVisibility(View.INVISIBLE);
                // The message must be set before the runnable is posted, since the runnable sends
                // whatever pendingMessage holds when it fires.
                pendingMessage = handler.obtainMessage(REPEAT_INTERVAL);
                handler.removeCallbacks(repeateRunnable);
                // Removing the earlier callback restarts the 3000 ms hide timer on every long
                // press, rather than letting an older timer hide the new tip early.
                handler.postDelayed(repeateRunnable, 3000);
                zoomInTip.setVisibility(View.VISIBLE);
                // The tag is the target that setLogoBitmap reads when the tip is tapped.
                zoomInTip.setTag(zoomTipLevel);
            } else {
                // Bands map to the next target down: 5 to 8 goes to COUNTRY 4, 9 to 11 to PROVINCE
                // 8, 12 to 17 to CITY 11, and above 17 to STREET 17. For example, level 12 offers
                // 11.
                if (currentZoomLevel <= 4) {
                    return;
                }
                ZoomTipLevel zoomTipLevel = null;
                Vibrator vibrator2 = (Vibrator) (IMMap.this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
                vibrator2.vibrate(50);
                if (currentZoomLevel <= 8) {
                    zoomOutTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_china));
                    zoomTipLevel = ZoomTipLevel.COUNTRY;
                } else if (currentZoomLevel <= 11) {
                    zoomOutTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_province));
                    zoomTipLevel = ZoomTipLevel.PROVINCE;
                } else if (currentZoomLevel <= 17) {
                    zoomOutTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_city));
                    zoomTipLevel = ZoomTipLevel.CITY;
                } else {
                    zoomOutTipText.setText(IMMap.this.getResources().getString(R.string.v4_zoom_tip_street));
                    zoomTipLevel = ZoomTipLevel.STREET;
                }
                zoomInTip.setVisibility(View.INVISIBLE);
                pendingMessage = handler.obtainMessage(PRESS_MESSAGE_WHAT);
                handler.removeCallbacks(repeateRunnable);
                handler.postDelayed(repeateRunnable, 3000);
                zoomOutTip.setVisibility(View.VISIBLE);
                zoomOutTip.setTag(zoomTipLevel);
            }

        }

        @Override
        public void onRelease(View v) {

            // Every release, whether or not a long press came before it, resets the GPS controller
            // state and then zooms one step on the released button.
            gpsController.releaseState();
            if (v.equals(zoomInButton)) {
                doZoomIn();
            } else {
                doZoomOut();
            }
        }
    };
    private GPSButton.OnGpsClickListener gpsListener = new GPSButton.OnGpsClickListener() {

        @Override
        public void onGpsClick(View v) {
            centerOnGps();
        }

    };
    private LaterImageButton zoomInButton;
    private LaterImageButton zoomOutButton;
    private TextView zoomInTipText;
    private View zoomInTip;
    private View zoomOutTip;
    private TextView zoomOutTipText;

    private GpsController gpsController;
    private MapCustomizeManager customizeManager;

    /**
     * Only stores the context. Views, managers and gpsController are created later in init.
     */
    public IMMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void init() {
        // Both managers take this map and are exposed through getMapManager and getOverlayManager.
        mapManager = new MapManager(this);
        overlayManager = new PoiMarkerController(this);
        // The layout is inflated without a parent and init does not attach it. The ABOVE and BELOW
        // rules only take effect once it sits in a RelativeLayout that contains the two referenced
        // sibling ids.
        mapRootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.map_view, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.mapBottomInteractiveView);
        lp.addRule(RelativeLayout.BELOW, R.id.mapTopInteractiveView);
        mapRootView.setLayoutParams(lp);
        zoomTipLayout = mapRootView.findViewById(R.id.map_zoom_tip_layout);
        zoomLayout = (RelativeLayout) mapRootView.findViewById(R.id.map_zoom_layout);

        scaleLineLayout = (FrameLayout) mapRootView.findViewById(R.id.scaleline_layout);
        gpsButton = (GPSButton) mapRootView.findViewById(R.id.GpsButton);
        gpsButton.setGpsOnclickListener(gpsListener);
        mapLayersButton = (ImageView) mapRootView.findViewById(R.id.btn_maplayers);
        mapLayersButton.setOnClickListener(this);
        layerManagerLayout = (LinearLayout) mapRootView.findViewById(R.id.linearLayoutLayerManager);
        trafficButton = (ImageView) mapRootView.findViewById(R.id.btn_traffic);
        streetViewButton = (ImageView) mapRootView.findViewById(R.id.btn_streetview);
        streetViewButton.setOnClickListener(this);
        mapRqbxyTrackView = (ImageView) mapRootView.findViewById(R.id.map_rqbxy_track);


        trafficButton.setOnClickListener(this);
        rightBottomLayout=mapRootView.findViewById(R.id.lLayout_right_bottom);
        zoomInButton = (LaterImageButton) mapRootView.findViewById(R.id.MapZoomIn);
        zoomInButton.setTouchListener(this.touchListener);
        zoomOutButton = (LaterImageButton) mapRootView.findViewById(R.id.MapZoomOut);
        zoomOutButton.setTouchListener(this.touchListener);
        zoomInTip = mapRootView.findViewById(R.id.zoomInTip);
        zoomInTip.setOnClickListener(this);
        zoomOutTip = mapRootView.findViewById(R.id.zoomOutTip);
        zoomOutTip.setOnClickListener(this);
        zoomInTipText = (TextView) mapRootView.findViewById(R.id.tv_zoom_in_tip);
        zoomOutTipText = (TextView) mapRootView.findViewById(R.id.tv_zoom_out_tip);
        // Created after the views are bound. onRelease and centerOnGps both rely on it being
        // non-null.
        gpsController = new GpsController(this);
        // Applies the layout for the current orientation once. Later changes arrive through
        // onOrientationChanged.
        boolean isLand = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }

        arrangeLayerButtons(isLand);
        arrangeZoomButtons(isLand);
    }

    /**
     * Returns the inflated overlay root, which init does not attach to any parent.
     */
    public View getMapSuspendBtnView() {
        return mapRootView;
    }

    public ImageView getMapRqbxyTrackView() {
        return mapRqbxyTrackView;
    }

    public RelativeLayout getMapZoomLayout() {
        return zoomLayout;
    }


    public GPSButton getGpsBtnView() {
        return gpsButton;
    }

    /**
     * The offset is the GPS button's measured width plus DeviceUtil.px2dip of 2.0. The measured
     * width is 0 before a layout pass, so calling this early only shifts the scale line by the
     * small term. gpsBtnWidth is passed through unchanged.
     */
    public void setScalePos(int gpsBtnWidth) {
        if (getGpsBtnView() != null) {
            setScaleLinePos(getGpsBtnView().getMeasuredWidth() +
                    DeviceUtil.px2dip(MapApplication.getApplication(), 2.0F), gpsBtnWidth);
        }
    }

    public ImageView getTrafficConditionsView() {
        return trafficButton;
    }

    public ImageView getStreetView() {
        return streetViewButton;
    }

    /**
     * 根据customizeManager初始化按钮状态
     *
     */
    public void resetViewState() {
        if (customizeManager == null) {
            return;
        }
        MapSharePreference preference = new MapSharePreference(SharePreferenceName.SharedPreferences);

        gpsButton.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_GPS) ?
                View.VISIBLE : View.GONE);
        layerManagerLayout.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_TRAFFIC_LAYOUT) ?
                View.VISIBLE : View.GONE);
        // The zoom buttons need both the ShowzoomBtn preference (true when unset) and the
        // VIEW_ZOOM flag. If the preference is false, the flag is ignored.
        if (preference.getBooleanValue(SharePreferenceKeyEnum.ShowzoomBtn, true)) {
            zoomLayout.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_ZOOM) ?
                    View.VISIBLE : View.GONE);
        } else {
            zoomLayout.setVisibility(View.GONE);
        }

        mapLayersButton.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_MAPLAYER_SWITCH) ?
                View.VISIBLE : View.GONE);
        trafficButton.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_TRAFFIC_CONDITION) ?
                View.VISIBLE : View.GONE);
        streetViewButton.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_MAP_STREETVIEW) ?
                View.VISIBLE : View.GONE);

        mapRqbxyTrackView.setVisibility(customizeManager.isViewEnable(MapCustomizeManager.VIEW_MAP_TRACK) ?
                View.VISIBLE : View.GONE);
        // Re-applies the stored traffic state, false when unset, to both the map and the button
        // icon so that they match what setTrafficConditionState last saved.
        boolean isTrafficOpen = preference.getBooleanValue(SharePreferenceKeyEnum.traffic, false);
        getMapController().setTrafficEnabled(isTrafficOpen);
        int trafficResId = isTrafficOpen ? R.drawable.map_traffic_on_qualelin : R.drawable.map_traffic_off_qualelin;
        trafficButton.setImageResource(trafficResId);
    }

    public void setMapCustomizeManager(MapCustomizeManager manager) {
        this.customizeManager = manager;
    }

    public GpsController getGpsController() {
        return gpsController;
    }

    /**
     * The zoom level each tip jumps to. onLongPress picks a level and stores it in a tip's tag,
     * and the tip click handlers apply it.
     */
    enum ZoomTipLevel {
        STREET(17), CITY(11), PROVINCE(8), COUNTRY(4);

        private int zoom = 0;

        ZoomTipLevel(int zoom) {
            this.zoom = zoom;
        }

        public int getZoom() {
            return zoom;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_maplayers) {
            showLayersMenu();
        } else if (id == R.id.btn_traffic) {// 实时路况
            // Toggles by inverting the stored value rather than the icon, so the preference is the
            // single source of the current traffic state.
            boolean showTraffic = !new MapSharePreference(SharePreferenceName.SharedPreferences)
                    .getBooleanValue(SharePreferenceKeyEnum.traffic, false);
            setTrafficConditionState(showTraffic, true);
        } else if (id == R.id.zoomInTip) {
            setLogoBitmap();
        } else if (id == R.id.zoomOutTip) {
            applyZoomOutTip();
        } else if (id == R.id.btn_streetview) {//街景
            onStreetViewClicked();
        }
    }

    /**
     * Uses zoomInTip's tag as the target. A null tag means the tip was already applied or never
     * set, and is ignored. Clearing the tag makes a second tap do nothing until the next long
     * press.
     */
    private void setLogoBitmap() {
        ZoomTipLevel zoomTipLevel = (ZoomTipLevel) zoomInTip.getTag();
        if (zoomTipLevel == null)
            return;
        zoomInTip.setTag(null);
        zoomInTip.setVisibility(View.GONE);
        zoomOutTip.setVisibility(View.GONE);
        getMapController().animateCamera(CameraUpdateFactory.zoomTo(zoomTipLevel.getZoom()));
    }

    /**
     * The zoom-out counterpart of setLogoBitmap. It consumes zoomOutTip's tag once and hides both
     * tips before animating.
     */
    private void applyZoomOutTip() {
        ZoomTipLevel zoomTipLevel = (ZoomTipLevel) zoomOutTip.getTag();
        if (zoomTipLevel == null)
            return;
        zoomOutTip.setTag(null);
        zoomInTip.setVisibility(View.GONE);
        zoomOutTip.setVisibility(View.GONE);
        getMapController().animateCamera(CameraUpdateFactory.zoomTo(zoomTipLevel.getZoom()));
    }

    /**
     * A level equal to a limit counts as reached. At the maximum only zoom-in is disabled, and at
     * the minimum only zoom-out.
     */
    public void setZoomButtonState() {
        float level = getMapLevel();
        if (level >= getMaxZoomLevel()) {
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setEnabled(true);
        }
        if (level <= getMinZoomLevel()) {
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(true);
        }
    }

    private void centerOnGps() {
        // With no location from LocationProvider, a waiting toast is shown instead of moving the
        // camera.
        if (LocationProvider.getLatestLocation(5) == null) {
            ToastHelper.showToast(getResources().getText(R.string.ic_loc_wait_position).toString());
        } else {
            gpsController.animToGPSLocationCenter();
        }
    }

    /**
     * Requires the context to be an Activity because of the cast. The popup's y is the button's
     * window y minus the status bar height frame.top; for example, 300 minus 72 gives 228.
     */
    private final void showLayersMenu() {

        MapModePopup mapModePopup = new MapModePopup(this);

        int[] location = new int[2];
        mapLayersButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        Rect frame = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        mapModePopup.setPosition(location[0], location[1] - statusBarHeight);
        mapModePopup.show(getContext(), customizeManager == null ? -1 : 0);
    }

    /**
     * @param flag  true-显示路况; false-隐藏路况
     */
    public void setTrafficConditionState(boolean flag, boolean showToast) {
        getMapController().setTrafficEnabled(flag);
        new MapSharePreference(SharePreferenceName.SharedPreferences).putBooleanValue(SharePreferenceKeyEnum.traffic,
                flag);
        int resId = flag ? R.drawable.map_traffic_on_qualelin : R.drawable.map_traffic_off_qualelin;
        trafficButton.setImageResource(resId);
        if (showToast) {
            int toastRes = flag ? R.string.map_traffic_on : R.string.map_traffic_off;
            ToastHelper.showToast(getResources().getString(toastRes));
        }
    }

    /**
     * Saves the street view flag, then updates the icon and switches the map type.
     */
    public void setStreetViewState(boolean show) {
        new MapSharePreference(SharePreferenceName.SharedPreferences).putBooleanValue(
                SharePreferenceKeyEnum.streetview, show);
        int resId = show ? R.drawable.map_streetview_enable : R.drawable.map_streetview_disable;
        streetViewButton.setImageResource(resId);
        // 5: street view map type, 1: normal map type
        if (show) {
            setMapType(5);
        } else {
            setMapType(1);
        }
    }

    /**
     * Same visual and map-type change as setStreetViewState but without writing the preference. It
     * returns its argument unchanged.
     */
    public boolean setStreetViewStateWithNoSave(boolean isenableViewState) {
        int newResId = isenableViewState ? R.drawable.map_streetview_enable : R.drawable.map_streetview_disable;
        streetViewButton.setImageResource(newResId);
        if (isenableViewState) {
            setMapType(5);
        } else {
            setMapType(1);
        }
        return isenableViewState;
    }

    /**
     * 设置街景是否可见
     *
     * @param isVisible
     */
    public void setStreetVisible(boolean isVisible) {
        if (isVisible) {
            streetViewButton.setVisibility(View.VISIBLE);
        } else {
            streetViewButton.setVisibility(View.GONE);
        }
    }

    /**
     * 点击街景按钮
     */

    private void onStreetViewClicked() {
        // Street view is toggled only when the current fragment is one of these two map fragments.
        // Any other fragment, or null, is ignored.
        NodeFragment fragment = LocationProvider.getCurrentFragment();
        if (fragment instanceof FirstFragment) {
            FirstFragment mapFragment = (FirstFragment) fragment;
            mapFragment.getSteetControl().toggleStreetView();
        } else if (fragment instanceof SearchResultMapFragment) {
            SearchResultMapFragment mapFragment = (SearchResultMapFragment) fragment;
            mapFragment.getSteetControl().toggleStreetView();
        }

    }

    /**
     * The owner must call this on rotation. Nothing here listens for configuration changes after
     * init.
     */
    public void onOrientationChanged(boolean isLandscape) {
        arrangeLayerButtons(isLandscape);
        arrangeZoomButtons(isLandscape);
    }

    private void arrangeLayerButtons(boolean isLandscape) {
        // Clearing first is needed because addView throws IllegalStateException for a child that
        // still has a parent. In landscape the row starts with traffic, and in portrait the column
        // starts with the layers button.
        layerManagerLayout.removeAllViews();
        if (isLandscape) {
            layerManagerLayout.setOrientation(LinearLayout.HORIZONTAL);
            layerManagerLayout.addView(trafficButton);
            layerManagerLayout.addView(mapLayersButton);
            layerManagerLayout.addView(streetViewButton);
        } else {
            layerManagerLayout.setOrientation(LinearLayout.VERTICAL);
            layerManagerLayout.addView(mapLayersButton);
            layerManagerLayout.addView(trafficButton);
            layerManagerLayout.addView(streetViewButton);
        }
    }

    private void arrangeZoomButtons(boolean isLandscape) {

        // Fresh params on each call, so rules from the other orientation never carry over. The
        // zoom-out button is positioned relative to the MapZoomIn id.
        RelativeLayout.LayoutParams inButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams outButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isLandscape) {
            inButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outButtonParam.addRule(RelativeLayout.LEFT_OF, R.id.MapZoomIn);
            zoomInButton.setBackgroundResource(R.drawable.v1_zoomin_bg_selector_land);
            zoomOutButton.setBackgroundResource(R.drawable.v1_zoomout_bg_selector_land);

            zoomInButton.setLayoutParams(inButtonParam);
            zoomOutButton.setLayoutParams(outButtonParam);
            // The tip layout is hidden in landscape, which matches the early return in
            // onLongPress.
            zoomTipLayout.setVisibility(View.GONE);
        } else {
            inButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            outButtonParam.addRule(RelativeLayout.BELOW, R.id.MapZoomIn);
            zoomInButton.setBackgroundResource(R.drawable.v1_zoomin_bg_selector);
            zoomOutButton.setBackgroundResource(R.drawable.v1_zoomout_bg_selector);

            zoomInButton.setLayoutParams(inButtonParam);
            zoomOutButton.setLayoutParams(outButtonParam);
            zoomTipLayout.setVisibility(View.VISIBLE);
        }

    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public PoiMarkerController getOverlayManager() {
        return overlayManager;
    }

}
