/*
 * Runs a turn-by-turn navigation screen inside a FrameLayout: a main map, either its own or one
 * supplied by the QualelinNavi singleton, plus a second TextureMapView, guidance panels, compasses
 * and control buttons. The host must forward onCreate, onResume, onPause, onDestroy and
 * onSaveInstanceState, and onCreate must run before anything that touches mapController.
 * Navigation events reach NaviViewPresenter and NaviMapLayer, which register with navi as
 * listeners. Touches and clicks move the camera between a locked state that follows the car and an
 * unlocked or overview state, using MessageHandler codes so the map relocks after lockMapDelay.
 * QualelinNaviViewOptions and StyleConfig colors decide which panels, buttons and colors are
 * shown.
 */
package com.qualelin.api.navi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravik.map.R;
import com.qualelin.api.maps.CameraUpdate;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.MapView;
import com.qualelin.api.maps.TextureMapView;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.view.DirectionView;
import com.qualelin.api.navi.view.DriveWayView;
import com.qualelin.api.navi.view.NaviRoadEnlargeView;
import com.qualelin.api.navi.view.TrafficStatusBar;
import com.qualelin.tbt.device.ErrorLogger;
import com.qualelin.tbt.device.StyleConfig;
import com.qualelin.tbt.device.ResourceProvider;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 导航界面实现类
 */
public class QualelinNaviView extends FrameLayout implements View.OnClickListener,
        MapController.OnCameraChangeListener, MapController.OnMapLoadedListener,
        MapController.OnMapTouchListener {
    /**
     * Singleton fetched in initViews. It may supply an outside map view, and it reports the engine
     * type, takes listener registrations and starts, pauses or stops navigation.
     */
    private QualelinNavi navi;

    /**
     * Draws on textureMapView. It is added as a navi listener in bindListeners, then removed and
     * destroyed in onDestroy.
     */
    private com.qualelin.api.navi.NaviMapLayer mapLayer;
    View contentView = null;
    /**
     * These defaults are replaced with the display size by updateScreenSize. setEagleEyePosition
     * uses them to place the eagle-eye view.
     */
    int screenWidth = 480, screenHeight = 800;

    /**
     * Cached orientation, refreshed in initViews and onConfigurationChanged. Some methods call
     * isLandscape() directly instead of reading this field.
     */
    boolean landscape = false;
    /**
     * Last map size seen. onLayout compares it with the live size so the anchor is only applied
     * again when the size changes.
     */
    int mapHeight = 0, mapWidth = 0;
    /**
     * Fraction of the map width used as the car anchor. For example, 0.5 on a 1080 px wide map
     * gives setPointToCenter an x of 540.
     */
    private double anchorX = 0;
    /**
     * Fraction of the map height used as the car anchor, applied the same way as anchorX.
     */
    private double anchorY = 0;
    float currentZoom = 18;
    int currentTilt = 60;
    /**
     * True while the route overview is shown. toggleScanView sets it and setMapLocked(true, ...)
     * clears it.
     */
    boolean scanning = false;
    /**
     * Set only by hideAllInfo and never cleared in this class. While it is true, setMapLocked
     * changes panels but stops before it stores the lock state.
     */
    boolean hideAll = false;
    /**
     * False hides the guidance panels. setDirNaviLayout also forces it to false.
     */
    boolean layoutVisible = true;
    boolean dirNaviMode = false;
    /**
     * True while a cross image is on screen. It stays paired with currentCross: showCross sets
     * both and hideRoadEnlarge clears both.
     */
    boolean crossShowing = false;
    /**
     * Set first in onDestroy so that later layout passes return at once instead of touching
     * released views.
     */
    boolean destroyed = false;

    private QualelinNaviViewOptions viewOptions = null;
    private QualelinNaviViewListener naviViewListener;
    /**
     * Milliseconds an unlocked map waits before message 0 relocks it. applyViewOptions replaces
     * this with the option value.
     */
    private long lockMapDelay = 5000;
    /**
     * True means the camera follows the car. The view starts locked.
     */
    private boolean mapLocked = true;
    private com.qualelin.api.navi.NaviViewPresenter presenter;
    private MessageHandler messageHandler;
    /**
     * Counts taps on roadBarIcon. Every third tap resets the count to 0 and calls toggleRouteList.
     */
    private int roadEnlargeClickCount = 0;
    private boolean crossDisplayEnabled = true;
    private boolean autoChangeZoom = false;
    private MapView mapView;
    /**
     * CAR_UP_MODE has no initializer, so it is 0 and NORTH_UP_MODE is 1. Because naviMode starts
     * at 0, a new view begins in car-up mode.
     */
    public static int CAR_UP_MODE, NORTH_UP_MODE = 1;
    private int naviMode = 0;
    /**
     * The first setConfigurationChanged call, made from onCreate, skips applying the lock again.
     * Later calls restore mapLocked.
     */
    private boolean firstConfigChange = true;
    public boolean northUpMode = false;
    private TextureMapView textureMapView;
    /**
     * Static, so every instance shares one pause state. Only the pause and resume buttons toggle
     * it, and only in emulator navi mode.
     */
    private static boolean naviPaused;
    /**
     * Static and set again by each setConfigurationChanged to whether navi's engine type equals 2.
     * It selects alternate icons, speed scaling and hidden buttons.
     */
    static boolean emulatorEngine;
    /**
     * When true, showing a cross leaves the other hints (speed limit, traffic button) as they are.
     */
    static boolean crossOnlyMode;

    /**
     * The map mode and full screen buttons share one click path that either asks to leave or
     * cancels directly.
     */
    ImageView mapModeButton;
    ImageView fullScreenButton;
    CheckBox routeListCheck;
    CheckBox landRouteListCheck;
    MapController mapController;

    View headerBgLeft;
    View carHeaderBg;
    TextView nextRoadText;
    TextView carTabText;

    TextView cornerText;
    ImageView cornerIcon;
    TextView separatorText;
    TextView actionText;
    TextView detailText;
    View overviewButton;

    DirectionView compassLandView;
    View gpsBottomBg;
    Button landZoomOutButton;
    Button zoomOutButton;
    Button landZoomInButton;
    Button zoomInButton;

    ImageView trafficButton;
    ImageView naviModeButton;
    Button speedButton;
    Button speedLabelButton;
    View speedBg;
    View emulatorSpeedBg;

    TextView grey50Text;
    TextView bottomText;
    TextView bottomTextAlt;

    TextView grayText;
    RelativeLayout portraitZoomLayout;

    /**
     * 横向的放大缩小父布局
     */
    View landZoomLayout;

    DriveWayView driveWayView;

    RelativeLayout roadLayout;

    TextView leftInfoText;
    TextView leftInfoTextAlt;
    TextView rightInfoText;
    TextView dimInfoText;

    TextView grayInfoText;
    LinearLayout leftBottomLeft;
    LinearLayout greyBottomLayout;
    View landInfoLayout;
    View lanePanel;
    TextView laneText;

    TextView nearbyText;
    TextView nearbyOrangeText;
    TextView hintText;
    TextView highlightText;

    TextView subText;
    TextView blackTitleText;
    TextView blackLiteText;

    ImageView downArrow;
    View cancelFontView;
    View highlightView;
    View routeListToggle;

    /**
     * Built in code in findViews rather than looked up. It binds its own views inside
     * bottomBarLayout.
     */
    TrafficStatusBar bottomBar;
    ImageView eagleEyeIcon;

    View eagleEyeView;
    RelativeLayout bottomBarLayout;

    NaviRoadEnlargeView roadEnlargeView;
    ImageView roadBarIcon;

    TextView titleText;
    TextView titleTextMain;
    TextView buttonText;
    TextView headerText;
    TextView subHeaderText;
    FrameLayout clickFrame;
    FrameLayout busDetailFrame;
    RelativeLayout grayTabLayout;
    LinearLayout headerLayout;

    RelativeLayout offlineLayoutGrey;
    RelativeLayout offlineLayoutBlack;
    RelativeLayout poiDetailLayout;
    LinearLayout pastLayout;
    LinearLayout frameLayout;
    LinearLayout grayHeavyLayout;
    LinearLayout landBottomLayout;
    ProgressBar progressBar;
    LinearLayout foregroundLayout;
    FrameLayout frameBg;

    ImageView iconBgRight;
    ImageView iconBgLeft;

    ImageView pauseButton;
    ImageView resumeButton;
    LinearLayout bottomInfoLayout;

    TextView naviTurnText;
    TextView naviTurnTextAlt;
    DirectionView compassPortraitView;

    /**
     * Loaded once in findViews. onClick, setNaviMode and applyViewOptions swap them onto the
     * traffic and mode buttons.
     */
    Drawable trafficOffIcon;
    Drawable trafficOnIcon;
    Drawable carUpIcon;
    Drawable northUpIcon;
    Drawable carUpEmulatorIcon;

    /**
     * 当前路口大图
     */
    QualelinNaviCross currentCross;

    /**
     * Every constructor ends in initViews, which casts the context to Activity. Only an Activity
     * context works.
     */
    public QualelinNaviView(Context context) {
        super(context);
        this.initViews();
    }

    public QualelinNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public QualelinNaviView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    /**
     * super runs first, then the options are stored, then initViews runs. Because viewOptions is
     * already non-null, initViews keeps the caller's options instead of making defaults.
     */
    public QualelinNaviView(Context context, QualelinNaviViewOptions options) {
        super(context);
        viewOptions = options;
        this.initViews();
    }

    /**
     * 返回地图界面属性设置
     */
    public QualelinNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    /**
     * 设置地图界面属性
     */
    public void setViewOptions(QualelinNaviViewOptions options) {
        // applyViewOptions catches its own errors, but applyViewZoom does not, and it reads
        // mapController. Call this only after onCreate has set the controller.
        this.viewOptions = options;
        applyViewOptions();
        applyViewZoom();
    }

    /**
     * 获取当前地图实例。
     *
     * @return 当前地图实例。
     */
    public MapController getMap() {
        // Returns null until onCreate has taken the controller from mapView.
        return mapController;
    }

    /**
     * 获取缩放级别
     *
     * @return 缩放级别
     */
    public float getCurrentZoom() {
        // Set from the options by applyViewZoom and moved up or down by one per zoom button press
        // in car-up mode.
        return this.currentZoom;
    }

    /**
     * 获取俯仰角
     *
     * @return 当前地图俯仰角
     */
    public int getCurrentTilt() {
        return this.currentTilt;
    }

    /**
     * 获取当前地图中心点的横坐标
     *
     * @return x坐标
     */
    public double getAnchorX() {
        return anchorX;
    }

    /**
     * 获取当前地图中心点的纵坐标
     *
     * @return y坐标
     */
    public double getAnchorY() {
        return anchorY;
    }

    /**
     * 地图动态缩放
     *
     * @return boolean
     */
    public boolean isAutoChangeZoom() {
        return this.autoChangeZoom;
    }

    /**
     * 管理地图生命周期方法
     */
    public final void onCreate(Bundle bundle) {
        // Sets up both maps, then listeners, then screen size and orientation. Any failure is
        // printed and logged, not thrown.
        try {
            // A map view supplied by navi has its lifecycle run elsewhere, so only the map from
            // this layout gets onCreate.
            if (navi.getMapView() == null) {
                this.mapView.onCreate(bundle);
            }
            // mapController is taken after mapView.onCreate and is used by every later step here.
            this.mapController = this.mapView.getMap();
            textureMapView.onCreate(bundle);
            // Gives the secondary texture map a fixed map type and a single view bitmap decoded
            // from a drawable resource.
            textureMapView.getMap().setMapType(6);
            Bitmap bitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), 2130968791);
            textureMapView.getMap().setViewBitmap(1, new Bitmap[]{bitmap});
            // Built-in zoom buttons are turned off because this view has its own zoom buttons. The
            // scale bar stays on.
            this.mapController.getUiSettings().setZoomControlsEnabled(false);
            mapController.getUiSettings().setScaleControlsEnabled(true);
            // applyViewZoom needs mapController, and setConfigurationChanged needs the bound
            // listeners and the new screen size, so this order must hold.
            this.applyViewZoom();
            bindListeners();
            updateScreenSize();
            setConfigurationChanged(isLandscape());
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public final void onResume() {
        try {
            ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // As in onCreate, an outside map view from navi is not resumed here.
            if (navi.getMapView() == null) {
                this.mapView.onResume();
            }
            textureMapView.onResume();
            updateScreenSize();
            // The current path is refreshed and zoom and tilt are reset from the options each time
            // the view returns to the foreground.
            this.presenter.refreshCurrentPath();
            applyViewZoom();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void onPause() {
        try {
            if (navi.getMapView() == null) {
                this.mapView.onPause();
            }
            textureMapView.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void onDestroy() {
        try {
            // Set before teardown starts so onLayout ignores any layout pass caused by the steps
            // below.
            destroyed = true;
            // The listeners are removed first so navi callbacks cannot reach the presenter or map
            // layer after they are released below.
            navi.removeQualelinNaviListener(this.presenter);
            navi.removeQualelinNaviListener(this.mapLayer);
            this.presenter.onArriveDestination();
            if (navi.getMapView() == null) {
                this.mapView.onDestroy();
            } else {
                setMapMargins(0, 0, 0, 0);
                this.mapController.setOnMapTouchListener(null);
                this.mapController.setOnCameraChangeListener(null);
                this.mapController.setOnMapLoadedListener(null);
            }
            textureMapView.onDestroy();
            if (naviViewListener != null) {
                naviViewListener = null;
            }
            this.presenter.release();
            this.mapLayer.destroy();
            // presenter is set to null after release. onCameraChange checks for null, but most
            // other callers do not.
            presenter = null;
            releaseViews();
            removeAllViews();
            // Runs last so a queued relock (0) or unlock (4) message cannot reach the views
            // released above.
            messageHandler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public final void onSaveInstanceState(Bundle bundle) {
        try {
            this.mapView.onSaveInstanceState(bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示全览
     */
    public void displayOverview() {
        // flag is false, so no delayed relock is queued. The map stays unlocked over the whole
        // route until a tap or timer locks it again.
        setMapLocked(false, false, false);
        this.presenter.zoomToRoute();
    }

    /**
     * 返回一个标记，此标记是 车头朝上还是正北朝上
     */
    public int getNaviMode() {
        return this.naviMode;
    }

    /**
     * 设置一个标记，此标记是 车头朝上还是正北朝上
     */
    public void setNaviMode(int mode) {
        // Only 0 (car-up) and 1 (north-up) are matched. Any other value leaves the mode unchanged
        // but still relocks the car below.
        if (CAR_UP_MODE == mode) {
            this.northUpMode = false;
            this.naviMode = CAR_UP_MODE;
            // With the emulator engine, the car-up button shows its emulator variant icon.
            naviModeButton
                    .setBackgroundDrawable(emulatorEngine ? carUpEmulatorIcon : carUpIcon);
        } else if (NORTH_UP_MODE == mode) {
            this.northUpMode = true;
            this.naviMode = NORTH_UP_MODE;
            naviModeButton.setBackgroundDrawable(northUpIcon);
        }
        // Every call relocks the camera. Message 0 uses this by calling setNaviMode with the
        // current mode.
        setCarLock(true);
        // After the relock, scanning is false, so this resumes following the car.
        refreshNaviBar();
    }

    /**
     * 将用户指定的监听者注册到此地图中。
     *
     * @param listener
     */
    public void setMapNaviViewListener(QualelinNaviViewListener listener) {
        this.naviViewListener = listener;
    }

    /**
     * 在当前路口是否显示放大图
     */
    public boolean isShowRoadEnlarge() {
        return this.crossShowing;
    }

    /**
     * 判断设备方向是否为横向
     */
    public boolean isOrientationLandscape() {
        return this.landscape;
    }

    /**
     * 当地图加载成功时此方法会被回调
     */
    @Override
    public void onMapLoaded() {
        try {
            // Records the map size on first load and places the car anchor. A zero size is skipped
            // because it would put the anchor at the origin.
            mapHeight = mapView.getHeight();
            mapWidth = mapView.getWidth();
            if (mapHeight != 0 && mapWidth != 0) {
                this.mapController
                        .setPointToCenter((int) ((double) mapWidth * this.anchorX),
                                (int) ((double) mapHeight * this.anchorY));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        try {
            if (this.presenter != null) {
                // The presenter receives each new zoom level so it can adjust camera markers and
                // the traffic light threshold.
                this.presenter.updateCameraMarkersVisibility(position.zoom);
                this.presenter.setTrafficLightThreshold(position.zoom);
            }

            // A bearing of 0 or 360 means the map points north, so both compasses are hidden
            // whatever the options say.
            if (position.bearing == 0.0F || position.bearing == 360.0F) {
                this.compassPortraitView.setVisibility(View.INVISIBLE);
                this.compassLandView.setVisibility(View.INVISIBLE);
                return;
            }

            // Only the compass for the current orientation is shown. It turns opposite to the map:
            // a bearing of 90 gives a rotation of 270.
            if (this.viewOptions.isCompassEnabled()) {
                this.compassLandView
                        .setVisibility(landscape ? View.VISIBLE
                                : View.INVISIBLE);
                this.compassPortraitView
                        .setVisibility(!landscape ? View.VISIBLE
                                : View.INVISIBLE);
                if (landscape) {
                    this.compassLandView
                            .setRotate((360.0F - position.bearing));
                } else {
                    this.compassPortraitView
                            .setRotate((360.0F - position.bearing));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
    }

    /**
     * 地图触摸事件监听
     */
    @Override
    public void onTouch(MotionEvent event) {
        try {
            // Acts only when the finger lifts. Any touch also closes an open cross image.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (roadEnlargeView.getVisibility() == View.VISIBLE) {
                    hideRoadEnlarge();
                }
                // Message 4 unlocks at once, and message 0 is queued to relock after lockMapDelay.
                // When message 4 is handled, setMapLocked clears and queues message 0 again, so
                // the wait counts from that point.
                messageHandler.sendEmptyMessage(4);
                messageHandler.removeMessages(0);
                Message msg = messageHandler.obtainMessage(0);
                messageHandler.sendMessageDelayed(msg, this.lockMapDelay);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * 扫描地图视图
     */
    void toggleScanView() {
        // The first call enters the overview and the next call leaves it. The route list checkbox
        // and texture map taps both come here.
        this.presenter.refreshCurrentPath();
        if (scanning) {
            // Leaving the overview: the checkbox is unchecked and message 0 relocks in the current
            // mode, which also clears scanning.
            routeListCheck.setChecked(false);
            this.messageHandler.sendEmptyMessage(0);
        } else {
            scanning = true;
            // Entering the overview: message 4 unlocks, and the zoom is saved before the camera
            // fits the route.
            this.messageHandler.sendEmptyMessage(4);
            currentZoom = mapController.getCameraPosition().zoom;
            // In direction-only mode the camera fits the route bounds. Otherwise it zooms to the
            // whole route.
            if (dirNaviMode) {
                this.presenter.zoomToRouteBounds();
            } else {
                this.presenter.zoomToRoute();
            }
        }
        if (naviViewListener != null) {
            naviViewListener.onScanViewButtonClick();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Checked before the other buttons. It switches the presenter to the parallel road and
            // returns.
            if (view == routeListToggle) {
                this.presenter.switchParallelRoad();
                return;
            }

            // Tapping the click frame or the overview button relocks at once through message 0.
            if (clickFrame == view || view == overviewButton) {
                this.messageHandler.sendEmptyMessage(0);
            } else if (trafficButton == view) {
                // The icon is picked from the state before the toggle: trafficOnIcon when the
                // layer was on and is now turned off, trafficOffIcon otherwise. applyViewOptions
                // uses the same pairing.
                boolean trafficStatus = mapController.isTrafficEnabled();
                if (trafficStatus) {
                    trafficButton.setBackgroundDrawable(trafficOnIcon);
                } else {
                    trafficButton.setBackgroundDrawable(trafficOffIcon);
                }
                mapController.setTrafficEnabled(!trafficStatus);
            } else if (naviModeButton == view) {
                if (getNaviMode() == NORTH_UP_MODE) {
                    setNaviMode(CAR_UP_MODE);
                } else {
                    setNaviMode(NORTH_UP_MODE);
                }
            } else if (routeListCheck == view || view.getId() == this.landRouteListCheck.getId()) {
                this.toggleScanView();
            } else if (R.id.navi_pause_button == view.getId() || view.getId() == R.id.navi_resume_button) {
                // Only emulator navi mode pauses and resumes here, swapping both button images. In
                // other modes, message 1 asks the listener to open settings.
                if (this.presenter.naviMode == QualelinNavi.EmulatorNaviMode) {
                    Resources res = ResourceProvider.getResources();
                    if (naviPaused) {
                        navi.resumeNavi();
                        naviPaused = false;
                        pauseButton.setImageDrawable(res
                                .getDrawable(2130968804));
                        resumeButton
                                .setImageDrawable(res
                                        .getDrawable(2130968805));
                    } else {
                        navi.pauseNavi();
                        naviPaused = true;
                        pauseButton.setImageDrawable(res
                                .getDrawable(2130968811));
                        resumeButton
                                .setImageDrawable(res
                                        .getDrawable(2130968766));
                    }
                } else {
                    this.messageHandler.sendEmptyMessage(1);
                }
            } else if (R.id.navi_map_mode_button == view.getId() || view.getId() == R.id.navi_full_screen_button) {
                // If the listener's onNaviBackClick returns true, message 3 cancels at once. With
                // no listener or a false result, message 2 opens the exit dialog.
                if (naviViewListener != null && naviViewListener.onNaviBackClick()) {
                    this.messageHandler.sendEmptyMessage(3);
                } else {
                    this.messageHandler.sendEmptyMessage(2);
                }
            } else if ((R.id.navi_road_bar_icon == view.getId())
                    && naviViewListener != null) {
                naviViewListener.onNaviTurnClick();
            } else if (this.compassPortraitView.equals(view)
                    || this.compassLandView.equals(view)) {
                // A compass tap turns the map back to north. It unlocks and queues a relock
                // exactly as onTouch does.
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .changeBearing(0.0F);
                this.mapController.animateCamera(cameraUpdate);
                this.messageHandler.sendEmptyMessage(4);
                this.messageHandler.removeMessages(0);
                Message msg = this.messageHandler.obtainMessage(0);
                this.messageHandler.sendMessageDelayed(msg, this.lockMapDelay);
            } else if (this.zoomInButton.equals(view)
                    || view.equals(landZoomInButton)) {
                // In car-up mode the car is unlocked and currentZoom follows the button, for
                // example 18 becomes 19. North-up mode only animates the zoom.
                if (CAR_UP_MODE == this.naviMode) {
                    setCarLock(false);
                    ++currentZoom;
                }
                this.mapController.animateCamera(CameraUpdateFactory.zoomIn());
            } else if (this.zoomOutButton.equals(view)
                    || view.equals(landZoomOutButton)) {
                if (CAR_UP_MODE == this.naviMode) {
                    setCarLock(false);
                    --currentZoom;
                }
                this.mapController.animateCamera(CameraUpdateFactory.zoomOut());
            } else if (this.roadBarIcon.equals(view)) {
                // The count rises on each tap. On the third tap it returns to 0 and
                // toggleRouteList runs.
                this.roadEnlargeClickCount++;
                if (roadEnlargeClickCount > 2) {
                    roadEnlargeClickCount = 0;
                    toggleRouteList();
                }
            } else if (view == this.frameLayout || view == nextRoadText) {
                if (naviViewListener != null) {
                    naviViewListener.onNextRoadClick();
                }
            } else if (view == speedBg || view == emulatorSpeedBg) {
                // Cycles the simulated speed. A label of 低速 goes to 中速 at 90, 中速 goes to 高速 at
                // 150, and any other label, 高速 included, goes back to 低速 at 30.
                String text = "低速";
                int n = 30;
                if ("低速".equals(speedLabelButton.getText().toString())) {
                    text = "中速";
                    n = 90;
                } else {
                    if ("中速".equals(speedLabelButton.getText().toString())) {
                        text = "高速";
                        n = 150;
                    }
                }
                this.speedLabelButton.setText(text);
                this.speedButton.setText(text);
                // The emulator engine gets a third of the value. For example, 中速 sends 30 instead
                // of 90.
                n = emulatorEngine ? n / 3 : n;
                navi.setEmulatorNaviSpeed(n);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * 初始化页面以及监听
     */
    private void initViews() {
        try {
            // Constructors without options arrive here with null and get default options.
            if (viewOptions == null) {
                viewOptions = new QualelinNaviViewOptions();
            }
            navi = QualelinNavi.getInstance(getContext());
            // The layout is inflated through ResourceProvider with an Activity cast. Any
            // non-Activity context throws, and the catch below logs the error.
            this.contentView = ResourceProvider.inflate((Activity) getContext(), R.layout.navi_view, null);
            addView(this.contentView);
            MapView layoutMapView = (MapView) this.contentView
                    .findViewById(R.id.navi_layout_map_view);
            // If navi already holds a map view, it is used and the map in this layout is hidden.
            // Otherwise the layout's own map becomes mapView.
            if (navi.getMapView() != null) {
                mapView = navi.getMapView();
                layoutMapView.setVisibility(View.GONE);
            } else {
                layoutMapView.setVisibility(View.VISIBLE);
                mapView = layoutMapView;
            }
            textureMapView = (TextureMapView) this.contentView
                    .findViewById(R.id.navi_texture_map_view);
            offlineLayoutGrey = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_offline_layout_grey);
            // The grey and black panels are inflated from the same guide panel layout, so they
            // share view ids. bindBottomViews later binds one set of fields to one of them.
            offlineLayoutGrey.addView(ResourceProvider.inflate((Activity) getContext(), R.layout.navi_guide_panel, null));
            offlineLayoutBlack = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_offline_layout_black);
            offlineLayoutBlack.addView(ResourceProvider.inflate((Activity) getContext(), R.layout.navi_guide_panel, null));
            poiDetailLayout = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_poi_detail_layout);
            poiDetailLayout.addView(ResourceProvider.inflate((Activity) getContext(), R.layout.navi_road_info, null));
            ErrorLogger.init(getContext());
            this.findViews();
            this.landscape = isLandscape();
            // naviViewListener is still null at this point because it is only set later by
            // setMapNaviViewListener.
            if (this.presenter == null) {
                this.presenter = new NaviViewPresenter(this.getContext(),
                        this.mapView, this, this.naviViewListener);
            }
            this.mapLayer = new NaviMapLayer(this.getContext(), textureMapView, this);
            messageHandler = new MessageHandler(this);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    boolean isLandscape() {
        // Counts as landscape when the Activity asked for landscape or when the current
        // configuration is landscape.
        return (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    void refreshNaviBar() {
        if (scanning) {
            // While in overview, the map layer shows the overview. Otherwise it follows the car.
            this.mapLayer.showOverview(true, false);
        } else {
            this.mapLayer.followCar();
        }
    }

    private void bindListeners() {
        try {
            this.mapController.setOnMapLoadedListener(this);
            this.mapController.setOnCameraChangeListener(this);
            this.mapController.setOnMapTouchListener(this);
            // Lifting a finger on the secondary texture map toggles the route overview.
            textureMapView.getMap().setOnMapTouchListener(new MapController.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        toggleScanView();
                    }
                }
            });
            // These two registrations match the removals at the start of onDestroy.
            navi.addQualelinNaviListener(this.presenter);
            navi.addQualelinNaviListener(this.mapLayer);
            this.clickFrame.setOnClickListener(this);
            this.overviewButton.setOnClickListener(this);
            this.trafficButton.setOnClickListener(this);
            naviModeButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            resumeButton.setOnClickListener(this);
            mapModeButton.setOnClickListener(this);
            fullScreenButton.setOnClickListener(this);
            compassPortraitView.setOnClickListener(this);
            // roadBarIcon and frameLayout belong to whichever panel bindBottomViews picked last.
            // setConfigurationChanged therefore sets their listeners again after each rebind.
            roadBarIcon.setOnClickListener(this);
            compassLandView.setOnClickListener(this);
            routeListCheck.setOnClickListener(this);
            landRouteListCheck.setOnClickListener(this);
            this.landZoomOutButton.setOnClickListener(this);
            zoomOutButton.setOnClickListener(this);
            naviTurnText.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
            landZoomInButton.setOnClickListener(this);
            frameLayout.setOnClickListener(this);
            nextRoadText.setOnClickListener(this);
            routeListToggle.setOnClickListener(this);
            speedBg.setOnClickListener(this);
            emulatorSpeedBg.setOnClickListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    private void findViews() {
        try {
            // In landscape the black panel supplies the bottom views and the grey one is hidden.
            // In portrait it is the other way around.
            if (isLandscape()) {
                offlineLayoutGrey.setVisibility(View.GONE);
                bindBottomViews(offlineLayoutBlack);
            } else {
                offlineLayoutBlack.setVisibility(View.GONE);
                offlineLayoutGrey.setVisibility(View.VISIBLE);
                bindBottomViews(offlineLayoutGrey);
            }
            // These views come from the road info layout added to poiDetailLayout in initViews.
            headerBgLeft = this.poiDetailLayout
                    .findViewById(R.id.navi_header_bg_left);
            carHeaderBg = this.poiDetailLayout
                    .findViewById(R.id.navi_car_header_bg);
            nextRoadText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_next_road_text);
            carTabText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_car_tab_text);
            cornerText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_corner_text);
            cornerIcon = (ImageView) poiDetailLayout
                    .findViewById(R.id.navi_corner_icon);
            separatorText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_separator_text);
            actionText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_action_text);
            detailText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_detail_text);
            overviewButton = this.poiDetailLayout
                    .findViewById(R.id.navi_overview_button);
            gpsBottomBg = this.poiDetailLayout
                    .findViewById(R.id.navi_gps_bottom_bg);
            bottomText = (TextView) this.poiDetailLayout
                    .findViewById(R.id.navi_bottom_text);
            speedButton = (Button) this.poiDetailLayout
                    .findViewById(R.id.navi_speed_button);
            emulatorSpeedBg = this.poiDetailLayout
                    .findViewById(R.id.navi_emulator_speed_bg);
            landZoomLayout = this.contentView
                    .findViewById(R.id.navi_land_zoom_layout);
            landInfoLayout = this.contentView
                    .findViewById(R.id.navi_land_info_layout);
            lanePanel = this.contentView
                    .findViewById(R.id.navi_lane_panel);
            blackLiteText = (TextView) this.contentView
                    .findViewById(R.id.navi_black_lite_text);
            landRouteListCheck = (CheckBox) this.contentView
                    .findViewById(R.id.navi_land_route_list_check);
            landZoomOutButton = (Button) this.contentView
                    .findViewById(R.id.navi_land_zoom_out_button);
            landZoomInButton = (Button) this.contentView
                    .findViewById(R.id.navi_land_zoom_in_button);
            laneText = (TextView) this.contentView
                    .findViewById(R.id.navi_lane_text);
            cancelFontView = this.contentView
                    .findViewById(R.id.navi_cancel_font_view);
            nearbyText = (TextView) this.contentView
                    .findViewById(R.id.navi_nearby_text);
            nearbyOrangeText = (TextView) this.contentView
                    .findViewById(R.id.navi_nearby_orange_text);
            highlightView = this.contentView
                    .findViewById(R.id.navi_highlight_view);
            hintText = (TextView) this.contentView
                    .findViewById(R.id.navi_hint_text);
            highlightText = (TextView) this.contentView
                    .findViewById(R.id.navi_highlight_text);
            compassPortraitView = (DirectionView) this.contentView
                    .findViewById(R.id.navi_compass_portrait_view);
            compassLandView = (DirectionView) this.contentView
                    .findViewById(R.id.navi_compass_land_view);
            roadLayout = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_road_layout);
            driveWayView = (DriveWayView) this.contentView
                    .findViewById(R.id.navi_drive_way_view);
            // Gives the lane view a reference back to this navi view.
            driveWayView.setMapNaviView(this);
            leftInfoText = (TextView) this.contentView
                    .findViewById(R.id.navi_left_info_text);
            leftInfoTextAlt = (TextView) this.contentView
                    .findViewById(R.id.navi_left_info_text_alt);
            rightInfoText = (TextView) this.contentView
                    .findViewById(R.id.navi_right_info_text);
            dimInfoText = (TextView) this.contentView
                    .findViewById(R.id.navi_dim_info_text);
            grayInfoText = (TextView) this.contentView
                    .findViewById(R.id.navi_gray_info_text);
            greyBottomLayout = (LinearLayout) this.contentView
                    .findViewById(R.id.navi_grey_bottom_layout);
            leftBottomLeft = (LinearLayout) this.contentView
                    .findViewById(R.id.navi_left_bottom_left);
            headerText = (TextView) this.contentView
                    .findViewById(R.id.navi_header_text);
            subHeaderText = (TextView) this.contentView
                    .findViewById(R.id.navi_sub_header_text);
            clickFrame = (FrameLayout) this.contentView
                    .findViewById(R.id.navi_click_frame);
            busDetailFrame = (FrameLayout) this.contentView
                    .findViewById(R.id.navi_bus_detail_frame);
            trafficButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_traffic_button);
            naviModeButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_navi_mode_button);
            iconBgRight = (ImageView) this.contentView
                    .findViewById(2130968800);
            iconBgLeft = (ImageView) this.contentView
                    .findViewById(R.id.navi_icon_bg_left);
            pauseButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_pause_button);
            resumeButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_resume_button);
            fullScreenButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_full_screen_button);
            mapModeButton = (ImageView) this.contentView
                    .findViewById(R.id.navi_map_mode_button);
            frameBg = (FrameLayout) this.contentView
                    .findViewById(R.id.navi_frame_bg);
            bottomInfoLayout = (LinearLayout) this.contentView
                    .findViewById(R.id.navi_bottom_info_layout);
            naviTurnText = (TextView) this.contentView
                    .findViewById(R.id.navi_navi_turn_text);
            naviTurnTextAlt = (TextView) this.contentView
                    .findViewById(R.id.navi_navi_turn_text_alt);
            grey50Text = (TextView) this.contentView
                    .findViewById(R.id.navi_grey50_text);
            bottomTextAlt = (TextView) this.contentView
                    .findViewById(R.id.navi_bottom_text_alt);
            grayText = (TextView) this.contentView
                    .findViewById(R.id.navi_gray_text);
            zoomOutButton = (Button) this.contentView
                    .findViewById(R.id.navi_zoom_out_button);
            zoomInButton = (Button) this.contentView
                    .findViewById(R.id.navi_zoom_in_button);
            routeListCheck = (CheckBox) this.contentView
                    .findViewById(R.id.navi_route_list_check);
            trafficOffIcon = ResourceProvider.getResources().getDrawable(
                    2130968775);
            trafficOnIcon = ResourceProvider.getResources().getDrawable(
                    2130968774);
            carUpIcon = ResourceProvider.getResources().getDrawable(
                    2130968794);
            northUpIcon = ResourceProvider.getResources().getDrawable(
                    2130968789);
            carUpEmulatorIcon = ResourceProvider.getResources().getDrawable(
                    2130968860);
            portraitZoomLayout = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_portrait_zoom_layout);
            landBottomLayout = (LinearLayout) this.contentView
                    .findViewById(R.id.navi_land_bottom_layout);

            bottomBarLayout = (RelativeLayout) this.contentView
                    .findViewById(R.id.navi_bottom_bar_layout);
            speedLabelButton = (Button) this.contentView
                    .findViewById(R.id.navi_speed_label_button);
            speedBg = this.contentView.findViewById(R.id.navi_speed_bg);
            // The traffic status bar is built in code and binds its own views inside
            // bottomBarLayout.
            bottomBar = new TrafficStatusBar();
            bottomBar.bindViews(getContext(), bottomBarLayout);
            eagleEyeIcon = (ImageView) this.contentView
                    .findViewById(R.id.navi_eagle_eye_icon);
            routeListToggle = this.contentView.findViewById(R.id.navi_route_list_toggle);

            eagleEyeView = this.contentView.findViewById(R.id.navi_eagle_eye_view);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Points the shared fields at the views inside the given panel. Each call replaces the
     * previous bindings, so code that holds these fields sees only the active panel.
     */
    private void bindBottomViews(View locationNavi) {
        progressBar = (ProgressBar) locationNavi
                .findViewById(R.id.navi_progress_bar);
        headerLayout = (LinearLayout) locationNavi
                .findViewById(R.id.navi_header_layout);
        pastLayout = (LinearLayout) locationNavi.findViewById(R.id.navi_past_layout);
        roadEnlargeView = (NaviRoadEnlargeView) locationNavi
                .findViewById(R.id.navi_road_enlarge_view);
        frameLayout = (LinearLayout) locationNavi
                .findViewById(R.id.navi_frame_layout);
        titleTextMain = (TextView) locationNavi
                .findViewById(R.id.navi_title_text_main);
        subText = (TextView) locationNavi.findViewById(R.id.navi_sub_text);
        blackTitleText = (TextView) locationNavi
                .findViewById(R.id.navi_black_title_text);
        downArrow = (ImageView) locationNavi
                .findViewById(R.id.navi_down_arrow);
        roadBarIcon = (ImageView) locationNavi.findViewById(R.id.navi_road_bar_icon);
        buttonText = (TextView) locationNavi.findViewById(R.id.navi_button_text);
        titleText = (TextView) locationNavi.findViewById(R.id.navi_title_text);
        foregroundLayout = (LinearLayout) locationNavi.findViewById(R.id.navi_foreground_layout);
        grayTabLayout = (RelativeLayout) locationNavi.findViewById(R.id.navi_gray_tab_layout);
        grayHeavyLayout = (LinearLayout) locationNavi.findViewById(R.id.navi_gray_heavy_layout);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The screen size is refreshed before the new orientation is read, because
        // setEagleEyePosition and the layout steps depend on it.
        super.onConfigurationChanged(newConfig);
        try {
            updateScreenSize();
            landscape = isLandscape();
            setConfigurationChanged(landscape);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕横竖屏切换
     */
    public void setConfigurationChanged(boolean landscape) {
        // The emulator flag is taken again from navi here, so every rebuild below uses the current
        // engine type.
        emulatorEngine = navi.getEngineType() == 2;
        if (landscape) {
            // The road info panel is shown only in landscape, and only when the layout is visible.
            if (this.layoutVisible) {
                poiDetailLayout.setVisibility(View.VISIBLE);
            }
            offlineLayoutGrey.setVisibility(View.GONE);
            bindBottomViews(offlineLayoutBlack);
        } else {
            poiDetailLayout.setVisibility(View.GONE);
            offlineLayoutBlack.setVisibility(View.GONE);
            if (this.layoutVisible) {
                offlineLayoutGrey.setVisibility(View.VISIBLE);
            }
            bindBottomViews(offlineLayoutGrey);
        }
        // bindBottomViews replaced these fields with the other panel's views, so their click
        // listeners must be set again.
        roadBarIcon.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        // Margins and panel visibility come first, then the options and text, then the cross image
        // is rebuilt if one is current.
        updateMapLayout();
        applyViewOptions();
        this.presenter.refreshNaviText();
        if (this.currentCross != null) {
            showRoadEnlargeLayout();
        }
        // The first call only clears the flag. Later calls restore the saved lock, which also
        // resets the lock-dependent buttons for the new orientation.
        if (!firstConfigChange) {
            setCarLock(mapLocked);
        } else {
            firstConfigChange = false;
        }
        // The bottom bar is rescaled only when it is already showing.
        if (bottomBarLayout.getVisibility() == View.VISIBLE) {
            updateBottomBarLayout();
        }
    }

    @TargetApi(11)
    void updateBottomBarLayout() {
        if (bottomBarLayout == null) {
            return;
        }
        // Assumes the bar's parent is a RelativeLayout, as the cast requires.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
        // Three cases: in landscape, scale 1 and 40dp. In portrait with a cross, scale 0.9 and
        // 60dp with the eagle eye hidden. Otherwise scale 1.3 and 180dp, which is 540 px at
        // density 3.
        if (isLandscape()) {
            bottomBarLayout.setScaleX(1);
            bottomBarLayout.setScaleY(1);
            params.bottomMargin = dpToPx(40);
        } else {
            if (crossShowing && currentCross != null) {
                bottomBarLayout.setScaleX(0.9f);
                bottomBarLayout.setScaleY(0.9f);
                params.bottomMargin = dpToPx(60);
                eagleEyeView.setVisibility(View.GONE);
            } else {
                bottomBarLayout.setScaleX(1.3f);
                bottomBarLayout.setScaleY(1.3f);
                params.bottomMargin = dpToPx(180);
            }
        }
        bottomBarLayout.setLayoutParams(params);
    }

    void applyViewOptions() {
        try {
            // The map's own compass is always off. This view's DirectionView compasses replace it.
            this.mapView.getMap().getUiSettings().setCompassEnabled(false);
            anchorX = this.viewOptions.getMapCenterX();
            anchorY = this.viewOptions.getMapCenterY();
            if (this.viewOptions.isLayoutVisible()) {
                // Direction-only mode takes priority and itself forces layoutVisible to false.
                // Otherwise the full layout is shown.
                if (this.viewOptions.isDirNaviMode()) {
                    setDirNaviLayout(true);
                } else {
                    setLayOutVisible(true);
                }
                if (isLandscape()) {
                    portraitZoomLayout.setVisibility(View.GONE);
                    landInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    portraitZoomLayout.setVisibility(View.VISIBLE);
                    landInfoLayout.setVisibility(View.GONE);
                }
                // Zoom buttons: none when the option is off, the landscape set in landscape, and
                // the portrait set in portrait only while the eagle eye is hidden.
                if (!this.viewOptions.isZoomLayoutVisible()) {
                    setZoomVisible(false);
                    setLandZoomVisible(false);
                } else if (isLandscape()) {
                    setLandZoomVisible(true);
                    setZoomVisible(false);
                } else {
                    setLandZoomVisible(false);
                    if (eagleEyeView.getVisibility() != View.VISIBLE) {
                        setZoomVisible(true);
                    }
                }
            } else {
                this.setLayOutVisible(false);
                offlineLayoutBlack.setVisibility(View.GONE);
                poiDetailLayout.setVisibility(View.GONE);
            }

            // The relock delay, auto zoom and cross display flags are copied from the options each
            // time they are applied.
            this.lockMapDelay = this.viewOptions.getLockMapDelayed();
            this.autoChangeZoom = this.viewOptions.isAutoChangeZoom();
            this.crossDisplayEnabled = this.viewOptions.isCrossDisplayShow();

            if (this.viewOptions.isShowNaviUpMode()) {
                naviModeButton.setVisibility(View.VISIBLE);
                // With the emulator engine, the mode button icon is chosen from the current mode
                // at once.
                if (emulatorEngine)
                    naviModeButton.setBackgroundDrawable(CAR_UP_MODE == this.naviMode ? carUpEmulatorIcon : northUpIcon);
            } else {
                naviModeButton.setVisibility(View.GONE);
            }

            // The night option selects map type 3. Otherwise map type 4 is used.
            if (this.viewOptions.isNaviNight()) {
                this.mapController.setMapType(3);
            } else {
                this.mapController.setMapType(4);
            }
            if (!this.viewOptions.isCompassEnabled()) {
                this.compassPortraitView.setVisibility(View.INVISIBLE);
                this.compassLandView.setVisibility(View.INVISIBLE);
            } else if (landscape) {
                this.compassPortraitView.setVisibility(View.INVISIBLE);
                this.compassLandView.setVisibility(View.VISIBLE);
            } else {
                this.compassPortraitView.setVisibility(View.VISIBLE);
                this.compassLandView.setVisibility(View.INVISIBLE);
            }

            eagleEyeView.setVisibility(this.viewOptions.isEagleEyeEnabled() ? VISIBLE : GONE);

            this.presenter.setTrafficEnabled(this.viewOptions.isTrafficLine());
            this.mapLayer.setTrafficLine(this.viewOptions.isTrafficLine());
            // The traffic button is never offered with the emulator engine, whatever the option
            // says.
            this.presenter.setTrafficButtonVisible(emulatorEngine ? false : this.viewOptions.isTrafficLayerEnabled());
            this.presenter.setRouteOverlayOptions(this.viewOptions.getRouteOverlayOptions());
            this.presenter.setRouteDrawEnabled(this.viewOptions.isAutoDrawRoute());
            this.presenter.setLaneEnabled(this.viewOptions.isLaneInfoShow());
            this.presenter.setCrossEnabled(this.viewOptions.isCrossDisplayShow());
            Bitmap imageOne = viewOptions.getStartPointBitmap();
            Bitmap imageTwo = viewOptions.getEndPointBitmap();
            Bitmap imageThree = viewOptions.getWayPointBitmap();
            viewOptions.getMonitorCameraBitmap();
            this.presenter.setStartPointBitmap(imageOne);
            this.presenter.setEndPointBitmap(imageTwo);
            this.presenter.setWayPointBitmap(imageThree);
            this.presenter.setBroadcastEnabled(this.viewOptions.isMonitorCameraEnabled());
            navi.getNaviHelper().setScreenAlwaysBright(this.viewOptions.isScreenAlwaysBright());
            // Info updates are always turned off here. The other helper switches follow the
            // options.
            navi.getNaviHelper().setInfoUpdateEnabled(false);
            navi.getNaviHelper().setCameraInfoUpdateEnabled(this.viewOptions.isCameraInfoUpdateEnabled());
            navi.getNaviHelper().setMonitorCameraEnabled(this.viewOptions.isMonitorCameraEnabled());
            navi.setReCalculateRouteForYaw(this.viewOptions.isReCalculateRouteForYaw());
            // -1 on either coordinate means no position was set, and the layout's own placement is
            // kept.
            if (this.viewOptions.eagleEyePositionY != -1 && this.viewOptions.eagleEyePositionX != -1) {
                setEagleEyePosition(this.viewOptions.eagleEyePositionX, this.viewOptions.eagleEyePositionY);
            }
            if (this.mapController.isTrafficEnabled()) {
                trafficButton.setBackgroundDrawable(trafficOffIcon);
            }
            int topicId = this.viewOptions.getNaviViewTopic();
            // These colors are set on every call, before the topic. applyDisTimeColor may later
            // override the presenter colors.
            this.mapModeButton.setImageDrawable(ResourceProvider.getResources().getDrawable(2130968799));
            this.naviTurnText.setTextColor(Color.parseColor("#0CCD74"));
            this.naviTurnTextAlt.setTextColor(Color.parseColor("#0CCD74"));
            this.presenter.setTextColors("#0CCD74", "#0CCD74");
            int color1 = Color.parseColor("#303441");
            int color2 = Color.parseColor("#3A77D1");
            int color3 = Color.parseColor("#EC3A8A");
            // Topics 0, 1 and 2 each pick one header background with white text. Any other topic
            // leaves the header colors unchanged.
            switch (topicId) {
                case 0:
                    this.headerLayout.setBackgroundColor(color1);
                    this.carHeaderBg.setBackgroundColor(color1);
                    this.pastLayout.setBackgroundColor(color1);
                    this.headerBgLeft.setBackgroundColor(color1);
                    this.titleText.setTextColor(Color.WHITE);
                    this.buttonText.setTextColor(Color.WHITE);
                    this.titleTextMain.setTextColor(Color.WHITE);
                    break;
                case 1:
                    this.headerLayout.setBackgroundColor(color2);
                    this.carHeaderBg.setBackgroundColor(color2);
                    this.pastLayout.setBackgroundColor(color2);
                    this.headerBgLeft.setBackgroundColor(color2);
                    this.titleText.setTextColor(Color.WHITE);
                    this.buttonText.setTextColor(Color.WHITE);
                    this.titleTextMain.setTextColor(Color.WHITE);
                    break;
                case 2:
                    this.headerLayout.setBackgroundColor(color3);
                    this.carHeaderBg.setBackgroundColor(color3);
                    this.pastLayout.setBackgroundColor(color3);
                    this.headerBgLeft.setBackgroundColor(color3);
                    this.titleText.setTextColor(Color.WHITE);
                    this.buttonText.setTextColor(Color.WHITE);
                    this.titleTextMain.setTextColor(Color.WHITE);
                    break;
            }

            // Custom colors run last so StyleConfig values override both the topic and the fixed
            // colors.
            applyCustomColors();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * x and y are percentages from 0 to 100. Values outside that range leave the view where it
     * was.
     */
    private void setEagleEyePosition(int x, int y) {
        if (x >= 0 && x <= 100 && y >= 0 && y <= 100) {
            Resources resource = getContext().getResources();
            // The system status bar height is read by its dimen name from the android package.
            int statusBarHeight = resource.getDimensionPixelSize(resource.getIdentifier("status_bar_height", "dimen", "android"));
            int drawWidth = dpToPx(100);
            int maxHeight = screenHeight - dpToPx(150) - statusBarHeight;
            int maxWidth = screenWidth;
            if (landscape) {
                maxHeight = screenHeight - statusBarHeight;
                maxWidth -= dpToPx(200);
            }
            // Integer math. For example, a portrait 1080x1920 screen at density 3 with a 72 px
            // status bar gives maxHeight 1398. y=50 gives (1398-300)*50/100 = 549, and x=50 gives
            // (1080-300)*50/100 = 390.
            int top = (maxHeight - drawWidth) * y / 100;
            int left = (maxWidth - drawWidth) * x / 100;
            // In portrait the view is moved down by one more view height. In the example above,
            // 549 becomes 849.
            top = landscape ? top : top + drawWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawWidth, drawWidth);
            params.topMargin = top;
            params.leftMargin = left;
            eagleEyeView.setLayoutParams(params);
        }
    }

    int dpToPx(int dpValue) {
        Context context = getContext();
        // Zero returns at once, and with no context the dp value comes back unchanged as pixels.
        if (dpValue == 0) {
            return 0;
        }
        if (context == null) {
            return dpValue;
        }
        int result;
        try {
            float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
            // The cast truncates. For example, 25dp at density 1.5 is 37.5, which becomes 37.
            result = (int) value;
        } catch (Exception e) {
            e.printStackTrace();
            return dpValue;
        }
        return result;
    }

    private void releaseViews() {
        // Each view is hidden, its resources are recycled and its field is set to null. Later code
        // must check these fields for null, as onLayout does for driveWayView.
        if (roadEnlargeView != null) {
            roadEnlargeView.setVisibility(View.GONE);
            roadEnlargeView.recycleResource();
            roadEnlargeView = null;
        }
        if (driveWayView != null) {
            driveWayView.setVisibility(View.GONE);
            driveWayView.recycleResource();
            driveWayView = null;
        }
        if (compassLandView != null) {
            compassLandView.setVisibility(View.GONE);
            compassLandView.recycleResource();
            compassLandView = null;
        }
        if (compassPortraitView != null) {
            compassPortraitView.setVisibility(View.INVISIBLE);
            compassPortraitView.recycleResource();
            compassPortraitView = null;
        }
    }

    private void applyViewZoom() {
        // Zoom and tilt come from the options. The camera keeps its current target and resets its
        // bearing to 0.
        this.currentZoom = this.viewOptions.getZoom();
        this.currentTilt = this.viewOptions.getTilt();
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(this.mapController
                        .getCameraPosition().target, this.currentZoom,
                        this.currentTilt, 0.0F));
        this.mapController.moveCamera(update);
    }

    /**
     * 显示路口
     *
     * @param cross
     */
    void showCross(QualelinNaviCross cross) {
        // With cross display off, the cross is ignored and no state changes.
        if (!this.crossDisplayEnabled) {
            return;
        }
        this.currentCross = cross;
        this.crossShowing = true;
        // The progress bar starts from 0 for each new cross.
        this.progressBar.setProgress(0);
        showRoadEnlargeLayout();
        requestLayout();
    }

    /**
     * 隐藏路口
     */
    void hideRoadEnlarge() {
        // Returns early in the same way when cross display is off.
        if (!this.crossDisplayEnabled) {
            return;
        }
        this.crossShowing = false;
        this.currentCross = null;
        // The normal map layout is restored before the enlarge view is hidden and its bitmap
        // resources are released.
        updateMapLayout();
        roadEnlargeView.setVisibility(View.GONE);
        roadEnlargeView.recycleResource();
        requestLayout();
    }

    @TargetApi(11)
    private void showRoadEnlargeLayout() {
        RelativeLayout.LayoutParams param;
        // In landscape the cross fills the black panel. The map moves right by 300dp only when it
        // is navi's outside map view.
        if (landscape) {
            offlineLayoutBlack.setVisibility(VISIBLE);
            roadEnlargeView.setVisibility(View.VISIBLE);
            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            roadEnlargeView.setLayoutParams(param);
            if (navi.getMapView() != null) {
                this.setMapMargins(300, 0, 0, 0);
            }
        } else {
            offlineLayoutBlack.setVisibility(View.GONE);
            roadEnlargeView.setVisibility(View.VISIBLE);
            // In portrait the cross is 250dp tall at the top and the map is pushed down by the
            // same 250dp.
            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(250));
            roadEnlargeView.setLayoutParams(param);
            this.setMapMargins(0, 250, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) driveWayView.getLayoutParams();
            // A negative top margin equal to its height lifts the lane view up and out of sight.
            params.setMargins(0, -driveWayView.getHeight(), 0, 0);
            driveWayView.setLayoutParams(params);
        }
        // The bitmap is set only while a cross is still current. onConfigurationChanged can call
        // this with a stale layout.
        if (this.crossShowing && this.currentCross != null) {
            roadEnlargeView.setBitMapIntoView(this.currentCross);
            if (landscape) offlineLayoutBlack.setVisibility(VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // The bottom bar shrinks to 0.9 while the cross shows in portrait.
        updateBottomBarLayout();
    }

    @TargetApi(11)
    private void updateMapLayout() {
        // The enlarge view is collapsed to 0x0 instead of being hidden.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
        roadEnlargeView.setLayoutParams(param);
        if (landscape)
            offlineLayoutBlack.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The eagle eye comes back only when locked, enabled, the layout is visible and
        // direction-only mode is off.
        if (mapLocked && this.viewOptions.isEagleEyeEnabled() && this.viewOptions.isLayoutVisible() && !this.viewOptions.isDirNaviMode()) {
            eagleEyeView.setVisibility(View.VISIBLE);
        }
        // The top margin is 100dp only in portrait with a visible layout. The left margin is 200dp
        // only for navi's outside map view in landscape.
        int top = landscape || !layoutVisible ? 0 : 100;
        int left = (navi.getMapView() != null && isLandscape()) ? 200 : 0;
        setMapMargins(left, top, 0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) driveWayView.getLayoutParams();
        // The lane view gets back the same left margin with a 10dp top gap. This undoes the
        // negative margin set by showRoadEnlargeLayout.
        params.setMargins(left, dpToPx(10), 0, 0);
        driveWayView.setLayoutParams(params);
        if (!isLandscape() && bottomBarLayout != null) {
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
            bottomBarLayout.setScaleX(1.3f);
            bottomBarLayout.setScaleY(1.3f);
            bottomParams.bottomMargin = dpToPx(180);
            // In portrait the bottom bar sits 180dp up, or 210dp when the eagle-eye icon is
            // visible.
            if (eagleEyeIcon.getVisibility() == View.VISIBLE) {
                bottomParams.bottomMargin = dpToPx(210);
            }
            bottomBarLayout.setLayoutParams(bottomParams);
        }
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        try {
            // The confirm button stops navigation and then sends message 3 so the listener's
            // onNaviCancel runs. The cancel button only closes the dialog.
            new AlertDialog.Builder(getContext()).setTitle("提示")
                    .setMessage("确定退出导航?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    navi.stopNavi();
                    messageHandler.sendEmptyMessage(3);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * 锁车
     */
    void setCarLock(boolean mapLocked) {
        // Always asks for a delayed relock when unlocking. The compass lock follows north-up mode.
        this.setMapLocked(mapLocked, true, this.northUpMode);
    }

    /**
     * flag true queues message 0 after lockMapDelay when unlocking. compassLock is passed to
     * presenter.setCameraFollow.
     */
    void setMapLocked(boolean mapLocked, boolean flag,
                      boolean compassLock) {
        try {
            // The listener hears onLockMap only when the lock state actually changes and hideAll
            // is off.
            if (naviViewListener != null && this.mapLocked != mapLocked && !this.hideAll) {
                naviViewListener.onLockMap(mapLocked);
            }
            // Panel visibility is changed only for non-emulator engines. Landscape and portrait
            // each have their own set of controls.
            if (!emulatorEngine) {
                if (landscape) {
                    if (this.layoutVisible) {
                        landInfoLayout.setVisibility(View.VISIBLE);
                    }
                    portraitZoomLayout.setVisibility(View.GONE);
                    setZoomVisible(false);
                    // Unlocked landscape shows the overview button and landscape zoom buttons.
                    // Locked hides them.
                    if (!mapLocked) {
                        if (!hideAll)
                            overviewButton.setVisibility(View.VISIBLE);
                        setLandZoomVisible(true);
                    } else {
                        overviewButton.setVisibility(View.GONE);
                        setLandZoomVisible(false);
                    }

                    // The bottom area shows the GPS background in GPS navi mode and the emulator
                    // speed background otherwise, and only while locked.
                    if (!hideAll) {
                        if (this.presenter.naviMode == QualelinNavi.GPSNaviMode) {
                            this.gpsBottomBg.setVisibility(mapLocked ? View.VISIBLE : View.GONE);
                        } else {
                            this.emulatorSpeedBg.setVisibility(mapLocked ? View.VISIBLE : View.GONE);
                        }
                    }
                } else {
                    this.portraitZoomLayout.setVisibility(View.VISIBLE);
                    landInfoLayout.setVisibility(View.GONE);
                    // Portrait zoom buttons appear only when unlocked and the eagle eye is hidden.
                    if (mapLocked || eagleEyeView.getVisibility() == View.VISIBLE) {
                        setZoomVisible(false);
                    } else {
                        setZoomVisible(true);
                    }
                    if (!hideAll) {
                        clickFrame.setVisibility(mapLocked ? View.GONE : View.VISIBLE);
                        if (this.presenter.naviMode == QualelinNavi.GPSNaviMode) {
                            this.busDetailFrame.setVisibility(mapLocked ? View.VISIBLE : View.GONE);
                        }else {
                            this.speedBg.setVisibility(mapLocked ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
            // With hideAll set, the method returns here. The new lock is not stored, and
            // requestLayout at the end does not run.
            if (hideAll) {
                return;
            }
            this.mapLocked = mapLocked;
            if (naviViewListener != null) {
                // Reports mode 1 when unlocked and 0 when locked.
                naviViewListener.onNaviMapMode(!mapLocked ? 1 : 0);
            }
            // Any pending relock is dropped first, so at most one queued message 0 exists after
            // this call.
            messageHandler.removeMessages(0);
            if (mapLocked) {
                this.scanning = false;
                // Locking always jumps the zoom to 18 and ends the overview. Zoom steps made while
                // unlocked are not kept.
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .zoomTo(18.0F);
                this.mapController.moveCamera(cameraUpdate);
                trafficButton.setVisibility(View.GONE);
                if (!emulatorEngine)
                    naviModeButton.setVisibility(View.GONE);
            } else {
                updateMapLayout();
                if (!emulatorEngine) {
                    trafficButton.setVisibility(this.viewOptions.isTrafficLayerEnabled() && !dirNaviMode
                            ? View.VISIBLE : View.GONE);
                    if (this.viewOptions.isShowNaviUpMode()) naviModeButton.setVisibility(View.VISIBLE);
                }
                // Only an unlock with flag set queues the automatic relock. displayOverview passes
                // false to avoid it.
                if (flag)
                    messageHandler.sendEmptyMessageDelayed(0, this.lockMapDelay);
            }
            this.presenter.setCameraFollow(mapLocked, compassLock);
            updateBottomBarLayout();
            // The traffic bar is shown only when its option is on, the engine type is 0, the
            // layout is visible and the map is locked.
            if (this.viewOptions.isTrafficBarEnabled() && navi.getEngineType() == 0 && this.layoutVisible)
                bottomBarLayout.setVisibility((mapLocked && !emulatorEngine) ? View.VISIBLE : View.GONE);

            // During the overview the eagle eye keeps its current visibility.
            if (!scanning) {
                eagleEyeView.setVisibility(mapLocked && this.viewOptions.isLayoutVisible() && this.viewOptions.isEagleEyeEnabled()
                        && !this.viewOptions.isDirNaviMode() ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        this.requestLayout();
    }

    private void toggleRouteList() {
        if (presenter != null) {
            presenter.showEmulatorLocation();
        }
    }

    /**
     * Hides the header texts and the button row and sets hideAll. Nothing in this class clears it
     * again, so later setMapLocked calls cannot change the lock.
     */
    void hideAllInfo() {
        this.hideAll = true;
        frameBg.setVisibility(View.VISIBLE);
        clickFrame.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleTextMain.setVisibility(View.GONE);
        carTabText.setVisibility(View.INVISIBLE);
        separatorText.setVisibility(View.INVISIBLE);
        gpsBottomBg.setVisibility(View.INVISIBLE);
        busDetailFrame.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        trafficButton.setVisibility(View.GONE);
        naviModeButton.setVisibility(View.GONE);
        buttonText.setVisibility(View.GONE);
        routeListCheck.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // After onDestroy, layout passes skip even the superclass layout.
        if (destroyed) {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        try {
            // The anchor is applied again only when the map's measured size differs from the last
            // one recorded. Errors are swallowed.
            if (isMapSizeChanged()) {
                onMapSizeChanged();
                if (this.driveWayView != null) {
                    this.driveWayView.invalidate();
                }
            }
        } catch (Throwable e) {
        }
    }

    private boolean isMapSizeChanged() {
        return mapHeight != this.mapView.getHeight()
                || mapWidth != this.mapView.getWidth();
    }

    private void onMapSizeChanged() {
        mapHeight = this.mapView.getHeight();
        this.mapWidth = mapView.getWidth();
        // A zero width or height skips the anchor, but the presenter still recenters the car.
        if (this.mapHeight != 0 && mapWidth != 0) {
            this.mapController
                    .setPointToCenter((int) ((double) mapWidth * this.anchorX),
                            (int) ((double) mapHeight * this.anchorY));
        }
        this.presenter.recenterCar();
    }

    private void setMapMargins(int left, int top, int right, int bottom) {
        if (!this.layoutVisible && bottom != 0) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        // Arguments are dp and are converted to pixels here. The cast assumes the map's parent is
        // a RelativeLayout.
        params.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        mapView.setLayoutParams(params);
    }

    /**
     * @param visible 是否显示界面布局
     */
    private void setLayOutVisible(boolean visible) {
        // Sets the flag first, then shows or hides the groups. updateMapLayout at the end reads
        // the new flag for the top margin.
        layoutVisible = visible;
        if (!this.layoutVisible) {
            this.bottomInfoLayout.setVisibility(View.GONE);
            landBottomLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            blackTitleText.setVisibility(View.GONE);
            grayTabLayout.setVisibility(View.GONE);
            grayHeavyLayout.setVisibility(View.GONE);
            lanePanel.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            landZoomLayout.setVisibility(View.GONE);
            carHeaderBg.setVisibility(View.GONE);
            eagleEyeView.setVisibility(View.GONE);
        } else {
            this.bottomInfoLayout.setVisibility(View.VISIBLE);
            // With hideAll set, showing the layout still keeps the bus detail frame hidden.
            if (hideAll)
                busDetailFrame.setVisibility(View.GONE);
            if (isLandscape()) {
                landZoomLayout.setVisibility(View.VISIBLE);
                carHeaderBg.setVisibility(View.VISIBLE);
            } else {
                landBottomLayout.setVisibility(View.VISIBLE);
            }
            headerLayout.setVisibility(View.VISIBLE);
            grayTabLayout.setVisibility(View.VISIBLE);
            grayHeavyLayout.setVisibility(View.VISIBLE);
            lanePanel.setVisibility(View.VISIBLE);
            eagleEyeView.setVisibility(VISIBLE);
        }
        this.updateMapLayout();
    }

    private void setDirNaviLayout(boolean show) {
        dirNaviMode = show;
        // Direction-only mode always hides the header, tab and traffic button and marks the layout
        // hidden, whatever show is.
        layoutVisible = false;
        headerLayout.setVisibility(View.GONE);
        grayTabLayout.setVisibility(View.GONE);
        grayHeavyLayout.setVisibility(View.GONE);
        trafficButton.setVisibility(View.GONE);
        carHeaderBg.setVisibility(View.GONE);
        this.updateMapLayout();
    }

    /**
     * @param zoomVisible zoom是否可见
     */
    private void setZoomVisible(boolean zoomVisible) {
        // The zoom buttons follow the zoom option. The route list checkbox shows only when the
        // eagle eye is off and the route list option is on.
        if (zoomVisible) {
            this.zoomOutButton.setVisibility(this.viewOptions
                    .isZoomLayoutVisible() ? View.VISIBLE : View.GONE);
            this.zoomInButton.setVisibility(this.viewOptions
                    .isZoomLayoutVisible() ? View.VISIBLE : View.GONE);
            this.routeListCheck.setVisibility(!this.viewOptions.isEagleEyeEnabled() && this.viewOptions.isRouteListButtonShow() ?
                    View.VISIBLE : View.GONE);
            landBottomLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            landBottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param zoomVisible 是否显示放大缩小图标
     */
    private void setLandZoomVisible(boolean zoomVisible) {
        // The landscape version of setZoomVisible, with the same rules for the landscape buttons.
        if (zoomVisible) {
            this.landZoomOutButton.setVisibility(this.viewOptions
                    .isZoomLayoutVisible() ? View.VISIBLE : View.GONE);
            this.landZoomInButton.setVisibility(this.viewOptions
                    .isZoomLayoutVisible() ? View.VISIBLE : View.GONE);
            this.landRouteListCheck.setVisibility(!this.viewOptions.isEagleEyeEnabled() && this.viewOptions.isRouteListButtonShow() ?
                    View.VISIBLE : View.GONE);
            landZoomLayout.setVisibility(View.VISIBLE);
        } else {
            landZoomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 应用主要文字的颜色。
     *
     * @param color 颜色。
     */
    private void setMainTextColor(int color) {
        titleText.setTextColor(color);
        separatorText.setTextColor(color);
        carTabText.setTextColor(color);
        titleTextMain.setTextColor(color);
        nextRoadText.setTextColor(color);
        buttonText.setTextColor(color);
    }

    /**
     * 应用转向文字的颜色。
     *
     * @param color 颜色。
     */
    private void setActionTextColor(int color) {
        cornerText.setTextColor(color);
        subText.setTextColor(color);
    }

    /**
     * 应用距离和时间的颜色。
     *
     * @param color 颜色。
     */
    private void applyDisTimeColor(String color) {
        // The string is parsed here for the two views and also passed to the presenter as text.
        actionText.setTextColor(Color.parseColor(color));
        detailText.setTextColor(Color.parseColor(color));
        this.presenter.setTextColors(color, color);
    }

    /**
     * 应用底部文字的颜色。
     *
     * @param color 颜色。
     */
    private void setBottomTextColor(int color) {
        bottomText.setTextColor(color);
        bottomTextAlt.setTextColor(color);
        grey50Text.setTextColor(color);
    }

    /**
     * 应用分割线的颜色。
     *
     * @param color 颜色。
     */
    private void setDividerColor(int color) {
        iconBgLeft.setBackgroundColor(color);
        iconBgRight.setBackgroundColor(color);
        downArrow.setBackgroundColor(color);
    }

    /**
     * 应用顶部信息背景的颜色。
     *
     * @param color 颜色。
     */
    private void setTopInfoBackground(int color) {
        headerLayout.setBackgroundColor(color);
        pastLayout.setBackgroundColor(color);
        carHeaderBg.setBackgroundColor(color);
        headerBgLeft.setBackgroundColor(color);
    }

    /**
     * 应用底部信息背景的颜色。
     *
     * @param color 颜色。
     */
    private void setBottomInfoBackground(int color) {
        bottomInfoLayout.setBackgroundColor(color);
    }

    /**
     * 应用自定义颜色。
     */
    private void applyCustomColors() {
        // Each entry is a key naming a part of the screen and a color string. Unknown keys are
        // skipped.
        Map<String, String> customColors = StyleConfig.colors;
        if (customColors != null) {
            for (Map.Entry<String, String> entry : customColors.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // An entry with an empty key or value ends the loop, so entries after it in
                // iteration order are not applied.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if ("naviMainText".equals(key)) {
                        // Only strings of the form #RRGGBB or #AARRGGBB pass, for example #FF0000
                        // or #80FF0000. Non-hex characters still reach Color.parseColor, which
                        // throws, and applyViewOptions catches and logs the error.
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setMainTextColor(Color.parseColor(value));
                        }
                    } else if ("naviActionText".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setActionTextColor(Color.parseColor(value));
                        }
                    } else if ("naviDisAndTime".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            applyDisTimeColor(value);
                        }
                    } else if ("bottomText".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setBottomTextColor(Color.parseColor(value));
                        }
                    } else if ("dividingLine".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setDividerColor(Color.parseColor(value));
                        }
                    } else if ("topInfoBackgroud".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setTopInfoBackground(Color.parseColor(value));
                        }
                    } else if ("bottomInfoBackgroud".equals(key)) {
                        if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                            setBottomInfoBackground(Color.parseColor(value));
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Turns codes into UI actions on the main view: 0 relocks in the current mode, 1 opens
     * settings, 2 shows the exit dialog, 3 cancels through the listener and 4 unlocks.
     */
    class MessageHandler extends Handler {
        private WeakReference<QualelinNaviView> viewRef;

        MessageHandler(QualelinNaviView baseMapNaviView) {
            try {
                // A weak reference lets the view be collected even while delayed messages are
                // still queued.
                viewRef = new WeakReference<>(baseMapNaviView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view has been collected are dropped.
            QualelinNaviView view = viewRef.get();
            if (view == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case 0:
                        // Calls setNaviMode with the current mode to relock the car and refresh
                        // the map layer.
                        view.setNaviMode(view.getNaviMode());
                        break;

                    case 1:
                        if (view.naviViewListener != null) {
                            view.naviViewListener.onNaviSetting();
                        }
                        break;

                    case 2:
                        view.showExitDialog();
                        break;

                    case 3:
                        if (view.naviViewListener != null)
                            view.naviViewListener.onNaviCancel();
                        break;

                    case 4:
                        view.setCarLock(false);
                        // refreshNaviBar runs on the enclosing view after the unlock, so the map
                        // layer shows the overview or follows the car to match scanning.
                        refreshNaviBar();
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }
}
