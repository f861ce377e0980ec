/*
 * A GLSurfaceView that hosts a native panorama renderer and routes engine work through one
 * Handler, whose callback applies numbered messages to the GLStreetViewController. Downloaded
 * panorama tiles arrive through an inner Observer of the RemoteResourceManager. They are decoded
 * and posted as texture and arrow messages. Touching an arrow resolves to a neighbouring station,
 * which is fetched and turned towards. Angles and coordinates travel in Message int fields as
 * fixed-point values scaled by 100, 100000 or 1000000. The expected order is: construct, set the
 * init listener, call initRenderer, set the resource manager and fetch task, and post message 100
 * before touches are handled; release then makes later messages no-ops.
 */
package com.nordafen.streetview.opengl.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nordafen.streetview.opengl.overlay.OverlayManager;
import com.nordafen.streetview.opengl.control.ConfigHolder;
import com.nordafen.streetview.opengl.control.ModuleRegistry;
import com.nordafen.streetview.opengl.control.RenderLock;
import com.nordafen.streetview.opengl.control.TouchController;
import com.nordafen.streetview.opengl.control.ViewConfig;
import com.nordafen.streetview.opengl.listener.GLStreetVieCallBack;
import com.nordafen.streetview.opengl.listener.GestureScrollListener;
import com.nordafen.streetview.opengl.listener.GestureTapListener;
import com.nordafen.streetview.opengl.listener.OnPLSurfaceInitListener;
import com.nordafen.streetview.opengl.module.ArrowOverlay;
import com.nordafen.streetview.opengl.module.IShowAnnotationData;
import com.nordafen.streetview.opengl.module.MarkViewModule;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.station.StationQueryFetcher;
import com.qualelin.streetview.util.AppLogger;
import com.qualelin.streetview.util.CommonUtil;
import com.qualelin.streetview.listener.StreetViewArgTransforListener;
import com.qualelin.streetview.moudle.PanoramaTile;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetPoint;
import com.qualelin.streetview.truevision.MarkOverlayManager;
import com.qualelin.streetview.truevision.ProgressHandler;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that calls init() in its constructor.
 * Engine calls are posted through its handler.
 */
public class GLStreeSufaceView extends GLSurfaceView implements Observer {
    /**
     * Callback handed unchanged to the controller's addPanoOverlay; its single method takes a
     * long.
     */
    public interface GestureHandler {
        void onIdAvailable(long newOne);
    }

    /**
     * Receives tiles from the RemoteResourceManager registered in setRemoteResourceManager and
     * turns each into handler messages, so GL work happens on the handler's thread rather than the
     * notifying one.
     */
    class RemoteResourceObserver implements Observer {

        private RemoteResourceObserver() {
        }

        /**
         * Only non-null PanoramaTile payloads that are not cancelled and carry bytes are used;
         * everything else returns silently.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                return;
            }
            if (!(data instanceof PanoramaTile)) {
                return;
            }
            // Holds the RenderLock singleton while decoding and posting; a view built with the
            // two-argument constructor never assigns lock.
            synchronized (GLStreeSufaceView.this.lock) {
                PanoramaTile panoramaData = (PanoramaTile) data;
                if (!panoramaData.isCanceled()) {
                    byte[] imgBytes = panoramaData.getData();
                    if (imgBytes != null) {
                        boolean textureLoaded = false;
                        Bitmap bitmap2 = null;
                        try {
                            // BitmapFactory.decodeByteArray returns null when the bytes cannot be
                            // decoded, so bitmap2 may still be null after this call.
                            bitmap2 = BitmapFactory.decodeByteArray(imgBytes,
                                    0, imgBytes.length);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Toast.makeText(GLStreeSufaceView.this.context,
                                    "您手机的内存空间不足", Toast.LENGTH_LONG).show();
                            // On OutOfMemoryError the user sees a low-memory toast and the tile is
                            // dropped; no texture or arrow messages are sent for it.
                            System.gc();
                            return;
                        }
                        // After release() the decoded bitmap is recycled here instead of being
                        // handed to the engine.
                        if (GLStreeSufaceView.this.destroyed) {
                            if (bitmap2 != null && !bitmap2.isRecycled()) {
                                bitmap2.recycle();
                            }
                        } else {
                            Message textureMessage;
                            // initial load
                            if (panoramaData.getRow() == -1
                                    || panoramaData.getColumn() == -1) {
                                // post pano texture
                                textureMessage = handler.obtainMessage();
                                textureMessage.what = 1005;
                                textureMessage.obj = bitmap2;
                                textureMessage.sendToTarget();
                                // After posting the full panorama texture (row or column of -1),
                                // the ProgressHandler gets message 1 and then message 4 with the
                                // engine id from getEngineId; textureLoaded then lets the arrow
                                // blocks below register overlays.
                                textureMessage = engineMessenger.obtainMessage();
                                textureMessage.what = 1;
                                textureMessage.sendToTarget();
                                textureMessage = engineMessenger.obtainMessage();
                                textureMessage.obj = getEngineId();
                                textureMessage.what = 4;
                                textureMessage.sendToTarget();
                                // loaded
                                textureLoaded = true;
                            }
                            // A tile with a level other than -1 is a face texture; level and
                            // position ride in arg1 and arg2 for case 1006.
                            if (panoramaData.getLevel() != -1) {
                                textureMessage = handler.obtainMessage();
                                textureMessage.what = 1006;
                                textureMessage.obj = bitmap2;
                                textureMessage
                                        .arg1 = panoramaData.getLevel();
                                textureMessage.arg2 = panoramaData.getPosition();
                                textureMessage.sendToTarget();

                            }

                            // 前方
                            if (getCurrentStation().getStationIdNext() != null && getCurrentStation().getStationIdNext()
                                    .length() > 0) {
                                // One 1007 message per neighbour makes the handler add an arrow
                                // bitmap labelled with the station address, using a single space
                                // when the address is null.
                                textureMessage = handler.obtainMessage();
                                textureMessage.what = 1007;
                                String roadName = getCurrentStation().getAddress();
                                textureMessage.obj = (roadName == null) ? " "
                                        : roadName;
                                // Arrows are registered in OverlayManager only on the
                                // full-panorama load, so later face tiles still post 1007 but add
                                // no OverlayManager entries.
                                if (textureLoaded) {
                                    //前方
                                    ArrowOverlay arrowOverlay = new ArrowOverlay();
                                    arrowOverlay.setId(-2);
                                    double frontDegree = getCurrentStation().getYaw();
                                    AppLogger.log("绘制前面道路箭头--->" + frontDegree);
                                    arrowOverlay.setDegree(frontDegree);
                                    // Index 1 marks the forward arrow; dispatchTexture maps index
                                    // 1 back to getStationIdNext with a turn of 0 degrees.
                                    arrowOverlay.setIndex(1);
                                    OverlayManager.getInstance().addOverlay(engineHolder.getDuration(), arrowOverlay);
                                    overlayCount++;
                                }
                                textureMessage.sendToTarget();
                            }
                            // 后方
                            if (getCurrentStation().getStationIdPre() != null && getCurrentStation().getStationIdPre()
                                    .length() > 0) {
                                textureMessage  = handler.obtainMessage();
                                textureMessage.what = 1007;
                                String roadName = getCurrentStation().getAddress();
                                textureMessage.obj = (roadName == null) ? " "
                                        : roadName;
                                if (textureLoaded) {
                                    //后方
                                    ArrowOverlay arrowOverlay = new ArrowOverlay();
                                    arrowOverlay.setId(-2);
                                    // The backward arrow points opposite the station heading; for
                                    // a yaw of 90 it is drawn at 270. Index 2 maps back to
                                    // getStationIdPre in dispatchTexture.
                                    double backDegree = getCurrentStation().getYaw() + 180;
                                    arrowOverlay.setDegree(backDegree);
                                    AppLogger.log("绘制后面道路箭头--->" + backDegree);
                                    arrowOverlay.setIndex(2);
                                    OverlayManager.getInstance().addOverlay(engineHolder.getDuration(), arrowOverlay);
                                    overlayCount++;
                                }
                                textureMessage.sendToTarget();
                            }
                            // 路口
                            if (getCurrentStation().getJunctions() != null && getCurrentStation().getJunctions()
                                    .size() > 0) {
                                // Junction arrows take indices from 3 upward; for example, the
                                // first junction gets index 3, which dispatchTexture turns back
                                // into list position 0.
                                for (int i = 0; i < getCurrentStation().getJunctions()
                                        .size(); i++) {
                                    textureMessage  = handler.obtainMessage();
                                    textureMessage.what = 1007;
                                    textureMessage.obj = "";
                                    if (textureLoaded) {
                                        //路口
                                        StreetPoint streetPoint = getCurrentStation().getJunctions().get(i);
                                        ArrowOverlay arrowOverlay = new ArrowOverlay();
                                        arrowOverlay.setId(-2);
                                        // The arrow angle is the station yaw plus the junction's
                                        // getLevel value; it is not wrapped here, whereas
                                        // dispatchTexture applies % 360 to the same sum.
                                        double degree = getCurrentStation().getYaw() + streetPoint.getLevel();
                                        AppLogger.log("绘制路口多个箭头--->" + degree);
                                        arrowOverlay.setDegree(degree);
                                        AppLogger.log("setStationID:" + streetPoint.getImageUrl());
                                        arrowOverlay.setIndex(i + 3);
                                        OverlayManager.getInstance().addOverlay(engineHolder.getDuration(), arrowOverlay);
                                    }
                                    textureMessage.sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Set from outside through setmGl and read only by captureScreen on the GL thread.
     */
    public GL10 gl;
    /**
     * Shared RenderLock singleton; its locked flag makes onTouchEvent ignore all input.
     */
    private RenderLock lock;
    /**
     * Written only by update() from an observed StationInfoEx; the tile observer and
     * dispatchTexture read its neighbours and junctions.
     */
    private StationInfoEx currentStation = null;
    private ConfigHolder config;
    private Context context;
    private GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener = null;
    private StationQueryFetcher fetchByLonLatTask = null;
    /**
     * Receives progress messages 1 and 4 after a full panorama texture is posted.
     */
    private ProgressHandler engineMessenger = null;
    private MarkOverlayManager markHelper = null;
    private OnPLSurfaceInitListener initListener = null;
    private RemoteResourceManager remoteResourceManager;
    private RemoteResourceObserver remoteObserver;
    private GLStreetVieCallBack callBack = null;
    /**
     * Created in initRenderer; its getDuration value is passed everywhere as the engine id,
     * including to the static native getters.
     */
    private ViewConfig engineHolder;
    private GLStreetViewRenderer renderer;
    private TouchController touchHandler = null;
    private ModuleRegistry stationOverlayHolder;
    private GLStreetViewController engine = null;
    private StreetViewArgTransforListener argTransforListener = null;
    /**
     * Set by release() and reset by init(); checked by the message callback and the tile observer
     * so that work queued before release is discarded.
     */
    private boolean destroyed = false;
    /**
     * Declared before handler, so the callback already exists when the handler field initializer
     * runs. Each case decodes its fixed-point arguments and calls the controller with the engine
     * id.
     */
    private Handler.Callback mviewHandler = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after release() are consumed without touching the destroyed
            // engine.
            if (destroyed) {
                return true;
            }
            switch (msg.what) {
                // Sent by other code once the renderer is ready; until it runs, touchHandler is
                // null and onTouchEvent returns false.
                case 100: {

                    // initialize gestures
                    GLStreeSufaceView.this.initGestures();

                    break;
                }
                case 1001: {

                    // change our pitch/yaw
                    int yaw = msg.arg1;
                    // The pitch in arg2 is negated before rotating, so a positive arg2 tilts the
                    // opposite way to a positive pitch argument.
                    int pitch = -msg.arg2;
                    GLStreeSufaceView.this.engine
                            .rotate((float) yaw, (float) pitch,
                                    GLStreeSufaceView.this.engineHolder.getDuration());
                    GLStreeSufaceView.this.notifyArgsChanged();
                    break;

                }
                case 1002: {

                    GLStreeSufaceView.this.engine
                            .stepZoom(GLStreeSufaceView.this.engineHolder.getDuration());
                    GLStreeSufaceView.this.notifyArgsChanged();
                    break;

                }
                case 1004: {

                    // Zoom is fixed-point with 100000 steps per unit: arg1 250000 becomes 2.5.
                    float val = ((float) msg.arg1) / 100000.0f;
                    GLStreeSufaceView.this.engine.setZoom(val,
                            GLStreeSufaceView.this.engineHolder.getDuration());
                    GLStreeSufaceView.this.notifyArgsChanged();

                    break;
                }
                case 1005: {

                    Bitmap bitmap = (Bitmap) msg.obj;
                    GLStreeSufaceView.this.engine
                            .setPanTexture(bitmap, GLStreeSufaceView.this.engineHolder
                                    .getDuration());
                    break;

                }
                // Face texture for one tile: arg1 is the level and arg2 the position, both copied
                // from the PanoramaTile.
                case 1006: {
                    int level = msg.arg1;
                    int position = msg.arg2;
                    Bitmap bitmap = (Bitmap) msg.obj;
                    GLStreeSufaceView.this.engine
                            .setFaceTexture(bitmap, GLStreeSufaceView.this.engineHolder
                                    .getDuration(), level, position);
                    break;
                }
                case 1007: {
                    // The arrow bitmap is reloaded from assets for every 1007 message; msg.obj is
                    // the road name label, or an empty string for junctions.
                    Bitmap bitmap = CommonUtil.loadAssetBitmap(
                            GLStreeSufaceView.this.context, "qualelin_streetview_arrow.png");
                    GLStreeSufaceView.this.engine.addArrowOverlays(bitmap, GLStreeSufaceView.this
                            .engineHolder.getDuration(), (String) msg.obj);
                    break;
                }
                case 1008: {
                    // Touch coordinates arrive scaled by 100; the controller returns an overlay id
                    // that dispatchTexture looks up in OverlayManager to get the arrow index.
                    float ANGLE_MULTIPLIER = 100.0f;
                    float arg1 = ((float) msg.arg1) / ANGLE_MULTIPLIER;
                    float arg2 = ((float) msg.arg2) / ANGLE_MULTIPLIER;
                    int touchResult = GLStreeSufaceView.this.engine
                            .touchArrowOverlay(GLStreeSufaceView.this.engineHolder.getDuration(),
                                    arg1, arg2);
                    // Passing false makes dispatchTexture translate the overlay id through
                    // OverlayManager rather than using it as an arrow index.
                    dispatchTexture(false, touchResult);
                    break;
                }
                case 1010: {
                    // The turn angle from dispatchTexture arrives as degrees times 100; the
                    // handler is passed along so the controller can post follow-up messages.
                    float degree = ((float) msg.arg1) / 100.0f;
                    GLStreeSufaceView.this.engine.animateToPanoWithYaw(degree,
                            GLStreeSufaceView.this.engineHolder.getDuration(),
                            GLStreeSufaceView.this.handler);
                    break;
                }
                case 1011: {
                    GLStreeSufaceView.this.engine.requestRender();
                    break;
                }
                case 1012: {
                    boolean animateChangePano = (Boolean) msg.obj;
                    GLStreeSufaceView.this.engine
                            .executeChangePano(animateChangePano, GLStreeSufaceView.this
                                    .engineHolder.getDuration());
                    break;
                }
                case 1013: {
                    // Removes overlays between the ids in arg1 and arg2.
                    int firstOverlayID = msg.arg1;
                    int lastOverlayID = msg.arg2;
                    GLStreeSufaceView.this.engine
                            .removeOverlays(firstOverlayID, lastOverlayID,
                                    GLStreeSufaceView.this.engineHolder.getDuration());
                    break;
                }
                case 1014: {
                    long markId = (Long) msg.obj;
                    View markView;
                    MarkViewModule markViewModule;
                    // Screen coordinates use a scale of 1000000: arg1 1500000000 places the mark
                    // view at x = 1500.0 before making it visible.
                    float x = ((float) msg.arg1) / 1000000.0f;
                    float y = ((float) msg.arg2) / 1000000.0f;
                    markViewModule = GLStreeSufaceView.this.stationOverlayHolder
                            .getModule((int) markId);
                    if (markViewModule != null) {
                        markView = markViewModule.getView();
                        if (markView != null) {
                            markView.setX(x);
                            markView.setY(y);
                            markView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }

                case 1015: {
                    int next_sId = msg.arg1;
                    // Passing true means arg1 is already an arrow index (1 forward, 2 backward, 3
                    // and up junctions), skipping the OverlayManager lookup.
                    GLStreeSufaceView.this.dispatchTexture(true, next_sId);
                    break;
                }
                case 1016:
                    // Absolute yaw sent by postYaw, scaled by 100; 300.25 degrees travels as
                    // 30025.
                    float Yaw2 = ((float) msg.arg1) / 100.0f;
                    GLStreeSufaceView.this.engine.setYaw(Yaw2,
                            GLStreeSufaceView.this.engineHolder.getDuration());
                    break;
                case 1017:
                    float Pitch = ((float) msg.arg1) / 100.0f;
                    GLStreeSufaceView.this.engine.setPitch(Pitch,
                            GLStreeSufaceView.this.engineHolder.getDuration());
                    break;
                case 1018:
                    // Absolute yaw and pitch from postRotate; the redraw request follows so the
                    // new orientation is drawn.
                    float yaw = ((float) msg.arg1) / 100.0f;
                    float pitch = ((float) msg.arg2) / 100.0f;
                    GLStreeSufaceView.this.engine.setYawAndPitch(yaw, pitch,
                            GLStreeSufaceView.this.engineHolder.getDuration());
                    GLStreeSufaceView.this.refreshOverlays();
                    break;
                case 1019:
                    MarkViewModule markModule = (MarkViewModule) msg.obj;
                    int cacheId = msg.arg1;
                    // Redraws a cached mark through MarkOverlayManager using the cache id in arg1;
                    // setMarkHelper must have run first.
                    markHelper.drawOldMark(cacheId, markModule);
                    break;
            }
            return true;
        }
    };
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the view, so messages
     * are handled there, not on the GL thread.
     */
    private Handler handler = new Handler(mviewHandler);
    private int overlayCount = 0;

    /**
     * @param context
     * @param engineMessenger
     * @param annotationManager
     */
    public GLStreeSufaceView(final Context context,
                             final ProgressHandler engineMessenger,
                             final ModuleRegistry annotationManager) {
        // The annotation manager becomes stationOverlayHolder, the source of mark views for
        // message 1014.
        super(context);
        this.context = context;
        this.engineMessenger = engineMessenger;
        stationOverlayHolder = annotationManager;
        this.init();
        // Assigned after init(), so init() must not touch lock.
        lock = RenderLock.getInstance();
    }

    /**
     * This constructor sets no lock, messenger or module registry; onTouchEvent and the tile
     * observer dereference lock.
     */
    public GLStreeSufaceView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        this.init();
    }

    /**
     * A GLStreeSufaceView init
     */
    public void init() {
        // Requests an RGBA8888 surface with a 16-bit depth buffer and no stencil, which must
        // happen before setRenderer is called in initRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        config = ConfigHolder.getInstance();
        destroyed = false;
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     */
    public void rotateToLonLat(double lon, double lat) {
        // Computes the bearing from the station to the target, makes it relative to the station
        // heading and wraps it. Example: bearing 30 with station yaw 90 gives -60, wrapped to 300.
        // The value is then sent as an absolute yaw.
        StationInfoEx station = getCurrentStation();
        double ptLon = station.getLon();
        double ptLat = station.getLat();
        double yaw = CommonUtil.getBearing(ptLon, ptLat, lon, lat);
        yaw = yaw - getCurrentStation().getYaw();
        if (yaw < 0) {
            yaw += 360;
        } else if (yaw > 360) {
            yaw -= 360;
        }
        postYaw((float) yaw);
    }

    /**
     * @param yaw 偏航角
     */
    public void postYaw(float yaw) {
        Message yawMessage = handler.obtainMessage();
        yawMessage.what = 1016;
        yawMessage.arg1 = (int) (yaw * 100);
        yawMessage.sendToTarget();
    }

    /**
     * @param yaw
     * @param pitch
     */
    public void postRotate(float yaw, float pitch) {
        // Adds the deltas to the current native yaw and pitch, then sends absolute values times
        // 100. Example: current yaw 10 plus 5.5 gives 15.5, sent as 1550. The int cast truncates
        // beyond two decimals.
        float yawValue = getYaw() + yaw;
        float pitchValue = getPitch() + pitch;
        Message RoateMessage = handler.obtainMessage();
        RoateMessage.what = 1018;
        RoateMessage.arg1 = (int) (yawValue * 100);
        RoateMessage.arg2 = (int) (pitchValue * 100);
        RoateMessage.sendToTarget();
    }

    /**
     * @param pitch 仰角
     */
    public void postPitch(float pitch) {
        // Pitch is scaled by 100 into arg1 and restored in case 1017; 12.345 becomes 1234, then
        // 12.34.
        int pitchValue = (int) (pitch * 100);
        Message TiltupMessage = handler.obtainMessage();
        TiltupMessage.what = 1017;
        TiltupMessage.arg1 = pitchValue;
        TiltupMessage.sendToTarget();
    }

    /**
     * @param annotation
     * @return ID
     */
    public long addAnnotation(IShowAnnotationData annotation) {
        // Calls the controller directly on the calling thread, unlike the post methods, and
        // returns the id it reports.
        return this.engine
                .addAnnotation(annotation, this.engineHolder.getDuration());
    }

    /**
     * Removes an annotation.
     *
     * @param markId
     */
    public void removeAnnotation(long markId) {
        this.engine.removeAnnotation(this.engineHolder.getDuration(),
                markId);
    }

    public void addPanoOverlay(Bitmap bitmap, float yaw, float pitch,
                               final GestureHandler idCallback) {
        this.engine.addPanoOverlay(bitmap, this.engineHolder.getDuration(), yaw, pitch,
                idCallback);
    }

    public void removeOverlay(long overlayId) {
        this.engine.removePanoOverlay(overlayId, this.engineHolder.getDuration());
    }

    /**
     * Grabs the current frame on the GL thread and sends it to the given handler.
     */
    public void captureScreen(final Handler resultHandler) {
        // Reading pixels needs the GL context, so the capture runs via queueEvent on the renderer
        // thread. The Bitmap is delivered in a Message whose what is left at 0.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = CommonUtil.captureBitmap(GLStreeSufaceView.this.gl, 0, 0,
                        GLStreeSufaceView.this.getWidth(), GLStreeSufaceView.this.getHeight(), "11.png");
                Message message = Message.obtain();
                message.obj = bitmap;
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the touch controller and gesture detector around the same handler, so gestures turn
     * into the numbered messages handled above; must run before touches are processed.
     */
    public void initGestures() {
        this.touchHandler = new TouchController(
                this.engineHolder.getDuration(), this.handler);
        this.gestureDetector = new GestureDetector(this.context,
                new GestureScrollListener(this.handler, this.touchHandler));

        this.doubleTapListener = new GestureTapListener(this.handler,
                this.touchHandler);
        this.gestureDetector
                .setOnDoubleTapListener(this.doubleTapListener);
    }

    /**
     * 设置缩放
     *
     * @param zoom 级数
     */
    public void setZoom(float zoom) {
        engine.setZoom(zoom, engineHolder.getDuration());
    }

    /**
     * Notifies the listener of new view parameters.
     */
    public void notifyArgsChanged() {
        // Zoom is truncated to an int for the listener; nothing is reported when no listener is
        // set.
        float zoom = getZoom();
        float yaw = getYaw();
        float pitch = getPitch();
        if (null != argTransforListener) {
            argTransforListener.change(yaw, pitch, (int) zoom);
        }
    }

    /**
     * Requests a redraw.
     */
    public void refreshOverlays() {
        this.engine.requestRender();
    }

    /**
     * Marks the view destroyed, clears the resource manager and destroys the engine.
     */
    public void release() {
        // The flag is set first so pending messages and tile callbacks stop before downloads are
        // cancelled and the native engine is destroyed.
        destroyed = true;
        remoteResourceManager.cancelAll();
        this.engine.destroy(this.engineHolder.getDuration());
    }

    public StationInfoEx getCurrentStation() {
        return currentStation;
    }

    /**
     * @return ID
     */
    public long getEngineId() {
        // Returns the ViewConfig duration value, which the rest of the class uses as the engine
        // handle.
        return this.engineHolder.getDuration();
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    public float getPitch() {
        // Reads the pitch straight from the native library on the calling thread, using the same
        // engine id as every controller call.
        return GLStreetViewEngine.nativeGetPitch(this.engineHolder
                .getDuration());
    }


    public float getYaw() {
        return GLStreetViewEngine.nativeGetYaw(this.engineHolder.getDuration());
    }

    public float getZoom() {
        return this.engine.getZoom(this.engineHolder.getDuration());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean detectorResult = false;
        boolean touchResult = false;
        // While the shared render lock is held, every touch is rejected and the event is not
        // consumed.
        if (lock.locked) {
            return false;
        }
        boolean result = false;
        // A second finger going down goes only to the touch controller, bypassing the gesture
        // detector; other events feed both, and the event counts as handled if either consumed it.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                && GLStreeSufaceView.this.touchHandler != null) {
            touchResult = GLStreeSufaceView.this.touchHandler
                    .onTouchEvent(motionEvent);
        } else if (GLStreeSufaceView.this.touchHandler != null) {
            detectorResult = gestureDetector.onTouchEvent(motionEvent);
            touchResult = GLStreeSufaceView.this.touchHandler
                    .onTouchEvent(motionEvent);
        }
        if (detectorResult || touchResult) {
            result = true;
        }
        return result;
    }

    public void setFetchByLonlatTask(StationQueryFetcher task) {
        this.fetchByLonLatTask = task;
    }

    public void setGlStreetInitListener(OnPLSurfaceInitListener initListener) {
        this.initListener = initListener;
    }

    public void setMarkHelper(MarkOverlayManager mviewHandler) {
        this.markHelper = mviewHandler;
    }

    /**
     * Registers a fresh observer on each call and forwards the manager to the callback;
     * initRenderer must have run first, because callBack is created there.
     */
    public void setRemoteResourceManager(
            RemoteResourceManager remoteResourceManager) {
        this.remoteResourceManager = remoteResourceManager;
        this.remoteObserver = new RemoteResourceObserver();
        this.remoteResourceManager.addObserver(this.remoteObserver);
        this.callBack.setRemoteResourceManager(this.remoteResourceManager);
    }

    public void setRoadArrowOverlayShow(boolean isShow) {
        this.engine.setArrowOverlayVisible(isShow, this.engineHolder
                .getDuration());
    }

    public void setRoadLabelOverlayShow(boolean isShow) {
        this.engine.setRoadLabelOverlayVisible(isShow, this.engineHolder
                .getDuration());
    }

    public void setStreetViewArgTransforListener(
            StreetViewArgTransforListener streetViewArgTransforListener) {
        this.argTransforListener = streetViewArgTransforListener;
    }

    public void setmGl(GL10 mGl) {
        this.gl = mGl;
    }

    /**
     * Creates the engine and sets the renderer.
     */
    public void initRenderer() {
        // The callback, ViewConfig, renderer and controller are created together here, and the
        // init listener is read now, so setGlStreetInitListener must be called before this.
        callBack = new GLStreetVieCallBack(this, handler, context);
        engineHolder = new ViewConfig(handler, context, 0,
                callBack, this);
        renderer = new GLStreetViewRenderer(this.engineHolder, initListener);
        engine  = new GLStreetViewController(this);
        super.setRenderer(renderer);
    }

    /**
     * Fetches the station behind the touched arrow and turns towards it.
     */
    private void dispatchTexture(boolean event, int sId) {
        // Resolves an arrow to a neighbour station id and turn angle, cancels outstanding
        // downloads, starts fetching the new panorama, and posts 1010 to animate towards it. Any
        // missing station, non-positive id, empty neighbour id or absent resource manager ends it
        // early.
        if (currentStation == null) {
            AppLogger.log("dispatchTexture currentStation is null");
            return;
        }
        if (sId <= 0) {
            AppLogger.log("dispatchTexture textureId <= 0 -->" + sId);
            return;
        }
        int next_sId;
        if (event == true) {
            next_sId = sId;
        } else {
            next_sId = OverlayManager.getInstance().findValue(
                    engineHolder.getDuration(), sId);
        }
        AppLogger.log("textureId :" + sId);
        String nextStationId = "";
        double nextDegree = 0;
        // Arrow indices match those assigned in the tile observer: 1 forward, 2 backward, 3 and
        // above a junction at list position index minus 3.
        switch (next_sId) {
            case 1:// 前方
                nextDegree = 0;
                nextStationId = currentStation.getStationIdNext();
                break;
            case 2:// 后方
                nextDegree = 180;
                nextStationId = currentStation.getStationIdPre();
                break;
            default:
                // 路口
                List<StreetPoint> intersections = currentStation.getJunctions();
                if (intersections != null && intersections.size() > 0) {
                    if (next_sId >= 3) {
                        int index = next_sId - 3;
                        StreetPoint thisPoint = intersections.get(index);
                        // Junction heading is its offset plus the station yaw, wrapped: offset 90
                        // with yaw 300 gives 390 % 360 = 30, sent as 3000.
                        double dPtToHead = (thisPoint.getLevel() + currentStation
                                .getYaw()) % 360;
                        nextDegree = dPtToHead;
                        nextStationId = thisPoint.getImageUrl();
                    }
                }
                break;
        }
        if (null == nextStationId || nextStationId.length() == 0) {
            AppLogger.log("nextStationId is null || length is 0");
            return;
        }
        if (remoteResourceManager == null) {
            AppLogger.log("remoteResourceManager is null ");
            return;
        }
        // Pending tile downloads are cancelled before the new fetch, so tiles of the station being
        // left are marked cancelled and skipped by the observer.
        remoteResourceManager.cancelAll();
        this.fetchByLonLatTask.setSceneId(engineHolder.getDuration());
        this.fetchByLonLatTask.fetchPanoramaByStationId(true, false,
                nextStationId);
        Message yawMessage = handler.obtainMessage();
        yawMessage.arg1 = (int) ((nextDegree) * 100);
        yawMessage.what = 1010;
        yawMessage.sendToTarget();
    }

    /**
     * Stores the current station.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Accepts StationInfoEx updates from the observed source and passes each stored station on
        // to the callback as well.
        if (data instanceof StationInfoEx) {
            StationInfoEx station = (StationInfoEx) data;
            int error = station.getStatus();
            if (error > 2 || error < 8) {
                currentStation = station;
                this.callBack.setCurrentStation(currentStation);
            }
        }
    }

}
