/*
 * Hosts a panorama made of a GL surface with an overlay layer above it, and is the public entry
 * point for loading panoramas, turning the camera, managing markers, the gyroscope and
 * screenshots. init gives one ModuleRegistry to the surface, the station fetcher and the marker
 * manager. It also makes both this view and the surface observe the fetcher, and starts a
 * background authorization check. The loading, camera, marker, overlay and gyroscope-opening calls
 * return early unless onInitPLSufaceEnd has set initStatus and the check has not cleared isAuth.
 * Marker changes are queued on mMarkHander, while camera changes are posted to the surface.
 */
package com.qualelin.streetview.truevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.nordafen.streetview.opengl.listener.OnPLSurfaceInitListener;
import com.nordafen.streetview.opengl.control.ModuleRegistry;
import com.nordafen.streetview.opengl.control.RenderLock;
import com.nordafen.streetview.opengl.control.SensorRegistry;
import com.qualelin.streetview.station.Marker2;
import com.qualelin.streetview.station.ImageMarker;
import com.qualelin.streetview.auth.Authorizer;
import com.qualelin.streetview.net.ClientConfig;
import com.qualelin.streetview.cache.ImageCache;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.station.StationQueryFetcher;
import com.qualelin.streetview.util.AppLogger;
import com.qualelin.streetview.moudle.SensorHolder;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.storage.ErrorLogger;
import com.qualelin.streetview.listener.ScreenshotListener;
import com.qualelin.streetview.listener.StationInfoListener;
import com.qualelin.streetview.listener.StreetViewArgTransforListener;
import com.qualelin.streetview.listener.StreetViewFirstLoadListener;
import com.qualelin.streetview.listener.WalkToAnotherStationListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements OnPLSurfaceInitListener so the surface can report the end of its setup, and Observer
 * so it can be added to the fetcher; its update method does nothing.
 */
public class StreetView extends FrameLayout implements OnPLSurfaceInitListener, Observer {
    private String TAG = "StreetView";
    /**
     * 实景View
     */
    private GLStreeSufaceView glStreeSufaceView;
    /**
     * 实景图片中间的View
     */
    private StreetviewTruevision mStreetViewTrueVision;
    /**
     * 实景加载器
     */
    private StationQueryFetcher mFetchStationManager;

    /**
     * View的上下文
     */
    private Context mContext;

    /**
     * 添加marker 到图上面 通过此容器 add,remove
     */
    private FrameLayout mMarkerAbsoluteLayout;

    /**
     * MarkerAbsoluteLayout 的管理器
     */
    private MarkOverlayManager markHelper = null;

    /**
     * Told once the surface reports its setup finished; it must already be set by then, or that
     * moment is missed.
     */
    private StreetViewFirstLoadListener streetViewFirstLoadListener = null;
    /**
     * Receives the bitmap delivered to mScreenshotHandler; if it is null when the capture arrives,
     * the bitmap is dropped.
     */
    private ScreenshotListener mScreenshotListener = null;

    /**
     * 陀螺仪传感器
     */
    private SensorManager sensorManager = null;

    /**
     * Gyroscope listener created anew by each openGyroscope call and also handed to sensorRegistry
     * inside a SensorHolder.
     */
    private SensorEventListener mSEListener = null;

    private Sensor mGyroscopeSensor = null;

    /**
     * One registry instance given to the surface, the station fetcher and the marker manager
     * alike.
     */
    private ModuleRegistry markManager = null;

    /**
     * GLSurfaceView初始化完毕
     */
    private boolean initStatus = false;

    /**
     * 鉴权状态
     */
    private boolean isAuth = true;

    /**
     * Sensor event timestamps are in nanoseconds; multiplying by this gives seconds, e.g. a gap of
     * 20,000,000 ns becomes 0.02 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * Time of the previous gyroscope event; 0 means there was none, so the next event only records
     * its own time.
     */
    private long timestamp;

    /**
     * Scratch array reused for every gyroscope event; index 2 is computed but not passed on.
     */
    private float[] angle = new float[3];

    /**
     * Wraps the overlay and this view, is given to both the surface and the fetcher, and receives
     * message 0 before each panorama load.
     */
    private ProgressHandler streeHandler = null;

    private long vId = -1;

    private SensorRegistry sensorRegistry = null;

    /**
     * Built in init around the same fetcher and handed out by getStreetQueryProtocol.
     */
    private StreetQueryProtocol streetQueryProtocol;

    /**
     * Both constructors run init before reading getId, so the whole view tree exists by the time
     * construction returns.
     */
    public StreetView(Context context) {
        super(context);
        mContext = context;
        init();
        vId = getId();
    }

    public StreetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        vId = getId();
    }

    /**
     * Looks the markers container up by its key in the overlay; it must run after the overlay is
     * built and before MarkOverlayManager receives the container.
     */
    private void findView() {
        mMarkerAbsoluteLayout = (FrameLayout) mStreetViewTrueVision.findViewByName("rl_markers");
    }

    /**
     * 初始化所有View
     */
    private void init() {

        // Made first because the surface, the fetcher and the marker manager all take this same
        // instance.
        markManager = new ModuleRegistry();

        /**
         * 图片内存缓存器 初始化
         */
        ImageCache.getInstance().init(mContext);

        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The overlay must exist before streeHandler, which wraps it, and before findView reads
        // its markers container.
        mStreetViewTrueVision = new StreetviewTruevision(mContext); //添加上面的canvas

        streeHandler = new ProgressHandler(mStreetViewTrueVision, this);

        // 地图view的布局参数
        FrameLayout.LayoutParams surfaceViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 地图view
        glStreeSufaceView = new GLStreeSufaceView(mContext, streeHandler, markManager);

        /**
         * 设置地图的初始化接口
         */
        glStreeSufaceView.setGlStreetInitListener(this);
        //设置地图渲染
        glStreeSufaceView.initRenderer();

        // The surface is added before the overlay, so the overlay is drawn on top of it.
        addView(glStreeSufaceView, surfaceViewParams);
        addView(mStreetViewTrueVision, viewParams);

        /**
         * 远程资源管理器
         */
        RemoteResourceManager mRemoteResourceManager = new RemoteResourceManager(mContext);

        /**
         * 实景初始化配置task绑定
         */
        mFetchStationManager = new StationQueryFetcher(mRemoteResourceManager, mContext, streeHandler,
                glStreeSufaceView.getHandler(), markManager);

        mFetchStationManager.addObserver(this);//对于初始化的监听
        glStreeSufaceView.setRemoteResourceManager(mRemoteResourceManager);
        /**
         * 远程 数据解析执行器 绑定
         */
        glStreeSufaceView.setFetchByLonlatTask(mFetchStationManager);
        // The surface observes the same fetcher, so the fetcher's notifications reach it as well
        // as this view.
        mFetchStationManager.addObserver(glStreeSufaceView);

        findView();


        //marker 管理方式
        markHelper = new MarkOverlayManager(mContext, glStreeSufaceView, mMarkerAbsoluteLayout, markManager);
        //marker 管理方式
        glStreeSufaceView.setMarkHelper(markHelper);
        // Shared instance that holds the gyroscope listener and marker registrations which finish,
        // removeAllMarker and closeGyroscope clear.
        sensorRegistry = SensorRegistry.getInstance();

        streetQueryProtocol = new StreetQueryProtocol(mFetchStationManager);

        /**
         * 后台鉴权,失败时所有接口不可用
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If building the config throws, config stays null and Authorizer.check is still
                // called with it.
                ClientConfig config = null;

                try {
                    config = new ClientConfig.Builder("streetview", "1.1.02", "123", "").setPackages(new String[]{"com.qualelin.streetview"}).build();
                    ErrorLogger.log(mContext, config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Authorizer.check(mContext, config);

                // isAuth starts true, so calls made before this check ends are allowed; a nonzero
                // status clears it and every guarded call returns early from then on.
                if (Authorizer.status != 0) {
                    isAuth = false;
                    mMarkHander.sendEmptyMessage(5);
                }
            }
        }).start();
        // Gyroscope mode starts off; openGyroscope sets it true and closeGyroscope false again.
        RenderLock.getInstance().active = false;
    }

    public void onInitPLSufaceBegin() {

    }

    /**
     * 监听器,地图layer 创建好后,将会调用执行
     */
    @Override
    public void onInitPLSufaceEnd() {

        // Unlocks the guarded public calls, then tells the first-load listener if one is set.
        initStatus = true;
        if (null != streetViewFirstLoadListener) {
            streetViewFirstLoadListener.firstLoad();
        }
    }

    public void onInitError(String errorMessage) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * 完成地图所有销毁操作
     */
    public void finish() {
        // Before setup ends, or after authorization fails, nothing is released.
        if (initStatus == false || isAuth == false) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        // Stops the gyroscope listener held in sensorRegistry before the surface it posts
        // rotations to is released.
        sensorRegistry.unregisterAll();
        if (mStreetViewTrueVision != null) {
            mStreetViewTrueVision.recycleBitmap();
        }
        glStreeSufaceView.release();
        sensorRegistry.clearStations();
        // Station and panorama answers still on their way reach no listener of the page that is gone.
        mFetchStationManager.setWalkListener(null);
        mFetchStationManager.setStationListener(null);
    }

    /**
     * marker 操作与提示消息
     */
    private Handler mMarkHander = new Handler() {
        // Built as a field initializer, so it exists before init starts the auth thread, and it is
        // bound to the looper of the thread that constructs the view. what 1 adds msg.obj with
        // arg1 as type, 2 removes by the hash in arg1, 3 clears all markers, 4 shows the
        // no-gyroscope toast.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Marker2 mark = (Marker2) msg.obj;
                    int type = msg.arg1;

                    markHelper.addMark(mark, type);
                    break;
                case 2:
                    int hashCode = msg.arg1;
                    markHelper.removeMark(hashCode);
                    break;
                case 3:
                    markHelper.clearAll();
                    break;
                case 4:
                    Toast.makeText(mContext, "您的设备不支持陀螺仪", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加一个marker
     */
    public void addMarker(Marker2 marker) {
        // Guard shared by the public calls: setup finished and authorization not failed, otherwise
        // the call is only logged.
        if (!initStatus || !isAuth) {

            AppLogger.log(TAG + "初始化失败");
            return;
        }
        if (marker == null) {
            AppLogger.log("when you add an panoramaMarker, it can not be null");
            return;
        }

        // The marker manager does its work later on mMarkHander, while sensorRegistry records the
        // marker at once against the surface's engine id.
        Message msg = mMarkHander.obtainMessage();

        msg.what = 1;

        // Type 0 is a plain marker; addPanoramaMarker sends 1 for an image marker.
        msg.arg1 = 0;

        msg.obj = marker;

        msg.sendToTarget();
        sensorRegistry.registerStation(glStreeSufaceView.getEngineId(), marker);
    }

    /**
     * 生成一个ImageMarker
     */
    public void addPanoramaMarker(ImageMarker imageMarker) {
        if (!initStatus || !isAuth) {

            AppLogger.log(TAG + "初始化失败");
            return;
        }
        if (imageMarker == null) {
            AppLogger.log("when you add an panoramaMarker, it can not be null");
            return;
        }

        Message msg = mMarkHander.obtainMessage();

        msg.what = 1;

        msg.arg1 = 1;

        msg.obj = imageMarker;

        msg.sendToTarget();
        sensorRegistry.registerStation(glStreeSufaceView.getEngineId(), imageMarker);
    }

    /**
     * 移除一个marker
     */
    public void removeMarker(Marker2 marker) {
        if (!initStatus || !isAuth) {
            AppLogger.log("初始化失败");
            return;
        }

        if (marker == null) {
            return;
        }
        Message msg = mMarkHander.obtainMessage();

        msg.what = 2;

        // Only the marker's hashCode travels in the message, not the marker itself.
        msg.arg1 = marker.hashCode();

        msg.sendToTarget();

        sensorRegistry.unregister(marker);

    }

    /**
     * 清空marker
     */
    public void removeAllMarker() {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }
        // The views are cleared later through the handler, the registry's station list at once.
        Message msg = mMarkHander.obtainMessage();
        msg.what = 3;
        msg.sendToTarget();
        sensorRegistry.clearStations();
    }

    public void setStationInfoListener(StationInfoListener listener) {
        if (null != mFetchStationManager) {
            mFetchStationManager.setStationListener(listener);
        }
    }

    public void setStreetViewArgTransforListener(StreetViewArgTransforListener streetViewArgTransforListener) {
        if (null != glStreeSufaceView) {
            glStreeSufaceView.setStreetViewArgTransforListener(streetViewArgTransforListener);
        }
    }

    public void setWalkToAnotherStationListener(WalkToAnotherStationListener walkToAnotherStationListener) {
        if (null != mFetchStationManager) {
            mFetchStationManager.setWalkListener(walkToAnotherStationListener);
        }
    }

    public void setScreenshotListener(ScreenshotListener mScreenshotListener) {
        this.mScreenshotListener = mScreenshotListener;
    }

    /**
     * 根据地理位置加载实景
     *
     * @param lon 经度
     * @param lat 纬度
     */
    public void loadStreetViewByPosition(double lon, double lat) {
        if (!initStatus || !isAuth) {
            AppLogger.log("初始化失败,loadStreetViewByPosition," + initStatus);
            return;
        }
        if (null != streeHandler) {
            // Message 0 goes to streeHandler before the fetch starts, the same as in
            // loadStreetViewByStationId.
            streeHandler.sendEmptyMessage(0);
        }
        if (null != mFetchStationManager) {

            mFetchStationManager.fetchPanoramaByPoint(true, true,
                    lon, lat);
        }
    }

    /**
     * 加载街景
     *
     * @param stationId
     */
    public void loadStreetViewByStationId(String stationId) {
        if (!initStatus || !isAuth) {
            AppLogger.log("初始化失败,loadStreetViewByPosition," + initStatus);
            return;
        }
        if (null != streeHandler) {
            streeHandler.sendEmptyMessage(0);
        }
        AppLogger.log("进来请求全景," + "loadStreetViewByPosition," + initStatus + "," + isAuth);
        if (null != mFetchStationManager) {
            mFetchStationManager.fetchPanoramaByStationId(true, true,
                    stationId);
        }
    }

    /**
     * 设置PanoramaPitch的_PanoramaPitch值
     *
     * @param angle //　俯仰角 取值范围： -90 到　90
     */
    public void setPanoramaPitch(float angle) {

        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        // The range -90 to 90 is inclusive; values outside it are dropped silently, not clamped,
        // so 95 leaves the pitch unchanged.
        if (angle < -90) {
            return;
        }
        if (angle > 90) {
            return;
        }
        glStreeSufaceView.postPitch(angle);

    }


    /**
     * 设置 AimToLocation 中 panoramayaw,panoramapitch 的值,(面向当前点)
     *
     * @param lon
     * @param lat
     */
    public void aimToLocation(double lon, double lat) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        StationInfoEx stationInfoEx = glStreeSufaceView.getCurrentStation();
        if (stationInfoEx == null) {
            AppLogger.log("aimToLocation stationInfoEx is null");
            return;
        }

        // A target within 0.00001 degrees of the current station in both lon and lat counts as the
        // current position; e.g. a lon offset of 0.000004 with lat equal is refused.
        if ((Math.abs(lon - stationInfoEx.getLon()) < 0.00001)
                && (Math.abs(lat - stationInfoEx.getLat()) < 0.00001)) {
            AppLogger.log("无法转动，您处于当前位置");
            return;
        }
        glStreeSufaceView.rotateToLonLat(lon, lat);
    }


    /**
     * 设置PanoramaYaw的_PanoramaYaw值
     *
     * @param yaw // 偏航角 取值范围：0-360
     */
    public void setPanoramaYaw(float yaw) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }


        // 0 and 360 both pass; -1 or 361 is ignored without clamping.
        if (yaw < 0) {
            return;
        }
        if (yaw > 360) {
            return;
        }
        glStreeSufaceView.postYaw(yaw);
    }

    /**
     * 设置地图放大比例值
     *
     * @param ratio //地图放大比例值 (取值范围为 1～4)
     */
    public void setPanramaZoom(int ratio) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        // Only ratios 1, 2, 3 and 4 reach the surface; anything else leaves the zoom unchanged.
        if (ratio < 1) {
            return;
        }
        if (ratio > 4) {
            return;
        }
        glStreeSufaceView.setZoom(ratio);
    }

    /**
     * 获取地图放大比例值
     */
    public int getPanoramaZoom() {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            // -1 marks the not-ready case, since zooms set through setPanramaZoom are 1 to 4.
            return -1;
        }

        // The cast truncates, so a zoom of 2.7 reads back as 2.
        return (int) glStreeSufaceView.getZoom();
    }

    /**
     * 生成view的截图
     */
    public void getScreenshot() {
        if (!initStatus || !isAuth) {

            AppLogger.log(TAG + "初始化失败");
            return;
        }
        // No capture without a current station; the bitmap later arrives on mScreenshotHandler,
        // not as a return value.
        if (glStreeSufaceView.getCurrentStation() == null) {
            AppLogger.log("getScreenshot stationInfoEx is null");
            return;
        }
        glStreeSufaceView.refreshOverlays();
        glStreeSufaceView.refreshOverlays();
        glStreeSufaceView.captureScreen(mScreenshotHandler);
    }

    /**
     * 替换加载进度条
     */
    public void setProgressBar(ProgressBar mProgressBar) {
        // Passes the bar to the overlay, which accepts it only if it has no parent yet.
        if (mStreetViewTrueVision == null) {
            return;
        }
        mStreetViewTrueVision.setMProgressBar(mProgressBar);
    }

    /**
     * 设置路名标注是否可以显示
     *
     * @param isEnable true 可以显示 false 不显示
     */
    public void setRoadLabelOverlayShow(boolean isEnable) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        glStreeSufaceView.setRoadLabelOverlayShow(isEnable);
    }

    /**
     * 设置箭头是否可以显示
     *
     * @param isEnable true 可以显示 false 不显示
     */
    public void setRoadArrowOverlayShow(boolean isEnable) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }
        glStreeSufaceView.setRoadArrowOverlayShow(isEnable);
    }


    /**
     * 往前
     */
    public void goAhead() {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }
        StationInfoEx stationInfoEx = glStreeSufaceView.getCurrentStation();
        if (stationInfoEx == null) {
            AppLogger.log("goAhead stationInfoEx is null");
            return;
        }

        // A null or empty next id means there is no panorama ahead.
        String stateidf = stationInfoEx.getStationIdNext();

        if (stateidf == null || stateidf.equals("")) {
            AppLogger.log("当前方没有全景");
            return;
        }
        // The camera is turned to the station's yaw first, then message 1015 with arg1 2 follows
        // 300 ms later on the surface's handler; without that handler nothing happens.
        Handler handler = glStreeSufaceView.getHandler();
        if (handler != null) {
            glStreeSufaceView.postYaw((float) stationInfoEx.getYaw());
            Message message = handler.obtainMessage();
            message.what = 1015;
            message.arg1 = 2;
            handler.sendMessageDelayed(message, 300);
        }

    }

    /**
     * 往后
     */
    public void goBack() {
        if (!initStatus || !isAuth) {

            AppLogger.log(TAG + "初始化失败");
            return;
        }


        StationInfoEx stationInfoEx = glStreeSufaceView.getCurrentStation();
        if (stationInfoEx == null) {
            AppLogger.log("goAhead stationInfoEx is null");
            return;
        }

        String backStateIdf = stationInfoEx.getStationIdPre();
        if (backStateIdf == null || backStateIdf.equals("")) {
            AppLogger.log("当后方没有全景");
            return;
        }

        Handler handler = glStreeSufaceView.getHandler();
        if (handler != null) {
            // postYaw is called directly, without setPanoramaYaw's 0..360 check, so a heading of
            // 300 posts 480. The move message here uses arg1 1.
            glStreeSufaceView.postYaw((float) (stationInfoEx.getYaw() + 180));
            Message message = handler.obtainMessage();
            message.what = 1015;
            message.arg1 = 1;
            handler.sendMessageDelayed(message, 300);
        }
    }

    //开启陀螺仪
    public void openGyroscope() {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }
        // The flag is set before the sensor lookup, so it stays true even on a device with no
        // gyroscope.
        RenderLock.getInstance().active = true;
        // Clears whatever sensorRegistry holds from an earlier call before a new listener is made.
        sensorRegistry.unregisterAll();
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mGyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope a toast is shown through mMarkHander and no listener is registered.
        if (null == mGyroscopeSensor) {
            // 当前设备不支持陀螺仪
            Message msg = mMarkHander.obtainMessage();
            msg.what = 4;
            msg.sendToTarget();
            return;
        }

        this.mSEListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // The first event after registration only stores its time, because timestamp was
                // reset to 0.
                if (timestamp != 0) {
                    // E.g. events 20 ms apart give dT 0.02; x rate 1 rad/s gives angle[0] = 1 ×
                    // 0.02 × 30 = 0.6, y rate 0.5 gives angle[1] = 0.5 × 0.02 × 40 = 0.4, and
                    // postRotate receives -0.4 and 0.6.
                    final float dT = (event.timestamp - timestamp) * NS2S;
                    angle[0] = event.values[0] * dT * 30;
                    angle[1] = event.values[1] * dT * 40;
                    angle[2] = event.values[2] * dT * 40;

                    // Rotation is posted only when both the x and y changes are nonzero, so an
                    // exact zero on either axis moves nothing.
                    if ((angle[0] != 0) && (angle[1] != 0)) {
                        glStreeSufaceView.postRotate(-angle[1], angle[0]);
                    }

                }

                timestamp = event.timestamp;
            }
        };
        // Reset so the first event of this session is not measured against the last event of an
        // earlier one.
        timestamp = 0;
        this.sensorManager.registerListener(mSEListener, this.mGyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        // The holder bundles manager, listener and sensor for sensorRegistry; closeGyroscope and
        // finish stop the gyroscope only through sensorRegistry.unregisterAll, never by calling
        // sensorManager directly.
        SensorHolder sensorHolder = new SensorHolder();
        sensorHolder.setSensorManager(sensorManager);
        sensorHolder.setListener(mSEListener);
        sensorHolder.setSensor(mGyroscopeSensor);
        sensorRegistry.registerListener(sensorManager, sensorHolder);
    }

    //关闭陀螺仪
    public void closeGyroscope() {
        // Not guarded, so it runs even before setup ends or after a failed check.
        RenderLock.getInstance().active = false;
        sensorRegistry.unregisterAll();
    }

    public void setStreetViewVisibility(int visibility) {
        if (!initStatus || !isAuth) {
            AppLogger.log(TAG + "初始化失败");
            return;
        }

        if (this.glStreeSufaceView == null) {
            Toast.makeText(mContext, "实景加载失败", Toast.LENGTH_SHORT).show();
        } else {
            // Applies the same visibility to the surface and to this container.
            glStreeSufaceView.setVisibility(visibility);
            setVisibility(visibility);
        }
    }

    //　获取当前版本号
    public String getVersion() {
        return "V2.3.2";
    }

    /**
     * 去实景接口
     */
    public StreetQueryProtocol getStreetQueryProtocol() {
        return streetQueryProtocol;
    }

    public void setStreetViewFirstLoadListener(StreetViewFirstLoadListener streetViewFirstLoadListener) {
        this.streetViewFirstLoadListener = streetViewFirstLoadListener;
    }

    /**
     * 　解析屏幕截图
     */
    private Handler mScreenshotHandler = new Handler() {
        // Receives the capture requested by getScreenshot, with the bitmap in msg.obj.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap screenBM = (Bitmap) msg.obj;//获取图片
            if (null != mScreenshotListener) {
                mScreenshotListener.screenshot(screenBM);
            }
        }
    };

}
