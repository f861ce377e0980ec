// Stand-in for the native turn-by-turn navigation engine behind QualelinNavi (the native library
// cannot be had). It asks the route server for a route through FrameForTBT.requestHttp, as the
// engine does, and reads the answer: straight segments between the points given, with their
// lengths and times. Its init asks the licence server through AuthClient, as the engine's does;
// while the licence is refused it plans no route and starts no guidance (a test's grantLicence
// alone marks it granted). It drives guidance, GPS navigation, simulated navigation, off-route
// recalculation and arrival through FrameForTBT's callbacks, which hand them to the listeners.
package com.qualelin.api.navi;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.NaviAvoidBound;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.QualelinNaviGuide;
import com.qualelin.api.navi.model.QualelinNaviLink;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviStep;
import com.qualelin.api.navi.model.QualelinTrafficStatus;
import com.qualelin.tbt.Camera;
import com.qualelin.tbt.AuthClient;
import com.qualelin.tbt.CarLocation;
import com.qualelin.tbt.DGNaviInfo;
import com.qualelin.tbt.DirectionNaviInfo;
import com.qualelin.tbt.FrameForTBT;
import com.qualelin.tbt.GPSDataInfo;
import com.qualelin.tbt.LinkStatus;
import com.qualelin.tbt.NaviAction;
import com.qualelin.tbt.NaviStaticInfo;
import com.qualelin.tbt.TbtTask;
import com.qualelin.tbt.device.Digest;
import com.qualelin.tbt.device.RequestConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NaviEngine {

    /** 1: requests go to the truck host; 2: routes over 100 km are refused. */
    public static int serviceType = 0;
    public static boolean roadSwitchRequested = false;

    /** Navigation types (QualelinNavi.GPSNaviMode, EmulatorNaviMode). */
    static final int GPS_NAVI = 1;
    static final int EMULATOR_NAVI = 2;
    /** Request id of a route request (FrameForTBT.requestHttp). */
    static final int REQUEST_ROUTE = 1;
    /** Request status of a first calculation and of a recalculation (setRouteRequestState). */
    static final int STATUS_CALCULATE = 1;
    static final int STATUS_RECALCULATE = 2;
    /** Error codes of a failed calculation: network failure, bad answer, no route. */
    static final int ERROR_NETWORK = 2;
    static final int ERROR_ANSWER = 4;
    /** Error code of a calculation refused because the licence was refused. */
    static final int ERROR_LICENCE = 7;
    /** Assist action of the step that leaves a waypoint (the detail list puts the waypoint's row before it). */
    static final int ASSIST_WAYPOINT = 35;
    /** Off the route when the fix is farther than this from it (m). */
    static final int OFF_ROUTE_DISTANCE = 50;
    /** Arrived when this close to the end of the route (m). */
    static final int ARRIVE_DISTANCE = 20;
    /** Turn icons of the guidance: left, right, straight, destination. */
    static final int ICON_LEFT = 2;
    static final int ICON_RIGHT = 3;
    static final int ICON_STRAIGHT = 9;
    static final int ICON_DESTINATION = 15;

    private static NaviEngine instance;

    public Tbt tbt = new Tbt();
    public RequestManager requestManager = new RequestManager();
    public QualelinNaviPath naviPath;
    public final Object lock = new Object();
    public int roadSwitchType;

    private final Context context;
    private final FrameForTBT frame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;

    private String authFilePath;
    /** The licence server's answer to init's request; licenceGranted is set only by a test's grantLicence. */
    private volatile boolean licensed;
    private volatile boolean licenceGranted;
    private String localDataPath;
    private HashMap<Integer, QualelinNaviPath> paths = new HashMap<Integer, QualelinNaviPath>();
    private int[] routeIds = new int[0];
    private int selectedRouteId = -1;
    private int nextTaskId = 0;
    private int pendingTaskId = -1;
    private int pendingStatus = STATUS_CALCULATE;
    private List<NaviLatLng> lastStarts;
    private List<NaviLatLng> lastWays;
    private List<NaviLatLng> lastEnds;
    private int lastStrategy = PathPlanningStrategy.DRIVING_DEFAULT;

    /** 0: not navigating; else GPS_NAVI or EmulatorNaviMode. */
    private int naviType = 0;
    private boolean paused;
    private int emulatorSpeed = 60;
    /** Metres driven along the current path. */
    private double driven;
    private int announcedStep = -1;
    private int arrivedWays;
    /** Waypoints already passed when the current route was calculated. */
    private int waysBefore;
    private boolean recalculating;
    private int rerouteCount;

    private boolean gpsStarted;
    private boolean gpsReady;
    private LocationListener externalLocationListener;
    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
    private final LinkedList<GPSDataInfo> recentGps = new LinkedList<GPSDataInfo>();
    private boolean saveGpsNmea;
    private String nmeaPath;

    private boolean dirNavi;
    private NaviLatLng dirStart;
    private NaviLatLng dirEnd;

    private NaviEngine(Context context) {
        this.context = context;
        this.frame = new FrameForTBT(context, this);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized NaviEngine getInstance(Context context) {
        if (instance == null) {
            instance = new NaviEngine(context);
        }
        return instance;
    }

    /**
     * Asks the licence server on the request thread, so route requests queued after it wait for
     * the answer; reports it through onInitNaviSuccess or onInitNaviFailure.
     */
    public void init(String authFilePath) {
        this.authFilePath = authFilePath;
        requestManager.execute(new Runnable() {
            @Override
            public void run() {
                licensed = AuthClient.checkAuth(context, new RequestConfig());
                if (isLicensed()) {
                    frame.initSuccess();
                } else {
                    frame.initFailure();
                }
            }
        });
    }

    /**
     * For tests only: marks the licence granted for the engine of the application (made here if
     * there is none yet) until it is destroyed. The licence server itself always refuses.
     */
    public static void grantLicence(Context context) {
        getInstance(context.getApplicationContext()).licenceGranted = true;
    }

    private boolean isLicensed() {
        return licensed || licenceGranted;
    }

    public void setAuthFilePath(String authFilePath) {
        this.authFilePath = authFilePath;
    }

    public void setLocalDataPath(String path) {
        this.localDataPath = path;
    }

    public void destroy() {
        stopNavi();
        stopGPS();
        frame.destroy();
        requestManager.shutdown();
        synchronized (NaviEngine.class) {
            instance = null;
        }
    }

    public void addNaviListener(QualelinNaviListener listener) {
        frame.setMapNaviListener(listener);
    }

    public void removeNaviListener(QualelinNaviListener listener) {
        frame.removeNaviListener(listener);
    }

    public void setReCalculateRouteForYaw(boolean enable) {
        frame.setReCalculateRouteForYaw(enable);
    }

    public void setReCalculateRouteForTrafficJam(boolean enable) {
        frame.setReCalculateRouteForTrafficJam(enable);
    }

    // ---- route calculation ----

    public boolean calculateRoute(List<NaviLatLng> starts, List<NaviLatLng> ends, int strategy, boolean offline) {
        return calculateRoute(starts, null, ends, strategy, offline, null, null);
    }

    /**
     * Sends a route request to the route server; the answer comes back through Tbt.receiveNetData.
     * Returns false when there is no start or end point. While the licence is refused the request
     * is not sent and the calculation fails with ERROR_LICENCE.
     */
    public boolean calculateRoute(final List<NaviLatLng> starts, List<NaviLatLng> ways, final List<NaviLatLng> ends,
                                  final int strategy, boolean offline, String avoidRoad, List<NaviAvoidBound> avoidBounds) {
        if (starts == null || starts.isEmpty() || ends == null || ends.isEmpty()) {
            return false;
        }
        lastStarts = starts;
        lastWays = ways == null ? new ArrayList<NaviLatLng>() : ways;
        lastEnds = ends;
        lastStrategy = strategy;
        final List<NaviLatLng> requestWays = lastWays;
        requestManager.execute(new Runnable() {
            @Override
            public void run() {
                if (isLicensed()) {
                    sendRouteRequest(starts.get(0), requestWays, ends.get(0), strategy, STATUS_CALCULATE);
                } else {
                    finishRouteRequest(STATUS_CALCULATE, ERROR_LICENCE);
                }
            }
        });
        return true;
    }

    private void sendRouteRequest(NaviLatLng start, List<NaviLatLng> ways, NaviLatLng end, int strategy, int status) {
        StringBuilder body = new StringBuilder();
        body.append("start=").append(point(start));
        body.append("&way=");
        for (int i = 0; i < ways.size(); i++) {
            body.append(i == 0 ? "" : ";").append(point(ways.get(i)));
        }
        body.append("&end=").append(point(end));
        body.append("&strategy=").append(strategy);
        // NetRequest puts the API key after the last '='.
        body.append("&ak=");
        synchronized (lock) {
            pendingTaskId = ++nextTaskId;
            pendingStatus = status;
        }
        frame.requestHttp(REQUEST_ROUTE, pendingTaskId, 0, "navi/route", "", body.toString().getBytes(), 10000);
    }

    private static String point(NaviLatLng p) {
        return p.getLongitude() + "," + p.getLatitude();
    }

    /**
     * Reads the route server's answer: {"status":0,"routes":[{"id","strategy","steps":[{"coords":
     * [[lon,lat],...],"length","time"}]}]}. Returns false when it is not a route.
     */
    boolean readRoutes(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            if (json.optInt("status", -1) != 0) {
                return false;
            }
            JSONArray routes = json.getJSONArray("routes");
            HashMap<Integer, QualelinNaviPath> newPaths = new HashMap<Integer, QualelinNaviPath>();
            int[] ids = new int[routes.length()];
            for (int r = 0; r < routes.length(); r++) {
                JSONObject route = routes.getJSONObject(r);
                JSONArray jsonSteps = route.getJSONArray("steps");
                List<QualelinNaviStep> steps = new ArrayList<QualelinNaviStep>();
                List<NaviLatLng> ways = new ArrayList<NaviLatLng>();
                for (int s = 0; s < jsonSteps.length(); s++) {
                    JSONObject step = jsonSteps.getJSONObject(s);
                    JSONArray jsonCoords = step.getJSONArray("coords");
                    List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
                    for (int c = 0; c < jsonCoords.length(); c++) {
                        JSONArray lonLat = jsonCoords.getJSONArray(c);
                        coords.add(new NaviLatLng(lonLat.getDouble(1), lonLat.getDouble(0)));
                    }
                    int length = step.getInt("length");
                    List<QualelinNaviLink> links = new ArrayList<QualelinNaviLink>();
                    links.add(new QualelinNaviLink(step.optString("road", ""), length, coords));
                    NaviAction action = new NaviAction();
                    action.m_MainAction = s == jsonSteps.length() - 1 ? ICON_DESTINATION : turnIcon(jsonSteps, s);
                    action.m_AssitAction = s > 0 ? ASSIST_WAYPOINT : 0;
                    steps.add(new QualelinNaviStep(coords, length, step.getInt("time"), links, action));
                    if (s > 0) {
                        ways.add(coords.get(0));
                    }
                }
                NaviLatLng start = steps.get(0).getCoords().get(0);
                List<NaviLatLng> last = steps.get(steps.size() - 1).getCoords();
                ids[r] = route.getInt("id");
                newPaths.put(ids[r], new QualelinNaviPath(start, last.get(last.size() - 1), ways, steps,
                        route.getInt("strategy")));
            }
            synchronized (lock) {
                paths = newPaths;
                routeIds = ids;
                naviPath = newPaths.get(ids[0]);
                selectedRouteId = ids[0];
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The turn at the end of step s, from the bearings of step s and step s+1. */
    private static int turnIcon(JSONArray steps, int s) throws Exception {
        JSONArray a = steps.getJSONObject(s).getJSONArray("coords");
        JSONArray b = steps.getJSONObject(s + 1).getJSONArray("coords");
        double in = bearing(a.getJSONArray(0), a.getJSONArray(a.length() - 1));
        double out = bearing(b.getJSONArray(0), b.getJSONArray(b.length() - 1));
        double turn = (out - in + 540) % 360 - 180;
        if (turn < -30) {
            return ICON_LEFT;
        }
        return turn > 30 ? ICON_RIGHT : ICON_STRAIGHT;
    }

    private static double bearing(JSONArray from, JSONArray to) throws Exception {
        return bearing(from.getDouble(1), from.getDouble(0), to.getDouble(1), to.getDouble(0));
    }

    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Recalculates from the car's position to the end of the current route. */
    public boolean reCalculateRoute(int routeIndex) {
        if (naviPath == null || lastEnds == null) {
            return false;
        }
        NaviLatLng from = carPosition();
        List<NaviLatLng> ways = new ArrayList<NaviLatLng>(lastWays.subList(Math.min(arrivedWays, lastWays.size()), lastWays.size()));
        recalculating = true;
        rerouteCount++;
        sendRouteRequest(from, ways, lastEnds.get(0), naviPath.getStrategy(), STATUS_RECALCULATE);
        return true;
    }

    /** No alternative route is known for traffic; 0 keeps the current one. */
    public int rerouteForTraffic(int status, int jamTime) {
        return 0;
    }

    public int[] getRouteIds() {
        return routeIds;
    }

    public int[] getAllRouteIds() {
        return routeIds;
    }

    public HashMap<Integer, QualelinNaviPath> getNaviPaths() {
        return paths;
    }

    public QualelinNaviPath getNaviPath() {
        return naviPath;
    }

    /** Returns 1 when the route exists and is now the current one. */
    public int selectRoute(int routeId) {
        QualelinNaviPath path = paths.get(routeId);
        if (path == null) {
            return -1;
        }
        naviPath = path;
        selectedRouteId = routeId;
        return 1;
    }

    public int selectRoutes(int[] ids) {
        return ids.length > 0 ? selectRoute(ids[0]) : -1;
    }

    public int selectRouteId(int routeId) {
        return selectRoute(routeId);
    }

    public Object getCurrentRoute() {
        return naviPath;
    }

    public void updateRoute(Object route) {
        if (route instanceof QualelinNaviPath) {
            naviPath = (QualelinNaviPath) route;
        }
    }

    public void onRouteDestroy() {
    }

    /** Takes a route handed in from outside: one step through the points given. */
    public int pushRouteData(int routeId, int serverId, byte[] data, int length, List<NaviLatLng> points) {
        if (points.size() < 2) {
            return 0;
        }
        int len = 0;
        for (int i = 1; i < points.size(); i++) {
            len += distance(points.get(i - 1), points.get(i));
        }
        List<QualelinNaviLink> links = new ArrayList<QualelinNaviLink>();
        links.add(new QualelinNaviLink("", len, points));
        NaviAction action = new NaviAction();
        action.m_MainAction = ICON_DESTINATION;
        List<QualelinNaviStep> steps = new ArrayList<QualelinNaviStep>();
        steps.add(new QualelinNaviStep(points, len, (int) (len / (emulatorSpeed / 3.6)), links, action));
        synchronized (lock) {
            paths = new HashMap<Integer, QualelinNaviPath>();
            paths.put(routeId, new QualelinNaviPath(points.get(0), points.get(points.size() - 1),
                    new ArrayList<NaviLatLng>(), steps, lastStrategy));
            routeIds = new int[]{routeId};
            naviPath = paths.get(routeId);
            selectedRouteId = routeId;
        }
        return 1;
    }

    public int getEngineType() {
        return 0;
    }

    public int getNaviType() {
        return naviType;
    }

    public NaviInfo getNaviInfo() {
        return frame.getNaviInfo();
    }

    public List<QualelinNaviGuide> getNaviGuideList() {
        List<QualelinNaviGuide> guides = new ArrayList<QualelinNaviGuide>();
        if (naviPath != null) {
            for (int i = 0; i < naviPath.getStepsCount(); i++) {
                guides.add(new QualelinNaviGuide());
            }
        }
        return guides;
    }

    /** No traffic data: the distance asked for is one stretch of unknown status (0). */
    public List<QualelinTrafficStatus> getTrafficStatuses(int startDistance, int distance) {
        List<QualelinTrafficStatus> statuses = new ArrayList<QualelinTrafficStatus>();
        if (distance > 0) {
            statuses.add(new QualelinTrafficStatus(distance, 0));
        }
        return statuses;
    }

    public CameraProvider getCameraProvider() {
        return new CameraProvider();
    }

    public Tbt getTbt() {
        return tbt;
    }

    public String[] getLinkDetailInfo() {
        return null;
    }

    public void getLimitDetailInfo(int routeId, int[] links, int flag) {
        frame.setDetailRequestState(0, 0);
    }

    public int isSwitchParallelRoad(int routeIndex, int linkIndex) {
        return 0;
    }

    public void switchParallelRoad() {
    }

    public void setDetectedMode(int mode) {
    }

    public int setLicensePlateNumber(String number, int type) {
        return 1;
    }

    public int setRouteCalcMode(int mode) {
        return 1;
    }

    public void setRouteProtocol(int i, int protocol) {
    }

    public void setTruckWeight(float weight) {
    }

    public boolean playNaviSound() {
        if (naviPath == null) {
            return false;
        }
        announcedStep = -1;
        guide();
        return true;
    }

    public NaviLatLng getEndPoint() {
        if (dirNavi) {
            return dirEnd;
        }
        return naviPath == null ? null : naviPath.getEndPoint();
    }

    // ---- navigation ----

    /**
     * Starts guidance on the current route: GPS fixes (GPS started here) or the emulator move the
     * car. While the licence is refused nothing starts and onInitNaviFailure is reported.
     */
    public boolean startNavi(int type) {
        if (!isLicensed()) {
            frame.initFailure();
            return false;
        }
        if (naviPath == null || (type != GPS_NAVI && type != EMULATOR_NAVI)) {
            return false;
        }
        stopNavi();
        naviType = type;
        paused = false;
        driven = 0;
        announcedStep = -1;
        arrivedWays = 0;
        waysBefore = 0;
        frame.onStartNavi(type);
        if (type == EMULATOR_NAVI) {
            handler.post(emulatorTick);
        } else {
            startGPS();
            guide();
        }
        return true;
    }

    public void pauseNavi() {
        paused = true;
    }

    public void resumeNavi() {
        if (paused) {
            paused = false;
            if (naviType == EMULATOR_NAVI) {
                handler.removeCallbacks(emulatorTick);
                handler.post(emulatorTick);
            }
        }
    }

    /** Stops guidance and the GPS that it started. */
    public void stopNavi() {
        handler.removeCallbacks(emulatorTick);
        naviType = 0;
        stopGPS();
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    /** One second of simulated driving at the emulator speed. */
    private final Runnable emulatorTick = new Runnable() {
        @Override
        public void run() {
            if (naviType != EMULATOR_NAVI || paused) {
                return;
            }
            driven = Math.min(driven + emulatorSpeed / 3.6, naviPath.getAllLength());
            guide();
            if (driven >= naviPath.getAllLength()) {
                naviType = 0;
                frame.arriveWay(0);
                frame.endEmulatorNavi();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Reports the car at the driven distance: location, guidance, the voice prompt at the start of
     * each step and the waypoints passed.
     */
    private void guide() {
        QualelinNaviPath path = naviPath;
        List<QualelinNaviStep> steps = path.getSteps();
        int stepIndex = 0;
        double stepStart = 0;
        while (stepIndex < steps.size() - 1 && driven >= stepStart + steps.get(stepIndex).getLength()) {
            stepStart += steps.get(stepIndex).getLength();
            stepIndex++;
        }
        QualelinNaviStep step = steps.get(stepIndex);
        double inStep = driven - stepStart;
        NaviLatLng from = step.getCoords().get(0);
        NaviLatLng to = step.getCoords().get(step.getCoords().size() - 1);
        double f = step.getLength() == 0 ? 1 : Math.min(1, inStep / step.getLength());
        NaviLatLng car = new NaviLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
        int dir = (int) bearing(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        int speed = naviType == EMULATOR_NAVI ? emulatorSpeed : currentGpsSpeed();

        CarLocation location = new CarLocation();
        location.m_Latitude = car.getLatitude();
        location.m_Longitude = car.getLongitude();
        location.m_CarDir = dir;
        location.m_Speed = speed;
        location.m_MatchStatus = 1;
        location.m_time = System.currentTimeMillis();
        frame.carLocationChange(location);

        int routeRemain = (int) Math.round(path.getAllLength() - driven);
        DGNaviInfo info = new DGNaviInfo();
        info.m_Type = naviType;
        info.m_CurSegNum = stepIndex;
        info.m_CurLinkNum = 0;
        info.m_SegRemainDis = (int) Math.round(step.getLength() - inStep);
        info.m_RouteRemainDis = routeRemain;
        info.m_RouteRemainTime = path.getAllLength() == 0 ? 0
                : (int) ((long) path.getAllTime() * routeRemain / path.getAllLength());
        info.m_Icon = step.getSegNaviAction().m_MainAction;
        info.m_CurRoadName = step.getLinks().get(0).getRoadName();
        info.m_NextRoadName = stepIndex + 1 < steps.size() ? steps.get(stepIndex + 1).getLinks().get(0).getRoadName() : "";
        info.m_Speed = speed;
        info.m_Latitude = car.getLatitude();
        info.m_Longitude = car.getLongitude();
        frame.updateNaviInfo(info);

        if (stepIndex != announcedStep && routeRemain > 0) {
            announcedStep = stepIndex;
            String action = stepIndex == steps.size() - 1 ? "到达目的地"
                    : step.getSegNaviAction().m_MainAction == ICON_LEFT ? "左转"
                    : step.getSegNaviAction().m_MainAction == ICON_RIGHT ? "右转" : "直行";
            frame.playNaviSound(1, "0001沿当前道路行驶" + info.m_SegRemainDis + "米后" + action);
        }
        // A waypoint is passed at the end of each step but the last.
        int waysPassed = waysBefore + Math.min(stepIndex, path.getWayPoint().size());
        while (arrivedWays < waysPassed && !recalculating) {
            arrivedWays++;
            frame.arriveWay(arrivedWays);
        }
    }

    private NaviLatLng carPosition() {
        if (!recentGps.isEmpty() && naviType == GPS_NAVI) {
            GPSDataInfo last = recentGps.getLast();
            return new NaviLatLng(last.lat, last.lon);
        }
        NaviInfo info = frame.getNaviInfo();
        if (info != null) {
            return info.getCoord();
        }
        return naviPath.getStartPoint();
    }

    private int currentGpsSpeed() {
        return recentGps.isEmpty() ? 0 : recentGps.getLast().speed;
    }

    // ---- GPS ----

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setGPSInfo(1, location);
            if (externalLocationListener != null) {
                externalLocationListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            frame.onGpsOpenStatus(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            frame.onGpsOpenStatus(false);
        }
    };

    public void startGPS() {
        startGPS(1000, 0);
    }

    public void startGPS(long minTime, int minDistance) {
        if (gpsStarted) {
            return;
        }
        gpsStarted = true;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);
        frame.onGpsOpenStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public void stopGPS() {
        if (gpsStarted) {
            gpsStarted = false;
            locationManager.removeUpdates(gpsListener);
        }
    }

    public boolean isGpsReady() {
        return gpsReady;
    }

    public void setLocationListener(LocationListener listener) {
        this.externalLocationListener = listener;
    }

    /**
     * Android no longer reports GpsStatus (only GnssStatus), so the listeners are kept and never
     * called, and there is no status to give.
     */
    public void addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
    }

    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    public GpsStatus getGpsStatus() {
        return null;
    }

    public boolean saveGpsNmea(boolean enable, String path) {
        saveGpsNmea = enable;
        nmeaPath = path;
        return true;
    }

    public boolean isSaveGpsNmea() {
        return saveGpsNmea;
    }

    /**
     * A GPS fix: in GPS navigation the car is matched to the route (or found off it), in
     * direction navigation the distance and direction to the end are reported.
     */
    public void setGPSInfo(int type, Location location) {
        gpsReady = true;
        GPSDataInfo fix = new GPSDataInfo();
        fix.lat = location.getLatitude();
        fix.lon = location.getLongitude();
        fix.speed = (short) (location.getSpeed() * 3.6);
        fix.angle = (short) location.getBearing();
        recentGps.add(fix);
        if (recentGps.size() > 10) {
            recentGps.removeFirst();
        }
        NaviLatLng p = new NaviLatLng(location.getLatitude(), location.getLongitude());
        if (dirNavi) {
            DirectionNaviInfo info = new DirectionNaviInfo();
            info.m_Latitude = p.getLatitude();
            info.m_Longitude = p.getLongitude();
            info.m_CarDir = (int) location.getBearing();
            info.m_EndPntAngle = (int) bearing(p.getLatitude(), p.getLongitude(), dirEnd.getLatitude(), dirEnd.getLongitude());
            info.m_Speed = fix.speed;
            frame.updateDirectionNavi(info);
            return;
        }
        if (naviType != GPS_NAVI || paused || recalculating) {
            return;
        }
        double[] match = matchToRoute(p);
        if (match[1] > OFF_ROUTE_DISTANCE) {
            frame.offRoute(1);
            return;
        }
        driven = match[0];
        guide();
        if (naviPath.getAllLength() - driven <= ARRIVE_DISTANCE) {
            naviType = 0;
            frame.arriveWay(0);
        }
    }

    /** {distance along the route of the nearest point, distance of the fix from it} in metres. */
    private double[] matchToRoute(NaviLatLng p) {
        double best = Double.MAX_VALUE;
        double along = 0;
        double stepStart = 0;
        for (QualelinNaviStep step : naviPath.getSteps()) {
            NaviLatLng a = step.getCoords().get(0);
            NaviLatLng b = step.getCoords().get(step.getCoords().size() - 1);
            // Local flat projection around a (metres).
            double kx = 111320 * Math.cos(Math.toRadians(a.getLatitude()));
            double bx = (b.getLongitude() - a.getLongitude()) * kx;
            double by = (b.getLatitude() - a.getLatitude()) * 110540;
            double px = (p.getLongitude() - a.getLongitude()) * kx;
            double py = (p.getLatitude() - a.getLatitude()) * 110540;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double dx = px - t * bx;
            double dy = py - t * by;
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d < best) {
                best = d;
                along = stepStart + t * step.getLength();
            }
            stepStart += step.getLength();
        }
        return new double[]{along, best};
    }

    private static int distance(NaviLatLng a, NaviLatLng b) {
        return (int) Math.round(Digest.calculateDistance(a.getLongitude(), a.getLatitude(), b.getLongitude(), b.getLatitude()));
    }

    // ---- direction navigation (no route) ----

    public void startDirNavi(List<NaviLatLng> starts, List<NaviLatLng> ways, List<NaviLatLng> ends) {
        dirStart = starts.get(0);
        dirEnd = ends.get(0);
        dirNavi = true;
    }

    public void stopDirNavi() {
        dirNavi = false;
    }

    public NaviLatLng getDirNaviStartPos() {
        return dirStart;
    }

    public NaviLatLng getDirNaviEndPos() {
        return dirEnd;
    }

    /** Runs the engine's HTTP requests (TbtTask) one after another on a worker thread. */
    public class RequestManager {

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void addTask(final TbtTask task) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        }

        void execute(Runnable work) {
            executor.execute(work);
        }

        void shutdown() {
            executor.shutdown();
        }
    }

    /** The cameras on the current route; straight segments carry none. */
    public class CameraProvider {

        public Camera[] getAllCamera() {
            return tbt.getAllCamera();
        }
    }

    /** The engine's core: network answers, route facts and driving statistics. */
    public class Tbt {

        public void receiveNetData(int type, int taskId, byte[] data, int length) {
            int status;
            synchronized (lock) {
                if (type != REQUEST_ROUTE || taskId != pendingTaskId) {
                    return;
                }
                pendingTaskId = -1;
                status = pendingStatus;
            }
            final boolean ok = readRoutes(data);
            finishRouteRequest(status, ok ? 1 : ERROR_ANSWER);
        }

        public void setNetRequestState(int type, int taskId, int state) {
            int status;
            synchronized (lock) {
                if (type != REQUEST_ROUTE || taskId != pendingTaskId) {
                    return;
                }
                pendingTaskId = -1;
                status = pendingStatus;
            }
            finishRouteRequest(status, ERROR_NETWORK);
        }

        public int pushRouteData(int routeId, int serverId, byte[] data, int length) {
            return readRoutes(data) ? 1 : 0;
        }

        public Camera[] getAllCamera() {
            return new Camera[0];
        }

        public int getRouteLength() {
            return naviPath == null ? 0 : naviPath.getAllLength();
        }

        public int getLinkTrafficStatusCount(int stepIndex, int linkIndex) {
            return 1;
        }

        public LinkStatus getLinkTrafficStatus(int stepIndex, int linkIndex, int index) {
            QualelinNaviStep step = naviPath.getSteps().get(stepIndex);
            LinkStatus status = new LinkStatus();
            status.m_LinkLen = step.getLength();
            status.m_PassTime = step.getTime();
            status.m_Status = 0;
            return status;
        }

        public int getLinkLimitStatus(int routeIndex, int linkIndex) {
            return 0;
        }

        public NaviStaticInfo getNaviStaticInfo() {
            NaviStaticInfo info = new NaviStaticInfo();
            info.m_nDrivenDist = (int) driven;
            info.m_nRerouteCount = rerouteCount;
            if (naviPath != null) {
                info.m_nEstimateDist = naviPath.getAllLength();
                info.m_nEstimateTime = naviPath.getAllTime();
            }
            return info;
        }

        public GPSDataInfo[] getRecentGPS(int count, int a, int b) {
            int n = Math.min(count, recentGps.size());
            return recentGps.subList(recentGps.size() - n, recentGps.size()).toArray(new GPSDataInfo[n]);
        }

        public int setDepartureTime(int time) {
            return 1;
        }

        public void setGPSState(int state) {
            gpsReady = state != 0;
        }

        public int setTruckInfomation(float height, float width, float length, float load) {
            return 1;
        }

        public void playLinkDetailInfo(int open) {
        }
    }

    /**
     * Reports the end of a route request on the main thread. After a recalculation guidance goes on
     * from the start of the new route.
     */
    private void finishRouteRequest(final int status, final int retCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_RECALCULATE && retCode == 1) {
                    driven = 0;
                    announcedStep = -1;
                    waysBefore = arrivedWays;
                }
                recalculating = false;
                frame.setRouteRequestState(status, retCode);
                if (status == STATUS_RECALCULATE && retCode == 1 && naviType != 0) {
                    guide();
                }
            }
        });
    }
}
