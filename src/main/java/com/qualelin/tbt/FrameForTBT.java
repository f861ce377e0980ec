/*
 * Bridges a turn-by-turn routing engine to application listeners on an Android Handler thread.
 * Engine callbacks turn raw data into model objects, store them in fields, and post a numbered
 * message. EventHandler later reads those fields and calls the registered listeners, so each field
 * is the only channel between a callback and its dispatch. Route results, off-route events and
 * traffic events also drive the engine itself through recalculation, route selection and HTTP task
 * queueing. Direction-mode updates produce spoken distance prompts through playNaviSound, and once
 * destroy nulls the listener list, queued messages are dropped and no listener can be added.
 */
package com.qualelin.tbt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualelin.api.navi.QualelinNaviException;
import com.qualelin.api.navi.QualelinNaviListener;
import com.qualelin.api.navi.NaviEngine;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.NaviCarState;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.tbt.device.DeviceIdHelper;
import com.qualelin.tbt.device.Digest;
import com.qualelin.tbt.device.ErrorLogger;
import com.qualelin.tbt.device.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the IFrameForTBT callbacks, it exposes listener registration, init notifications and the
 * two recalculation switches, all meeting the dispatch side only through shared fields.
 */
public class FrameForTBT implements IFrameForTBT {

    /**
     * Rebuilt on each accepted updateNaviInfo call and delivered by message 0; getNaviInfo returns
     * the latest one.
     */
    NaviInfo naviInfo;

    /**
     * Latest direction-mode info, replaced by updateDirectionNavi and delivered by message 21,
     * which dispatches nothing while it is null.
     */
    NaviDirectionInfo directionNaviInfo;

    /**
     * Camera table cached per route: setRouteRequestState loads it, updateNaviInfo loads it
     * lazily, routeDestroy clears it, and each navigation update indexes it with m_CameraIndex.
     */
    Camera[] cameras;

    private Context context;

    private NaviEngine engine;

    /**
     * Default is true; when false, offRoute neither notifies listeners nor asks the engine to
     * recalculate.
     */
    public void setReCalculateRouteForYaw(boolean isCalculateForYaw) {
        this.reCalculateForYaw = isCalculateForYaw;
    }

    /**
     * Default is false, so rerouteForTMC does nothing until this is set to true.
     */
    public void setReCalculateRouteForTrafficJam(boolean isCalculateForTrafficJam) {
        this.reCalculateForTrafficJam = isCalculateForTrafficJam;
    }

    private List<QualelinNaviListener> listeners;
    private TrafficFacilityInfo[] trafficFacilities;
    private QualelinServiceFacilityInfo[] serviceFacilities;
    private int routeCount;
    private int[] routeIds;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread constructing this
     * object, so that thread must have a Looper or construction throws. All listener callbacks run
     * on that thread.
     */
    private EventHandler handler = new EventHandler();
    /**
     * Written just before message 12 is posted and read when the handler runs; values set here
     * include 3 when reCalculateRoute returns false, 14 for an empty truck URL, 21 for an
     * over-length route, and the engine's retCode.
     */
    int errorCode = 0;
    private boolean reCalculateForYaw = true;
    private boolean reCalculateForTrafficJam = false;
    private int trafficJamLevel;
    /**
     * One buffer serves every spoken text: playNaviSound and the road-switch branch clear and
     * refill it, and message 1 reads it when handled, so a later write before dispatch replaces
     * the earlier text.
     */
    private StringBuffer navigationText = new StringBuffer();
    /**
     * Integer parsed from the first four characters of the last prompt, or 0; passed with the text
     * to onGetNavigationText.
     */
    private int navigationTextType = 1;
    private QualelinNaviCross cross;
    private QualelinLaneInfo[] laneInfos;
    private byte[] laneActionBytes;
    private byte[] laneTypeBytes;
    /**
     * Stays -1 until arriveWay is called; message 3 treats 0 as the destination, positive values
     * as waypoint indices, and negatives as nothing to report.
     */
    private int arrivedWayIndex = -1;
    private int startNaviMode = -1;
    private boolean gpsOpen = false;
    /**
     * Set when a route request with status 7 succeeds; the next single-route message 11 clears it
     * and calls engine.updateRoute with the current route.
     */
    private boolean routeSwitchPending = false;
    private NaviCarState carState;
    /**
     * Cleared after the moving-away prompt plays and set back by a background thread 10 seconds
     * later, so that prompt plays at most once per 10 seconds.
     */
    private boolean farAwayReminderAllowed = true;
    /**
     * Remaining distance captured once per sampleInterval calls of updateDirectionNavi; a later
     * reading more than 20 above it triggers the moving-away prompt, and a value of 0 disables the
     * check.
     */
    private int referenceDistance;
    /**
     * Shared by updateDirectionNavi, which counts it down from sampleInterval, and tmcUpdate,
     * which counts it up and resets it to 0 on reaching 4.
     */
    int sampleCounter = 0;
    private int sampleInterval = 5;
    /**
     * Latch for the per-kilometre reminder: cleared after a reminder plays and set again once
     * distance modulo 1000 exceeds 90, so each kilometre mark is announced once. It starts false,
     * so the first reminder needs one arming reading first.
     */
    private boolean distanceReminderArmed;

    public FrameForTBT(Context context, NaviEngine engine) {
        // Starting the counter at sampleInterval makes the first updateDirectionNavi call capture
        // referenceDistance.
        this.sampleCounter = sampleInterval;
        this.context = context;
        this.engine = engine;
        listeners = new ArrayList<QualelinNaviListener>();
    }

    /**
     * Packs two values into one id as high*16+low. When viceAction is 15 it becomes the low part
     * (action 3 gives 63); otherwise action fills both parts and viceAction is ignored (action 3
     * with vice 5 gives 51).
     */
    private int packLaneBytes(byte action, byte viceAction) {
        return viceAction == 15 ? action * 16 + viceAction : action + action * 16;
    }

    /**
     * Plain high*16+low packing: action 2 with viceAction 1 gives 33.
     */
    private int packLaneValues(int action, int viceAction) {
        return action * 16 + viceAction;
    }

    /**
     * Called with the main lane value; for the listed values buildLaneInfos keeps the second byte
     * in the packed id instead of repeating the first.
     */
    private boolean isSpecialLaneType(int viceLaneType) {
        return viceLaneType == 14 ||
                viceLaneType == 2 ||
                viceLaneType == 4 ||
                viceLaneType == 9 ||
                viceLaneType == 10 ||
                viceLaneType == 11 ||
                viceLaneType == 12 ||
                viceLaneType == 6 ||
                viceLaneType == 7;
    }

    /**
     * Returns the index of the first byte equal to 15, which is the number of entries before it;
     * when no byte equals 15 the result is 0 and no lanes are built. Example: {1, 3, 15, 15} gives
     * 2.
     */
    private int countLanes(byte[] laneActions) {
        int length = laneActions.length;
        int laneLen = 0;
        for (int i = 0; i < length; ++i) {
            int laneAction = laneActions[i];
            if (laneAction == 15) {
                laneLen = i;
                break;
            }
        }
        return laneLen;
    }

    private QualelinLaneInfo[] createLaneInfos(int len) {
        QualelinLaneInfo[] result = new QualelinLaneInfo[len];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new QualelinLaneInfo();
        }
        return result;
    }

    /**
     * Builds one QualelinLaneInfo per lane counted in laneActions and reads laneTypes at the same
     * positions, so laneTypes must be at least that long.
     */
    private QualelinLaneInfo[] buildLaneInfos(byte[] laneActions, byte[] laneTypes) {
        int len = countLanes(laneActions);
        QualelinLaneInfo[] result = createLaneInfos(len);
        for (int i = 0; i < len; ++i) {
            int mainLaneType = laneActions[i];
            int viceLaneType = laneTypes[i];
            // Example: main 2 (listed) with vice 5 packs to 37; main 1 (not listed) with vice 5
            // packs to 17, and with vice 15 packs to 31.
            int laneType = isSpecialLaneType(mainLaneType) ? packLaneValues(mainLaneType, viceLaneType) : packLaneBytes((byte) mainLaneType, (byte) viceLaneType);
            result[i].setLaneTypeId(laneType);
        }
        return result;
    }

    // Dispatches engine events to the registered listeners on the handler's thread.
    class EventHandler extends Handler {
        /**
         * Each message code selects one listener callback. The data comes from fields read now
         * rather than when the message was posted, so the latest value wins. Any throwable is
         * logged, which also stops delivery to the listeners after the failing one.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // destroy sets the list to null, and from then on every queued message is dropped
                // here.
                if (listeners == null) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onNaviInfoUpdate(naviInfo);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onGetNavigationText(navigationTextType, navigationText.toString());
                        }
                        break;
                    case 2:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onEndEmulatorNavi();
                        }
                        break;
                    case 3:
                        // 0 reports the destination and a positive index reports a waypoint; the
                        // initial -1 or any negative value sends nothing.
                        if (arrivedWayIndex >= 0) {
                            if (arrivedWayIndex == 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onArriveDestination();
                                }
                            } else {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onArrivedWayPoint(arrivedWayIndex);
                                }
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onReCalculateRouteForYaw();
                        }
                        break;
                    case 5:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onReCalculateRouteForTrafficJam(trafficJamLevel);
                        }
                        break;
                    case 6:
                        if (carState != null) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onLocationChange(carState.toLocation());
                            }
                        }
                        break;

                    case 7:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onTrafficStatusUpdate();
                        }
                        break;
                    case 8:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onInitNaviSuccess();
                        }
                        break;
                    case 9:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onInitNaviFailure();
                        }
                        break;
                    case 10:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onStartNavi(startNaviMode);
                        }
                        break;
                    case 11:
                        // routeCount comes from the last successful setRouteRequestState, and a
                        // count of 0 makes this message a no-op.
                        if (routeCount == 1) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onCalculateRouteSuccess();
                            }
                            // Consumes the flag set by a status-7 route request and pushes the
                            // engine's current route back through updateRoute once.
                            if (routeSwitchPending) {
                                routeSwitchPending = false;
                                engine.updateRoute(engine.getCurrentRoute());
                            }
                        }
                        // Several routes are reported together with their ids instead of as a
                        // single success.
                        if (routeCount > 1) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onCalculateMultipleRoutesSuccess(routeIds);
                            }
                        }
                        break;
                    case 12:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onCalculateRouteFailure(errorCode);
                        }

                        break;

                    case 13:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onGpsOpenStatus(gpsOpen);
                        }
                        break;
                    case 14:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).showLaneInfo(laneInfos, laneActionBytes, laneTypeBytes);
                        }
                        break;
                    case 15:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).hideLaneInfo();
                        }
                        break;
                    case 16:
                        if (trafficFacilities != null) {
                            for (int i = 0; i < listeners.size(); i++) {
                                // The field's declared element type is TrafficFacilityInfo, but
                                // updateTrafficFacility fills it with a
                                // QualelinNaviTrafficFacilityInfo array, so this cast succeeds.
                                listeners.get(i).onUpdateTrafficFacility((QualelinNaviTrafficFacilityInfo[]) trafficFacilities);
                            }
                        }
                        break;
                    case 17:
                        if (cross != null) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).showCross(cross);
                            }
                        }
                        break;
                    case 18:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).hideCross();
                        }
                        break;
                    case 19:
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).updateServiceFacility(serviceFacilities);
                        }
                        break;
                    case 20:
                        String[] detailPics = (String[]) msg.obj;
                        for (int i = 0; i < listeners.size(); i++) {
                            // The second argument is 1 when details were fetched and 0 when the
                            // array is null.
                            listeners.get(i).onGetLinkDetailInfo(detailPics, detailPics == null ? 0 : 1);
                        }
                        break;
                    case 21:
                        if (directionNaviInfo != null) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onDirectionNaviInfo(directionNaviInfo);
                            }
                        }
                        break;

                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void updateTrack(TrackPoint[] points) {
    }

    @Override
    public void updateCameraInfo(CameraInfo[] cameraInfos) {

    }

    /**
     * Queues an engine HTTP request on engine.requestManager after choosing the base URL and
     * headers; it does nothing until the engine and its request manager exist.
     */
    @Override
    public void requestHttp(int requestID, int taskId, int flag, String url,
                            String cookie, byte[] data, int timeout) {
        try {
            if (engine == null || engine.requestManager == null) {
                return;
            }
            String postURL = AppInfo2.getApiUrl(context) + url;
            // For serviceType 1 the truck base URL replaces the default base. Without one, the
            // request is never sent and a route failure with error 14 is posted instead.
            if (NaviEngine.serviceType == 1) {
                String truckURL = AppInfo2.getTruckUrl(context);
                if (TextUtils.isEmpty(truckURL)) {
                    errorCode = 14;
                    handler.sendEmptyMessage(12);
                    return;
                }
                postURL = truckURL + url;
            }
            String headers = cookie;
            // Request id 2 carries binary data, so a content-type header line is appended to the
            // cookie string.
            if (requestID == 2) {
                headers = headers + "\nContent-Type:application/octet-stream";
            }
            int queryMode = flag;
            // A url containing a query string always uses mode 1, whatever flag was passed.
            if (url.contains("?")) {
                queryMode = 1;
            }
            TbtTask task = new TbtTask(engine, context, postURL, queryMode, headers, requestID, taskId, data);
            engine.requestManager.addTask(task);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    /**
     * Returns 2 while any listener reports speaking, and 0 otherwise or after destroy.
     */
    @Override
    public int getPlayState() {
        if (listeners == null) {
            return 0;
        }
        int playState = 0;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).isSpeaking()) {
                playState = 2;
                break;
            }
        }
        return playState;
    }

    /**
     * Listeners hear of it through message 8 on the handler's thread.
     */
    public void initSuccess() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }


    public void initFailure() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(9);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Null and duplicate listeners are ignored; after destroy the list is null and nothing is
     * added.
     */
    public void setMapNaviListener(QualelinNaviListener listener) {
        if (listener == null) {
            return;
        }
        try {
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    public void removeNaviListener(QualelinNaviListener listener) {
        try {
            if (listeners != null) {
                listeners.remove(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Empties and nulls the list, so no listener is called again and setMapNaviListener can no
     * longer register one on this instance.
     */
    public void destroy() {
        try {
            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    /**
     * Stores the mode for message 10, which passes it to onStartNavi.
     */
    public void onStartNavi(int type) {
        try {
            startNaviMode = type;
            if (handler != null) {
                handler.sendEmptyMessage(10);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    public void onGpsOpenStatus(boolean enabled) {
        try {
            gpsOpen = enabled;
            if (handler != null) {
                handler.sendEmptyMessage(13);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public NaviInfo getNaviInfo() {
        return naviInfo;
    }

    /**
     * Called when the car leaves the route. With yaw recalculation on, listeners are told first
     * through message 4, then the engine recalculates; a false result is posted as failure code 3
     * unless status is 2.
     */
    @Override
    public void offRoute(int status) {
        try {
            //偏航
            boolean statusforYaw = true;
            // When this switch is off, statusforYaw stays true, so the method returns without any
            // message.
            if (reCalculateForYaw) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
                ErrorLogger.log(new Object[]{"offRoute status"});

                statusforYaw = engine.reCalculateRoute(-1);
            }
            if (status == 2 || statusforYaw) {
                //重算
                return;
            } else {
                //重算调用引擎方法出错
                errorCode = 3;
                handler.sendEmptyMessage(12);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void updateNaviInfo(DGNaviInfo info) {
        try {
            // A zero remaining distance counts as no update, so listeners keep the previous info.
            if (info == null || info.m_RouteRemainDis == 0) {
                return;
            }
            // An empty next-road name is replaced with a fixed placeholder before conversion.
            if (TextUtils.isEmpty(info.m_NextRoadName)) {
                info.m_NextRoadName = "无名道路";
            }
            naviInfo = new NaviInfo(info);
            if (info.m_CameraDist != -1 && info.m_CameraIndex >= 0) {
                // Loaded once per route and reused; routeDestroy nulls it so the next route
                // reloads.
                if (cameras == null) {
                    cameras = engine.getTbt().getAllCamera();
                }

                // Guards against a table shorter than the engine's camera index; an out-of-range
                // camera leaves the camera fields of naviInfo unset.
                if (cameras != null && info.m_CameraIndex < cameras.length) {
                    NaviLatLng coord = new NaviLatLng();
                    coord.setLatitude(cameras[info.m_CameraIndex].m_Latitude);
                    coord.setLongitude(cameras[info.m_CameraIndex].m_Longitude);
                    naviInfo.setCameraCoord(coord);
                    naviInfo.setLimitSpeed(cameras[info.m_CameraIndex].m_CameraSpeed);
                    naviInfo.setCameraType(cameras[info.m_CameraIndex].m_CameraType);
                }
            }

            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Converts each engine facility to the listener model. An empty array leaves the field null,
     * so message 16 reaches no listener, and a null array throws inside the try and posts nothing.
     */
    @Override
    public void updateTrafficFacility(TrafficFacilityInfo[] infos) {
        trafficFacilities = null;
        try {
            if (infos.length > 0) {
                trafficFacilities = new QualelinNaviTrafficFacilityInfo[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    trafficFacilities[i] = new QualelinNaviTrafficFacilityInfo(infos[i]);
                }
            }
            if (handler != null) {
                handler.sendEmptyMessage(16);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    public void showTrafficPanel(int length, byte[] data) {

    }

    public void sendCalRouteFairl(int errorCode) {
        this.errorCode = errorCode;
        if (handler != null) {
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public int matchRouteChanged(int routeIndex) {
        return 0;
    }

    @Override
    public void showTrafficPanel(byte[] data) {

    }

    @Override
    public void hideTrafficPanel() {

    }

    /**
     * Builds the cross image from data, adding visual when present. When data is null, the
     * previous cross stays in the field and message 17 shows it again.
     */
    @Override
    public void showCross(int retCode, byte[] data, byte[] visual, int width, int height) {
        try {

            if (visual == null && data != null) {
                cross = new QualelinNaviCross(2, 400, 400,
                        data);
            } else if (visual != null && data != null) {
                cross = new QualelinNaviCross(2, 400, 400,
                        data, visual);
            }
            if (handler != null) {
                handler.sendEmptyMessage(17);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void hideCross() {
        if (handler != null) {
            handler.sendEmptyMessage(18);
        }
    }

    /**
     * The raw arrays are kept alongside the parsed infos because the listener's showLaneInfo
     * receives all three.
     */
    @Override
    public void showLaneInfo(byte[] laneActions, byte[] laneTypes) {
        laneActionBytes = laneActions;
        laneTypeBytes = laneTypes;
        laneInfos = buildLaneInfos(laneActions, laneTypes);

        if (handler != null) {
            handler.sendEmptyMessage(14);
        }
    }

    @Override
    public void hideLaneInfo() {
        if (handler != null) {
            handler.sendEmptyMessage(15);
        }
    }

    /**
     * Copies remaining distance, type, position and name of each facility into listener models.
     * Unlike traffic facilities, an empty array posts no message, so listeners keep whatever they
     * last received.
     */
    @Override
    public void updateServiceFacility(com.qualelin.tbt.ServiceFacilityInfo[] infos) {
        serviceFacilities = null;
        try {
            if (infos.length > 0) {
                serviceFacilities = new QualelinServiceFacilityInfo[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    serviceFacilities[i] = new QualelinServiceFacilityInfo();
                    serviceFacilities[i]
                            .setRemainDist(infos[i].remainDist);
                    serviceFacilities[i].setType(infos[i].type);
                    serviceFacilities[i]
                            .setCoords(new NaviLatLng(infos[i].lat, infos[i].lon));
                    serviceFacilities[i].setName(infos[i].name);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(19);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public String getDeviceID() {
        // Returned when DeviceIdHelper throws QualelinNaviException.
        String id = ";";
        try {
            id = DeviceIdHelper.getDeviceId(context);
        } catch (QualelinNaviException e) {
            // keep the default id
        }
        return id;
    }

    /**
     * Returns an ak, service_id and entity_name query string when tracing is enabled and a service
     * id is set, and the empty string otherwise.
     */
    public String getUserInfo() {
        String sdkInfo = "";
        String serviceID = TraceConfig.getServiceId(context);
        if (TraceConfig.isEnabled(context) && !TextUtils.isEmpty(serviceID)) {
            String entityName = TraceConfig.getEntityName(context);
            String ak = TraceConfig.getAccessKey(context);
            sdkInfo = "ak=" + ak + "&service_id=" + serviceID + "&entity_name=" + entityName;
        }
        return sdkInfo;
    }

    /**
     * Link detail strings are fetched only when totalCount is 1; any other count sends null, which
     * message 20 reports with flag 0. The array travels in the message itself rather than in a
     * field.
     */
    public void setDetailRequestState(int errorCode, int totalCount) {
        String[] strDecodes = null;

        if (totalCount == 1) {
            strDecodes = engine.getLinkDetailInfo();
        }
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = strDecodes;
            handler.sendMessage(msg);
        }
    }

    /**
     * Turns a direction-mode update into listener info and spoken prompts, either a moving-away
     * warning or a whole-kilometre reminder, then posts message 21.
     */
    @Override
    public void updateDirectionNavi(DirectionNaviInfo info) {
        if (info == null) {
            return;
        }
        directionNaviInfo = new NaviDirectionInfo(info);
        // When the engine gives no positive remaining distance, the straight-line distance from
        // the current position to the route end point is used, truncated to int.
        if (directionNaviInfo.m_LastDistance <= 0) {
            directionNaviInfo.m_LastDistance = (int) Digest.calculateDistance(
                    directionNaviInfo.m_Longitude, directionNaviInfo.m_Latitude,
                    engine.getEndPoint()
                            .getLongitude(),
                    engine.getEndPoint()
                            .getLatitude());
        }
        // The comparison uses a reading taken up to five calls earlier: with referenceDistance
        // 3000, a reading of 3025 exceeds 3020 and triggers the warning, while 3015 does not.
        if (referenceDistance > 0 && directionNaviInfo.m_LastDistance > (referenceDistance + 20)) {
            if (farAwayReminderAllowed) {
                playNaviSound(0, "0000" + "您正在远离目的地");
                farAwayReminderAllowed = false;
                // The flag is restored from a separate thread after a 10-second sleep rather than
                // on the handler.
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        farAwayReminderAllowed = true;
                    }
                }.start();
            }
        } else if (distanceReminderArmed && directionNaviInfo.m_LastDistance > 1000 && directionNaviInfo.m_LastDistance % 1000 < 90
                ) {
            // Whole kilometres come from integer division: 5050 passes the check because 5050 %
            // 1000 = 50 < 90, and the reminder includes 5. The "0000" prefix makes playNaviSound
            // use type 0 and speak the rest.
            String reminder = "0000" + "距离目的地，还有" + (directionNaviInfo.m_LastDistance / 1000) + "公里";
            playNaviSound(0, reminder);
            distanceReminderArmed = false;

        }
        // Re-arms once the reading leaves the 90-metre window: after 5050 disarms, 4990 (remainder
        // 990) re-arms and 4060 announces 4. A remainder of exactly 90 neither announces nor arms.
        if ((directionNaviInfo.m_LastDistance % 1000) > 90
                ) {
            distanceReminderArmed = true;
        }
        // With sampleInterval 5 the counter enters calls as 5, 4, 3, 2, 1 and then 5 again, so the
        // reference is refreshed on every fifth call.
        if (this.sampleCounter == this.sampleInterval) {
            referenceDistance = directionNaviInfo.m_LastDistance;
        }
        // tmcUpdate can also change the counter, which shifts the next capture; any value at or
        // below 0 here resets it to the interval.
        this.sampleCounter--;
        if (this.sampleCounter <= 0) {
            this.sampleCounter = this.sampleInterval;
        }
        if (handler != null) {
            handler.sendEmptyMessage(21);
        }
    }

    /**
     * Acts only when traffic-jam recalculation is on and an engine exists. It speaks a prompt,
     * asks the engine to reroute, selects route status when the engine returns 1, then posts route
     * success (11) before the jam notice (5).
     */
    @Override
    public void rerouteForTMC(int status, int jamDist, int jamTime) {
        try {
            //拥堵
            if (reCalculateForTrafficJam && engine != null) {

                // Status 0 does nothing, which is also the effect of the rerouteForTMC(0, 0, 0)
                // call in tmcUpdate.
                if (status == 0) {
                    return;
                }
                trafficJamLevel = jamDist;
                // A jam distance from 1 to 65534 is passed to listeners as the jam level; any
                // other value plays the alternative prompt and reports level 0.
                if (jamDist > 0 && jamDist < 65535) {
                    playNaviSound(0, "0000" + "发现前方拥堵,已为您重新规划");
                } else {
                    playNaviSound(0, "0000" + "发现前方有限行,已为您重新规划");
                    trafficJamLevel = 0;
                }
                int restStrategy = engine.rerouteForTraffic(status, jamTime);
                if (restStrategy == 1) {

                    engine.selectRoute(status);
                }
                // Message 11 uses routeCount and routeIds from the last successful route request,
                // since this method does not refresh them.
                if (handler != null) {
                    handler.sendEmptyMessage(11);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }


    }

    /**
     * Parses the prompt into navigationText and navigationTextType, then posts message 1. The
     * first four characters give the type, so "0000abc" yields type 0 and text "abc". Type 5003
     * instead looks the remainder up in ResourceProvider.voiceTexts and speaks a fixed prefix plus
     * the value found, or nothing if there is none.
     */
    @Override
    public void playNaviSound(int type, String text) {
        try {
            if (navigationText != null) {
                navigationText.delete(0, navigationText.length());
            } else {
                navigationText = new StringBuffer();
            }
            if (text != null) {
                // A non-numeric prefix throws NumberFormatException, caught below, which leaves
                // the buffer cleared and posts no message.
                if (text.length() >= 4) {
                    int encodeType = Integer.parseInt(text.substring(0, 4));
                    navigationTextType = encodeType;
                    if (encodeType == 5003) {
                        String voicePath = ResourceProvider.voiceTexts
                                .get(text.substring(4));
                        if (!TextUtils.isEmpty(voicePath)) {
                            navigationText.append("欢迎进入" + voicePath);
                        }
                    } else {
                        navigationText.append(text.substring(4));
                    }
                } else {
                    // Text shorter than four characters is spoken whole with type 0; null text
                    // posts an empty buffer with type 0.
                    navigationText.append(text);
                    navigationTextType = 0;
                }
            } else {
                navigationTextType = 0;
            }
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    @Override
    public void endEmulatorNavi() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    /**
     * Stores the index for message 3, where 0 is reported as arrival at the destination.
     */
    @Override
    public void arriveWay(int wayIndex) {
        try {
            arrivedWayIndex = wayIndex;
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Lets the engine release route state and drops the camera table so the next route loads its
     * own.
     */
    @Override
    public void routeDestroy() {
        try {
            if (engine != null) {
                engine.onRouteDestroy();
            }
            cameras = null;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Builds a fresh car state for each location so message 6 hands listeners a complete snapshot;
     * the timestamp is the device clock at receipt.
     */
    @Override
    public void carLocationChange(CarLocation location) {
        if (location == null) {
            return;
        }
        try {
            carState = new NaviCarState();
            carState.setBearing((float) location.m_CarDir);
            carState.setSpeed(location.m_Speed);
            carState.setMatchStatus(location.m_MatchStatus);
            carState.setCoord(new NaviLatLng(location.m_Latitude,
                    location.m_Longitude));
            carState.setTime(System.currentTimeMillis());
            if (handler != null) {
                handler.sendEmptyMessage(6);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the engine's route request result. retCode 1 is success: route ids are fetched and
     * selected, cameras are reloaded, and message 11 or 12 is posted. Any other code, including
     * one forced to 0 here, ends in message 12 with errorCode set.
     */
    @Override
    public void setRouteRequestState(int requestStatus, int retCode) {
        try {
            errorCode = retCode;
            if (retCode == 1) {
                ErrorLogger.log(new Object[]{"setRouteRequestState error_code = " + errorCode});

                int strategyFlag = -1;
                if (engine != null) {
                    // With serviceType 2, a route longer than 100000 is rejected: errorCode
                    // becomes 21 and retCode 0, so the final check posts failure.
                    if (NaviEngine.serviceType == 2 && engine.naviPath.getRouteLength() > 100000) {
                        errorCode = 21;
                        retCode = 0;
                    } else {

                        routeIds = engine.getRouteIds();
                        routeCount = engine.getRouteIds().length;
                        // One id goes to selectRoute and several go to selectRoutes; either
                        // returns the strategy flag, which must be 1 for success.
                        if (routeCount == 1) {
                            strategyFlag = engine
                                    .selectRoute(routeIds[0]);
                        } else {
                            strategyFlag = engine.selectRoutes(routeIds);
                        }
                        cameras = engine.getTbt().getAllCamera();
                    }
                }
                // Without success, and also when the engine is null so strategyFlag stays -1, only
                // request statuses 1 and 7 post a failure here; other statuses post nothing.
                if (retCode == 1 && listeners != null) {
                    if (routeCount >= 1 && strategyFlag == 1) {

                        handler.sendEmptyMessage(11);
                        // Status 7 marks a route switch: the pending flag makes message 11 re-push
                        // the current route, and a requested road switch adds a spoken
                        // confirmation chosen by engine.roadSwitchType.
                        if (requestStatus == 7) {
                            routeSwitchPending = true;
                            if (NaviEngine.roadSwitchRequested) {
                                String action = "";
                                NaviEngine.roadSwitchRequested = false;
                                switch (engine.roadSwitchType) {
                                    case 1:
                                        action = "已将路径切换到高架上";
                                        break;
                                    case 2:
                                        action = "已将路径切换到高架下";
                                        break;
                                    case 3:
                                        action = "已将路径切换到主路";
                                        break;
                                    case 4:
                                        action = "已将路径切换到辅路";
                                        break;
                                }
                                // For a roadSwitchType outside 1 to 4 the action stays empty, so
                                // an empty text is posted, and the type sent is whatever
                                // navigationTextType last held.
                                if (navigationText != null) {
                                    navigationText.delete(0, navigationText.length());
                                } else {
                                    navigationText = new StringBuffer();
                                }
                                navigationText.append(action);
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    } else if (requestStatus == 1) {
                        handler.sendEmptyMessage(12);
                    } else if (requestStatus == 7) {
                        handler.sendEmptyMessage(12);
                    }
                }


            }
            // The success branch also reaches this check, but retCode is still 1 there, so only
            // failures and the length rejection post here.
            if (retCode != 1) {
                handler.sendEmptyMessage(12);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void notifyMessage(int hotPlugNotify, int startType, int goalType, String startName) {

    }

    @Override
    public void lockScreenNaviTips(String text, int image, int index) {

    }

    /**
     * Counts traffic updates on the same sampleCounter that updateDirectionNavi uses; on reaching
     * 4 it calls rerouteForTMC with status 0 and sets the counter to 0. Message 7 is posted on
     * every call.
     */
    @Override
    public void tmcUpdate(int status, int jamDist, int jamTime) {
        this.sampleCounter++;
        if (this.sampleCounter == 4) {
            rerouteForTMC(0, 0, 0);
            this.sampleCounter = 0;
        }
        try {
            if (handler != null) {
                handler.sendEmptyMessage(7);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Posts the traffic-status message without touching the counter.
     */
    public void tmcUpdate() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(7);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

}
