/*
 * Runs a turn-by-turn drive inside a map node fragment. onViewCreated wires the navigation engine
 * and its view to this fragment, then either shows a declaration dialog or starts route loading.
 * startCalculateWay reads the start, end and via POIs and the strategy from the node bundle on a
 * pool thread, fills the three coordinate lists and posts to the main-thread handler. The handler
 * either calculates a route (message 1) or starts guidance (message 2). Engine callbacks drive the
 * progress dialog, the retry and exit prompts and the end page, which posts a RoutePlanData on
 * EventBus. onNodeDestroy removes the listeners, the receiver and the pool and restores the map
 * defaults.
 */
package com.ixravik.navi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.AppUtil;
import com.nordafen.library.util.DateTimeUtil;
import com.nordafen.library.util.DeviceUtil;
import com.nordafen.library.util.FileUtil;
import com.nordafen.library.util.Projection;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.AlertDialogFragment;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.location.Locator;
import com.ixravik.map.model.POI;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.navi.tools.SystemKeyCode;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.MapView;
import com.qualelin.api.maps.UiSettings;
import com.qualelin.api.navi.QualelinNavi;
import com.qualelin.api.navi.QualelinNaviException;
import com.qualelin.api.navi.QualelinNaviListener;
import com.qualelin.api.navi.QualelinNaviView;
import com.qualelin.api.navi.QualelinNaviViewListener;
import com.qualelin.api.navi.QualelinNaviViewOptions;
import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.CarNaviLauncher;
import unnamed.CategoryHelper;
import unnamed.DeclareDialog;
import unnamed.LoadingDialog;
import unnamed.LocationProvider;
import unnamed.NaviSettingCallback;
import unnamed.NaviUtils;
import unnamed.PoiFactory;
import unnamed.RouteHelper;
import unnamed.RoutePlanData;
import unnamed.SettingDialogManager;
import unnamed.StoragePathUtil;
import unnamed.SunTimeUtil;
import unnamed.VoicePlayer;

public class NaviFragment extends MapNodeFragment implements LocationListener, QualelinNaviListener,
        QualelinNaviViewListener,NaviSettingCallback{
    /**
     * Engine singleton taken in onNodeCreate; every route, guidance and GPS call below goes
     * through it, so it must be set before onViewCreated runs.
     */
    private QualelinNavi qualelinNavi;
    private QualelinNaviView qualelinNaviView;
    private NodeFragmentBundle nodeFragmentBundle;
    private POI fromPOI;
    private POI endPOI;
    private ArrayList<POI> midList;
    /**
     * Result object posted on arrival; created on first use and refilled on each later end event.
     */
    private RoutePlanData dataResult;
    /**
     * Start, end and via coordinates handed together to calRoute; startCalculateWay clears and
     * refills them on a pool thread, and calculateRoad reads them on the main thread after the
     * handler message arrives.
     */
    private List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> wayPointList = new ArrayList<NaviLatLng>();
    /**
     * True only while a calRoute issued by calculateRoad is pending; the failure callback shows
     * the retry prompt only when it is set, and every result callback clears it.
     */
    private boolean isCalRout;
    /**
     * Bundle "RouteId": picks the plan mode when the strategy is 6, and names the route selected
     * after a multi-route success.
     */
    private int routeId;
    private AlertDialog tipGpsOpenDialog = null;
    private ExecutorService threadPool = null;
    private LoadingDialog progressDlg = null;
    private LinearLayout ll_top=null;
    private QualelinNaviViewOptions qualelinNaviViewOptions;
    /**
     * Passed to each new LoadingDialog; it stays null until a cancel or back prompt stores the
     * exit message, and later loading dialogs then receive that text.
     */
    private String dialogMsg = null;
    private SettingDialogManager settingManager = null;
    private VoicePlayer mTtsManager;
    private boolean isShowNaviPolyTip = true;// 设置方案的提示
    /**
     * Latest system fix from onLocationChanged; a reroute uses it as the new start, and
     * autoMapMode uses it for the day or night check.
     */
    private  Location location=null;
    private boolean isNaviEnd=true;// 防止当导航到达结束界面时多次调用进入结束页面
    /**
     * Strategy passed to calRoute and compared with the engine path and with the settings dialog
     * choice.
     */
    private int planMode=PathPlanningStrategy.DRIVING_DEFAULT;
    /**
     * Strategy code used for the tip text and the recorded strategy; 6 means the plan mode comes
     * from routeId, and 1 is recorded and shown as 7.
     */
    private int currentNavi=11;
    /**
     * Guards isBindBroadcast so that registering and unregistering the receiver cannot interleave.
     */
    private Lock lock = new ReentrantLock();
    private boolean isBindBroadcast = false;
    private SystemKeyCode systemOnKeyCodeBr=new SystemKeyCode();
    private NaviInfo naviInfo;
    /**
     * GPS guidance unless the bundle flag IsSimNavi switches it to emulator mode; nothing in this
     * class switches it back.
     */
    private int naviMode=QualelinNavi.GPSNaviMode;
    private boolean isExtralInterreput =true;
    /**
     * Lets the first pause speak the continue message once; finishActivity clears it so that
     * leaving the screen stays silent.
     */
    private boolean isSpeakGoOn=true;
    /**
     * Tip view currently attached to ll_top, or null when none is shown.
     */
    private View ishow_poly_tip_view;

    /**
     * All UI work is funnelled through this main-thread callback: 0 reapplies the theme, 1
     * calculates (arg2 mode, obj Boolean reroute), 2 starts guidance, 3 and 4 show and hide
     * progress, and 5 hides the tip.
     */
    private Handler.Callback callback=new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //地图显示设置
                case 0:
                    refreshTheme();
                    break;
                //重新计算路线
                case 1:
                    planMode =  msg.arg2;
                    // obj is unboxed as a boolean, so every sender of message 1 must set it; both
                    // senders in this class do.
                    boolean isReRoad= (boolean) msg.obj;
                    calculateRoad(isReRoad);
                    break;
                //开始导航
                case 2:
                    // 算路成功
                    destroyProgressDialog();
                    // Order matters: the tip shows before guidance starts, and the receiver is
                    // registered last; doRegisterSystemKeyCode ignores repeats, so a second
                    // success message does not register it twice.
                    showTopScheme();
                    qualelinNavi.startNavi(naviMode);//开始导航
                    doRegisterSystemKeyCode();
                    break;
                //导航路线方案查询中
                case 3:
                    showProgressDlg();
                    break;
                //关闭进度框
                case 4:
                    destroyProgressDialog();
                    break;
                case 5:
                    moveTopShow();
                    break;
            }
            return true;
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the fragment, which is where every posted
     * message is handled.
     */
    private Handler handler = new Handler(callback);
    /**
     * 修改主题配置
     */
    private void refreshTheme() {
        setPreserve();
    }
    /**
     * Reapplies four preferences: perspective gives a tilt of 45 or 0; NaviModeSet 16 picks the
     * skin by sun time, 17 picks day and 18 picks night, while other values leave it unchanged;
     * then the crossing display and the map orientation.
     */
    public void setPreserve() {

        setCameraDegree(NaviUtils.readBooleanPreference(
                MapSharePreference.SharePreferenceKeyEnum.Perspective, true) ? 45: 0);

        int mapModeSet = NaviUtils.readIntPreference(
                MapSharePreference.SharePreferenceKeyEnum.NaviModeSet,
                16);
        if (mapModeSet == 16) {
            autoMapMode();
        } else if (mapModeSet == 17) {
            setNaviMapSkin(false);
        } else if (mapModeSet == 18) {
            setNaviMapSkin(true);
        }

        // 设置路口点的显示
        setCrossing();
        // onNodePause stores NaviMapMode as the inverse of northUpMode, so north-up is saved as
        // false and restored here as setNorthMode(true), which is NORTH_UP_MODE; the default true
        // gives car-up.
        setNorthMode(!NaviUtils.readBooleanPreference(
                MapSharePreference.SharePreferenceKeyEnum.NaviMapMode, true));
    }
    /**
     * 隐藏poy-tip条
     */
    private void moveTopShow() {
        // Reached through message 5, which showTopScheme posts 3 seconds after adding the tip.
        if (ishow_poly_tip_view!=null){
            ll_top.removeView(ishow_poly_tip_view);
            ishow_poly_tip_view=null;
        }
    }

    /**
     * 更换算路方式
     * @param isRecalRoad 是否更改算路计划
     */
    public void calculateRoad(boolean isRecalRoad) {
        // The dialog opens first so that it covers the whole calculation; every failure path below
        // dismisses it.
        showProgressDlg();
        if (isRecalRoad) {
            // With isNaviEnd false, the next jumpToEndFragment call only sets it back to true and
            // does not open the end page.
            isNaviEnd = false;
            qualelinNavi.stopNavi();
            if (location!=null){
                // Only a fix with a positive latitude and a positive longitude replaces the start;
                // a fix at 31.2, 121.5 does, while one with a negative or zero coordinate keeps
                // the previous start.
                if (location.getLatitude()>0&&location.getLongitude()>0){
                    startList.clear();
                    NaviLatLng naviLatLng = new NaviLatLng(location.getLatitude(),location.getLongitude());
                    startList.add(naviLatLng);
                    this.fromPOI=PoiFactory.createPoi();
                    // GeoPoint takes longitude first, unlike NaviLatLng, which takes latitude
                    // first.
                    fromPOI.setPoint(new GeoPoint(location.getLongitude(),location.getLatitude()));
                }
            }
        }
        try {
            // The flag is set before the request so that result callbacks see it.
            isCalRout=true;
            // A false return means the request was not taken: the flag is cleared, the progress is
            // dismissed and the retry or exit prompt opens. An exception is only printed, which
            // leaves the dialog and the flag as they were.
            if (!qualelinNavi.calRoute(startList, wayPointList, endList, planMode,false)) {
                isCalRout=false;
                destroyProgressDialog();
                showIshowTipDlg(R.string.navi_fail_try,R.string.exit_navi_ishow,R.string.exit_tryagain);
            }
        } catch (QualelinNaviException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires threadPool, which is created in onViewCreated before the first call; the retry
     * prompt calls this method again.
     */
    public void startCalculateWay() {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                /*************开启单线程，防止主线程阻塞*************/
                isNaviEnd = true;
                /*********************读取数据*******************/
                //startPoi
                Boolean iscanrout = Boolean.valueOf(NaviUtils.readBooleanPreference(
                        MapSharePreference.SharePreferenceKeyEnum.agree_navi_declare, false));
                // Without agreement to the declaration, the task ends without posting any message,
                // so no route is calculated.
                if (!iscanrout)
                    return;
                fromPOI =(POI) nodeFragmentBundle.getSerializable("StartPOI");
                //endpoi
                endPOI = (POI) nodeFragmentBundle.getSerializable("EndPOI");
                //routeId
                routeId=nodeFragmentBundle.getInt("RouteId");
                //reRouteFlag
                int reRouteFlag=nodeFragmentBundle.getInt("isReRoute");
                //是否是模拟导航
                boolean isSimNavi=nodeFragmentBundle.getBoolean("IsSimNavi",false);
                // If the saved strategy is 6, the route index picks the plan mode: 0 gives 11, 1
                // gives 0 and 2 gives 12, and any other index keeps the previous planMode. Any
                // other strategy is used as it stands.
                currentNavi = CategoryHelper
                        .toDriveStrategy(RouteHelper
                                .loadCarMethod());
                if (currentNavi==6) {
                    switch (routeId) {
                        case 0:
                            planMode = 11;
                            break;
                        case 1:
                            planMode = 0;
                            break;
                        case 2:
                            planMode = 12;
                            break;
                    }
                }else{
                    planMode=currentNavi;
                }
                    /**
                     * 埋点,算路方式
                     */
                if (currentNavi==1){
                    currentNavi=Integer.valueOf("7");
                    CarNaviLauncher.recordStrategy(MapApplication.getContext(), currentNavi+"");
                }else{
                    CarNaviLauncher.recordStrategy(MapApplication.getContext(), currentNavi + "");
                }
/*********************simnavi******************************/
                if (isSimNavi){
                    naviMode=QualelinNavi.EmulatorNaviMode;
                }
                /*********************midpoi*****************/
                midList = (ArrayList<POI>) nodeFragmentBundle.getSerializable("ThrouthPOIs");
                // The shared lists are cleared and rebuilt from the bundle on every run.
                startList.clear();
                endList.clear();
                wayPointList.clear();
                // Each POI point is converted into a latitude, longitude pair; a missing start or
                // end leaves that list empty.
                if (fromPOI != null) {
                    NaviLatLng naviLatLng = new NaviLatLng(fromPOI
                            .getPoint().getLatitude(), fromPOI.getPoint().getLongitude());
                    startList.add(naviLatLng);
                }
                if (endPOI != null) {
                    NaviLatLng naviLatLng = new NaviLatLng(endPOI
                            .getPoint().getLatitude(), endPOI.getPoint().getLongitude());
                    endList.add(naviLatLng);
                }
                // Via points keep the order of the bundle list.
                if (midList != null && midList.size() > 0) {
                    for (int i = 0; i < midList.size(); i++) {
                        POI ishowPoi = midList.get(i);
                        NaviLatLng naviLatLng = new NaviLatLng(ishowPoi.getPoint()
                                .getLatitude(), ishowPoi.getPoint().getLongitude());
                        wayPointList.add(naviLatLng);
                    }
                }

                /**
                 * 多线路算路时重新算路监测
                 */
                if (reRouteFlag==1){
                    if (qualelinNavi.getNaviPath()!=null){
                        // Coordinates are compared with == on doubles, so any difference, even a
                        // rounding difference, forces a new calculation.
                        boolean isStartSmae=qualelinNavi.getNaviPath().getStartPoint().getLatitude()==fromPOI.getPoint().getLatitude()&&qualelinNavi.getNaviPath().getStartPoint().getLongitude()==fromPOI.getPoint().getLongitude();
                        boolean isSEndSmae=qualelinNavi.getNaviPath().getEndPoint().getLatitude()==endPOI.getPoint().getLatitude()&&qualelinNavi.getNaviPath().getEndPoint().getLongitude()==endPOI.getPoint().getLongitude();
                        // True only when both sides have no via points, so a route with via points
                        // is always calculated again, even when it is unchanged.
                        boolean isMidSame=wayPointList.size()==0&&qualelinNavi.getNaviPath().getWayPoint().size()==0;
                        boolean isMode=planMode==qualelinNavi.getNaviPath().getStrategy();
                        if (isStartSmae&&isSEndSmae&&isMidSame&&isMode){
                            handler.sendEmptyMessage(2);
                            return;
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj=false;
                    message.arg2 = planMode;
                    message.sendToTarget();
                }else{
                    // Any other flag value starts guidance on whatever path the engine already
                    // holds.
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void onNodeCreate(Bundle bundle) {
        super.onNodeCreate(bundle);
        // Old overlays are cleared and the long-press, map-click and POI-click handlers are
        // removed, so taps during guidance do nothing; the map view is handed to the engine for
        // drawing the route.
        getMapHolder().getOverlayManager().clearOverlay(true);
        qualelinNavi=QualelinNavi.getInstance(getActivity());
        // 清理地图点击事件
        getMapController().setOnMapLongClickListener(null);
        getMapController().setOnMapClickListener(null);//取消地图点击事件
        getMapController().setOnPOIClickListener(null);//和地图点击事件对应，取消poi点击搜索事件
        MapView mapView = getMapViewer();
        qualelinNavi.setMapView(mapView);    //设置地图View，用于绘制导航路径
        setMapConifg();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //防止导航过程中关闭屏幕
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // startCalculateWay and autoMapMode read this bundle, so it must be set before either of
        // them runs.
        nodeFragmentBundle =getNodeFragmentArguments();
        ll_top=(LinearLayout)view.findViewById(R.id.ll_top_status);
        //Nmea路径设置
        String navigationNmeaFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Qualelin/"+ DateTimeUtil.getTimeStampFormat("yyyy-MM-dd")+"_GpsNmea.nmea";
        // One NMEA log per day under the Qualelin folder of external storage, named like
        // 2020-01-31_GpsNmea.nmea.
        qualelinNavi.saveGpsNmea(true,navigationNmeaFilePath);

        // This fragment receives location fixes and forwards them to the engine in
        // onLocationChanged; emulator guidance is set to speed 80.
        qualelinNavi.setLocationListener(this);
        qualelinNavi.setEmulatorNaviSpeed(80);

        qualelinNaviView = (QualelinNaviView) view.findViewById(R.id.navi_view); //自定义view部分
        // The view's onCreate runs before getViewOptions; the options object is cached, and every
        // setter below changes it and applies it again.
        qualelinNaviView.onCreate(savedInstanceState);

        qualelinNaviView.setMapNaviViewListener(this);
        qualelinNavi.addQualelinNaviListener(this);
        qualelinNaviViewOptions = qualelinNaviView.getViewOptions();
        //配置类
        qualelinNavi.setSoTimeout(15000);
        // Each startCalculateWay call is one task; up to three tasks can run at once, and they
        // share the coordinate lists.
        threadPool = Executors
                .newFixedThreadPool(3);
        settingManager = new SettingDialogManager(getActivity());
        settingManager.setCallback(this);
        mTtsManager = VoicePlayer.getInstance(MapApplication.getContext());
        // The voice player is also registered as an engine listener, so it receives guidance
        // events alongside this fragment.
        qualelinNavi.addQualelinNaviListener(mTtsManager);
        //初始化Orientation(固定方向为竖屏)
        updateScalePosition(Configuration.ORIENTATION_PORTRAIT);

        // Listener for the declaration dialog. Cancel stores disagreement and leaves. Confirm
        // stores agreement first, because showTipGpsOpenDlg and startCalculateWay both read the
        // preference again and return early without it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                                .putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.agree_navi_declare, false);
                        // 立即停止导航
                        isExtralInterreput = false;
                        finishActivity();
                        break;
                    case R.id.confirm:
                        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                                .putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.agree_navi_declare, true);
                        showTipGpsOpenDlg();
                        startCalculateWay();
                        break;
                }
            }
        };

        Boolean IsAgreeNaviDeclare = Boolean
                .valueOf(NaviUtils.readBooleanPreference(
                        MapSharePreference.SharePreferenceKeyEnum.agree_navi_declare,
                        false));
        // On the first run the declaration must be accepted before any route work; after that,
        // loading starts at once.
        if (!IsAgreeNaviDeclare) {
            DeclareDialog declareDialog=    new DeclareDialog(getActivity(), listener, 0);
            declareDialog.show();
        }else{
            startCalculateWay();
        }

    }

    /**
     * 更新比例尺位置
     */
    public  void updateScalePosition(final int orientation2) {
        // A one-shot layout listener: it removes itself after the first pass, so the scale moves
        // once per call. Portrait uses height minus navi_port, and landscape uses height minus
        // navi_land; a height of 1800 with navi_port 300 would give 1500.
        qualelinNaviView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // removeOnGlobalLayoutListener needs API 16, so the NewApi lint warning is
                    // suppressed.
                    @SuppressLint("NewApi") @Override
                    public void onGlobalLayout() {
                        final int height = qualelinNaviView.getMeasuredHeight();
                        final int landHeight = height - getResources().getDimensionPixelSize(R.dimen.navi_port);
                        final int portHeight = height - getResources().getDimensionPixelSize(R.dimen.navi_land);
                        if (orientation2 == Configuration.ORIENTATION_LANDSCAPE) {
                            getMapHolder().setScalePos(portHeight);
                        }else{
                            getMapHolder().setScalePos(landHeight);
                        }
                        qualelinNaviView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }
    /**
     * Turns off the compass and the own-location layer, marks the host activity as navigating and
     * lets the screen orientation follow the device.
     */
    public void setMapConifg() {
        MapController controller = getMapController();
        if (null != controller) {
            UiSettings uiSettings = controller.getUiSettings();
            if (null != uiSettings) {
                uiSettings.setCompassEnabled(false);   //指南针
            }
        }
        if (null != controller) {
            controller.setMyLocationEnabled(false);
        }
        ((MapFragmentActivity)getActivity()).setNaviStatus(true);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters in the XML are not applied at
        // this point.
        return inflater.inflate(R.layout.navi_activity_basic,null);
    }

    /**
     * The tip is skipped for strategy 6. The old tip and any pending hide message are removed
     * first, so repeated calls, such as after a rotation, leave one tip with a fresh 3-second
     * timer.
     */
    public void showTopScheme() {
        // 判断是否显示方案
        if (isShowNaviPolyTip&&currentNavi!=6) {
            if (ishow_poly_tip_view!=null){
                ll_top.removeView(ishow_poly_tip_view);
                ishow_poly_tip_view=null;
            }
            if (handler != null)
                handler.removeMessages(5);

            ishow_poly_tip_view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.navi_wxnavi_ploy_tip, null);
            if (ishow_poly_tip_view == null)
                return;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            TextView poly_tip = (TextView) ishow_poly_tip_view
                    .findViewById(R.id.navi_poly_tip);

            String method = CategoryHelper
                    .getStrategyName(  String.valueOf(currentNavi));

            // Builds the text "已使用", then the strategy name, then "方案", with both size arguments
            // set to 16 dp converted to pixels.
            poly_tip.setText(NaviUtils.buildColoredText(getActivity(),
                    "已使用", method, "方案",
                    DeviceUtil.dipToPixel(getActivity(), 16),
                    DeviceUtil.dipToPixel(getActivity(), 16)));
            // The cast requires ll_top's parent to be a RelativeLayout. The tip is shifted 200 dp
            // from the left in landscape and 100 dp from the top in portrait.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_top
                    .getLayoutParams();

            if (AppUtil.isOrientationLandscape(getActivity())) {
                layoutParams.setMargins(DeviceUtil.dip2px(getActivity(), 200), 0, 0, 0);
            } else {
                layoutParams.setMargins(0, DeviceUtil.dip2px(getActivity(), 100), 0, 0);
            }
            ll_top.setLayoutParams(layoutParams);

            ll_top.addView(ishow_poly_tip_view, params);
            if (handler != null)
                handler.sendEmptyMessageDelayed(5, 3000);
        }
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // The key receiver reacts only while the node is resumed; onNodeDestroy disables it.
        systemOnKeyCodeBr.setEnabled(true);
        qualelinNaviView.onResume();
    }

    @Override
    public void onNodePause() {
        Log.e("naviView","onPause");
        qualelinNaviView.onPause();
        super.onNodePause();
        // The continue message is spoken only on the first pause, and the view's orientation is
        // then saved for setPreserve.
        if (isSpeakGoOn){
            mTtsManager.speak("帆行持续为您导航");
            isSpeakGoOn=false;
        }
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.NaviMapMode, !qualelinNaviView.northUpMode);
    }

    @Override
    public void onNodeDestroy() {
        isExtralInterreput=false;
        getMapHolder().getOverlayManager().clearOverlay(true);
        //handler移除事件
        handler.removeCallbacksAndMessages(null);
        // 这些是退出地图导航将地图恢复为默认设置
        setNaviMapSkin(false);
        setCameraDegree(0);             //设置默认视角
        //mapview释放
        qualelinNaviView.onDestroy();
        // Guidance stops before the listeners are removed, and the pool is shut down; the receiver
        // is unregistered only if it was registered.
        qualelinNavi.stopNavi();
        doUnRegisterKeyCodePower();
        qualelinNavi.removeQualelinNaviListener(this);
        qualelinNavi.removeQualelinNaviListener(mTtsManager);
        qualelinNavi.setLocationListener(null);
        threadPool.shutdown();
        systemOnKeyCodeBr.setEnabled(false);
        //地图恢复默认中心点
        int mapWidth=DeviceUtil.getScreenWidth(getActivity());
        int mapHeight=DeviceUtil.getScreenHeight(getActivity());
        int realMapWidth=mapWidth>mapHeight?DeviceUtil.getScreenHeight(getActivity()):DeviceUtil.getScreenWidth(getActivity());
        int realMapHeight=mapWidth>mapHeight?DeviceUtil.getScreenWidth(getActivity()):DeviceUtil.getScreenHeight(getActivity());
        Point pointCenter = new Point(realMapWidth / 2, realMapHeight / 2);
        getMapHolder().setPointToCenter(pointCenter.x, pointCenter.y);
        getMapHolder().setMapType(1);
        ((MapFragmentActivity)getActivity()).setNaviStatus(false);
        super.onNodeDestroy();
    }

    /*******QualelinNaviListener********/
    @Override
    public void onInitNaviSuccess() {
        // Both init and start reapply the theme preferences through message 0 on the main thread.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onStartNavi(int i) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onEndEmulatorNavi() {
        // An emulator end and an arrival share one end path; the flag tells them apart only for
        // the spoken text.
        jumpToEndFragment(true);
    }

    @Override
    public void onArriveDestination() {
        jumpToEndFragment(false);
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Starts guidance whether or not the request came from calculateRoad.
        Message message = handler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
        if (isCalRout){
            isCalRout=false;
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.sendToTarget();
        // Error 2 gets a network toast and no prompt; other errors open the retry prompt only for
        // requests made by calculateRoad.
        if (errorInfo==2){
            ToastHelper.showToast("网络异常,请检查网络！");
        }else{
            if (isCalRout) {
                showIshowTipDlg(R.string.navi_fail_try,R.string.exit_navi_ishow,R.string.exit_tryagain);
            }
        }
        if (isCalRout){
            isCalRout=false;
        }
        Log.e("FanxingAppLog", "错误码:" + errorInfo);
    }

    @Override
    public void onReCalculateRouteForYaw() {    //发生偏航
        //偏航轨迹记录
        String mapDirectory= StoragePathUtil.getQualelinDirectory();
        // Each yaw appends a timestamped line to the "recode" file in the app directory.
        FileUtil.wirteAppend(DateTimeUtil.getTimeStamp()+"===>您已偏航",mapDirectory,"recode");
    }

    @Override
    public void onNaviInfoUpdate(final NaviInfo naviinfo) {    //引导信息 naviinfo距离和到终点的时间（剩余）
        // Keeps the latest guidance so that jumpToEndFragment can use its coordinate as the end
        // point.
        this.naviInfo= naviinfo;
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {
        if (isCalRout) {
            isCalRout = false;
        }
        // The route chosen earlier by index is selected before message 2 starts guidance on it.
        qualelinNavi.selectRouteId(routeId);// 选择导航路线导航
        Message message = handler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
    }
    /**
     * 文本播报
     */
    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onLocationChange(QualelinNaviLocation qualelinNaviLocation) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviSetting() {
        // Closing this dialog calls dilogClose, and clicks in it call onClickByIndex.
        settingManager.open(SettingDialogManager.CLASS_NAME,null,true);
    }
    /*********NaviView*******/
    @Override
    public boolean onNaviBackClick() {
        // Back clicks on the navigation view are consumed and do nothing.
        return true;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviCancel() {
        // Stores the exit text for later loading dialogs, then asks before leaving.
        dialogMsg = getResources().getString(R.string.exit_navi_msg);
        showIshowTipDlg(R.string.exit_navi_msg,R.string.Cancel,R.string.Ok);
    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    /*******LocationListener********/

    @Override
    public void onProviderDisabled( String provider) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * GPS未开启时提示去设置中打开
     */
    private void showTipGpsOpenDlg() {
        // Runs only after agreement and only when the GPS provider is off; the dialog is built
        // once and shown again on later calls.
        if (!NaviUtils.readBooleanPreference(
                MapSharePreference.SharePreferenceKeyEnum.agree_navi_declare, false)) {
            return;
        }
        if (!LocationProvider.Holder.getInstance().isProviderEnabled(Locator.Provider.PROVIDER_GPS)) {
            if (tipGpsOpenDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.start_navi_msg);
                builder.setTitle(R.string.caution);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the location settings screen, falls back to the general
                            // settings screen when no activity handles it, and shows a toast on
                            // any other error.
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 4098);
                        } catch (ActivityNotFoundException e) {
                            // 没有定位设置页时打开系统设置
                            Intent intent = new Intent("android.settings.SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 4098);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast("打开设置失败");
                        }
                    }
                }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining to turn on GPS ends navigation.
                        finishActivity();
                    }
                });
                tipGpsOpenDialog = builder.create();
            }
            // Showing a dialog on a finishing activity is skipped.
            if (!getActivity().isFinishing()) {
                tipGpsOpenDialog.show();
            }
        }
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDlg() {
        // Any existing dialog is closed first, so at most one is open; cancelling it with back
        // opens the exit prompt.
        destroyProgressDialog();
        progressDlg = new LoadingDialog(getActivity(), dialogMsg);
        progressDlg.setCancelable(true);
        progressDlg.setOnCancelListener(listener);
        progressDlg.show();
    }

    /**
     * 让进度条对话框消失
     */
    public void destroyProgressDialog() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    /**
     * Cancelling the progress dialog opens the same exit prompt as the back key.
     */
    private final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            dialogMsg = getResources().getString(R.string.exit_navi_msg);
            showIshowTipDlg(R.string.exit_navi_msg,R.string.Cancel, R.string.Ok);
        }
    };

    //弹出选择
    private synchronized void showIshowTipDlg(final int msgId, int negativeBtnStr, int positiveBtnStr) {
        // newInstance takes the positive label before the negative one, the reverse of this
        // method's parameters. For navi_fail_try, positive retries and negative clears the
        // settings and leaves; for exit_navi_msg, positive leaves and negative only closes the
        // dialog.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.prompt_msg,msgId,positiveBtnStr,negativeBtnStr);
        alertDialogFragment.setClickListener(new AlertDialogFragment.OnDialogButtonListener() {
            @Override
            public void onPositiveClick() {
                if (msgId == R.string.navi_fail_try) {
                    startCalculateWay();
                } else {
                    finishActivity();
                }
            }
            @Override
            public void onNegativeClick() {
                if (msgId != R.string.exit_navi_msg) {
                    settingManager.clearAll();
                    finishActivity();
                }
            }
        });
        alertDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * 返回按键处理
     */
    public void onBackKeyDown() {
        dialogMsg = getResources().getString(R.string.exit_navi_msg);
        showIshowTipDlg(R.string.exit_navi_msg,R.string.Cancel, R.string.Ok);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the tip is shown again with a new timer, the settings dialog is redrawn
        // and the scale is placed for the new orientation.
        if (isShowNaviPolyTip) {
            showTopScheme();
        }
        settingManager.refresh();
        updateScalePosition(newConfig.orientation);
    }

    public void setCameraDegree(float degree) {
        // The tilt is truncated to an int, and the shared options object is applied again.
        qualelinNaviViewOptions.setTilt((int) degree);
        qualelinNaviView.setViewOptions(qualelinNaviViewOptions);
    }

    /**
     * 设置地图皮肤
     *
     * @param isNightView 是否为夜景模式
     */
    public void setNaviMapSkin(boolean isNightView) {

        qualelinNaviViewOptions.setNaviNight(isNightView);
        qualelinNaviView.setViewOptions(qualelinNaviViewOptions);
    }

    public void setCrossing() {
        // Crossing enlargements are off unless CrossStatus has been stored as true.
        Boolean IsMapCrossingView = new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(
                        MapSharePreference.SharePreferenceKeyEnum.CrossStatus,
                        false);
        qualelinNaviViewOptions.setCrossDisplayShow(IsMapCrossingView);
        qualelinNaviView.setViewOptions(qualelinNaviViewOptions);
    }

    /**
     * 设置导航地图模式，跟随模式还是正北模式
     *
     * @param isCarMapMode true：正北模式，false：车头朝上模式
     */
    private void setNorthMode(boolean isCarMapMode) {
        int mapMode = isCarMapMode ? QualelinNaviView.NORTH_UP_MODE
                : QualelinNaviView.CAR_UP_MODE;
        qualelinNaviView.setNaviMode(mapMode);
    }

    /**
     * With a fix, the point is converted to pixels at level 20 and back to latitude and longitude,
     * and night mode is used when SunTimeUtil reports no daylight. Without a fix, the start POI's
     * point is used; if it has none, the stored X and Y are used, with fallback constants when
     * they are missing or zero.
     */
    private void autoMapMode() {
        GeoPoint locationLatLng = null;
        if (location != null) {
            locationLatLng = getLatestLocation();
            if (locationLatLng != null) {
                PointD lat = Projection.PixelsToLatLong(locationLatLng.x,locationLatLng.y,20);
                if (!SunTimeUtil.isDaytime(true, lat.x,lat.y, location)) {
                    setNaviMapSkin(true);
                } else {
                    setNaviMapSkin(false);
                }
                return;

            }
        }
        //很多设备虚拟导航的时候gps不能定位
        POI ishowStartPoi = (POI) this.nodeFragmentBundle.getSerializable("StartPOI");
        // Emulated guidance often has no fix, so the planned start point stands in for the car's
        // position.
        locationLatLng = ishowStartPoi.getPoint();
        if (locationLatLng==null){
            locationLatLng = new GeoPoint();
            MapSharePreference preferences = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
            locationLatLng.x=preferences.getIntValue(MapSharePreference.SharePreferenceKeyEnum.X, 221010326);
            if (locationLatLng.x==0)
                locationLatLng.x=221010326;
            locationLatLng.y= preferences.getIntValue(MapSharePreference.SharePreferenceKeyEnum.Y, 101713397);
            if (locationLatLng.y==0)
                locationLatLng.y=101713397;
        }
        PointD lat=Projection.PixelsToLatLong(locationLatLng.x,locationLatLng.y,20);
        if (!SunTimeUtil.isDaytime(false, lat.x, lat.y, null)) {
            setNaviMapSkin(true);
        } else {
            setNaviMapSkin(false);
        }

    }


    /**
     * 接收本地定位的回调
     *
     * @param location 定位
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each fix is stored and forwarded to the engine, which uses it for guidance.
        this.location = location;
        qualelinNavi.setGPSInfo(1,location);
    }
    public GeoPoint getLatestLocation() {
        GeoPoint geoPoint = null;
        if (location == null)
            return geoPoint;
        // Fixes from the "gps" provider get offsetCoordinat applied after conversion; fixes from
        // other providers are used as converted.
        if (location.getProvider().equals("gps")) {
            GeoPoint lat = Projection.LatLongToPixels(location.getLatitude(),location.getLongitude(),20);
            geoPoint = Projection.offsetCoordinat(lat.x, lat.y);
        }else{
            GeoPoint lat = Projection.LatLongToPixels(location.getLatitude(),location.getLongitude(),20);
            geoPoint =new GeoPoint(lat.x,lat.y);
        }
        return geoPoint;
    }
    /**************NaviFragment事件处理**********/
    /*******************************是否重新算路********************************/
    public void reLoadRoad(int mode) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg2=mode;
        message.obj=true;
        message.sendToTarget();
    }

    @Override
    public void dilogClose() {
        int naviMethod = CategoryHelper.toDriveStrategy(RouteHelper.loadCarMethod());
        if (planMode != naviMethod) {
            currentNavi =naviMethod;
            if (naviMethod==1){
                currentNavi=Integer.parseInt("7");
            }
            // A pending calculation is dropped, so only the newest mode is calculated.
            handler.removeMessages(1);
            planMode = naviMethod;
            reLoadRoad(planMode);
        }
        settingManager.pop2();
    }

    @Override
    public void onClickByIndex(int index,boolean isReReoad) {
        setPreserve();
    }


    private void doRegisterSystemKeyCode() {
        lock.lock();
        try {
            // The flag keeps the receiver registered only once, so a single unregister balances
            // it.
            if (!isBindBroadcast) {
                isExtralInterreput = true;
                //注册广播
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                filter.addAction(Intent.ACTION_MAIN);
                filter.addAction(Intent.ACTION_USER_BACKGROUND);
                getActivity().registerReceiver(systemOnKeyCodeBr, filter);//注册广播
                isBindBroadcast = true;
            }
        } finally {
            lock.unlock();
        }
    }

    public void doUnRegisterKeyCodePower() {
        lock.lock();
        try {
            // Unregisters only if the receiver was registered; the flag is cleared either way.
            if (isBindBroadcast) {
                getActivity().unregisterReceiver(systemOnKeyCodeBr);
                isExtralInterreput = false;
            }
            isBindBroadcast = false;
        } finally {
            lock.unlock();
        }
    }
    @Override
    public void onNodeStop() {
        super.onNodeStop();
    }

    /*****************************跳转Fragment*******************************/
    public void jumpToEndFragment(boolean isSimulation) {
        // Arrival and emulator end can both fire; the flag lets only one of them post a result:
        // posting clears it, and the end callback it swallows sets it back to true.
        if (isNaviEnd) {
            // 跳转到结束界面
            if (isSimulation){
                // Arrival and emulator end speak different closing lines before the result is
                // built.
                mTtsManager.speak("模拟导航结束");  //模拟导航
            }else{
                mTtsManager.speak("到达目的地,本次导航结束");
            }
            isExtralInterreput =false;
            if (dataResult==null){
                dataResult=new RoutePlanData();
            }
            //起点poi
            dataResult.setOriginPoi(fromPOI);
            //终点poi
            dataResult.setDestinationPoi(endPOI);
            //途经点集合
            dataResult.setCandidatePois(midList);
            //路线模式
            dataResult.setRouteType(planMode);
            //起点
            GeoPoint startPoint=fromPOI.getPoint();
            dataResult.setStartPoint(startPoint);
            dataResult.setRouteMode(1);
            // Without any guidance update the end POI's point is used; otherwise the last guidance
            // coordinate is used, and a missing coordinate leaves the end point null.
            if (naviInfo==null){
                dataResult.setEndPoint(endPOI.getPoint());
            }else {
                //终点point
                NaviLatLng naviLatLng = naviInfo.getCoord();
                GeoPoint endPoint = null;
                if (naviLatLng!=null)
                    endPoint= new GeoPoint(naviLatLng.getLongitude(), naviLatLng.getLatitude());
                dataResult.setEndPoint(endPoint);
            }
            // The fragment is asked to finish before the result is posted, and the flag then
            // blocks a second post.
            finishActivity();
            EventBus.getDefault().post(dataResult);
            isNaviEnd=false;
        } else {
            // A swallowed end leaves the next one free to open the end page.
            isNaviEnd=true;
        }
    }


    public void finishActivity() {
        // Clearing the flag stops the pause caused by leaving from speaking; the settings manager
        // is released before the fragment finishes.
        isSpeakGoOn=false;
        settingManager.release();
        finishFragment();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        isExtralInterreput = false;
        //按返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the exit prompt only when no progress dialog and no alert dialog is
            // showing; otherwise the default handling runs.
            if ((progressDlg == null || !progressDlg.isShowing())
                    && (AlertDialogFragment.getInstance() == null || !AlertDialogFragment
                    .getInstance().isVisible())) {
                onBackKeyDown();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showCross(QualelinNaviCross qualelinNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] qualelinLaneInfo, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam(int type) {
    }
    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] qualelinServiceFacilityInfos) {
    }

    @Override
    public boolean onReRouteForTraffic() {
        return false;
    }
    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] qualelinNaviTrafficFacilityInfos) {
    }
    @Override
    public void onArrivedWayPoint(int i) {
    }
    @Override
    public void onGetLinkDetailInfo(String[] strings, int time) {
    }
    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo naviDirectionInfo) {
    }

    /**
     * @return 是否处于TTS播报状态
     */
    @Override
    public boolean isSpeaking() {
        // Always reports that no TTS speech is in progress.
        return false;
    }

    @Override
    public void onInitNaviFailure() {

    }
}
