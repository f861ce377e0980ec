/*
 * Turns walking route data into the OnFootNaviResult model that the route screens read, and holds
 * the query state around it: start and end POIs, the method string, the focus index and the
 * station count. Two parsers fill the result: parseDataForFoot pushes raw bytes into the
 * navigation engine singleton and reads each route back by id, while parseSearchDataForFoot
 * converts a route-search WalkRouteResult. For each route, both build sections with
 * pixel-projected points and a start direction, then a display list made of a start item, one item
 * per section that produces one, and an end item. The start and end POIs must be set before either
 * parser runs.
 */
package com.ixravik.route.foot;

import android.content.Context;
import android.content.Intent;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.CalculateUtil;
import com.nordafen.library.util.Projection;
import com.ixravik.map.MapApplication;
import com.ixravik.map.model.POI;
import unnamed.HalfWidthConverter;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.model.OnFootNaviSection;
import com.ixravik.route.model.RouteFootListItemData;
import com.qualelin.api.navi.QualelinNavi;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviStep;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.WalkPath;
import com.qualelin.api.services.route.WalkRouteResult;
import com.qualelin.api.services.route.WalkStep;
import com.qualelin.tbt.NaviAction;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.CategoryHelper;
import unnamed.CarNaviLauncher;
import unnamed.LocationProvider;

/**
 * 步行路线结构化数据<br>
 */
public class RouteFootResultData implements IFootRouteResult {
    /** 步行起终点 */
    private POI footStartPOI, footEndPOI;

    /**
     * Copies cloned lazily from the start and end POIs. Once made they are kept, because neither
     * reset nor the POI setters clear them.
     */
    private POI share_from_poi, share_to_poi;

    /** 步乘方式 */
    private String footType = "0";

    /** 步行路径规划数据 */
    private OnFootNaviResult footNaviResult;

    /** 步行公交站个数 */
    private int stationsCount = 0;

    /** 当前聚焦的站信息 */
    private int focusStationIndex = 0;

    /**
     * Per-route fee values, copied onto the route with the same index when present; routes beyond
     * the array's length get none.
     */
    private int[] taxiFee;

    /**
     * City codes cached from the POIs on first read; like the share copies, reset does not clear
     * them.
     */
    private String fromCityCode = null;
    private String toCityCode = null;

    private int titleIcons = 7;

    private Context context;

    /**
     * Starts with the application context; setContext can replace it.
     */
    public RouteFootResultData() {
        this.context = MapApplication.getContext();
    }

    public void setContext(Context p_Context) {
        this.context = p_Context;
    }

    @Override
    public void reset() {
        footNaviResult = null;
        focusStationIndex = 0;
        stationsCount = 0;
        footStartPOI = null;
        footEndPOI = null;
        footType = "0";
    }

    @Override
    public boolean hasData() {
        // True only when both POIs are set and at least one parsed path exists, whatever those
        // paths contain.
        return footStartPOI != null && footEndPOI != null && footNaviResult != null
                && footNaviResult.onFootNaviPaths != null
                && footNaviResult.onFootNaviPaths.length != 0;
    }

    @Override
    public Class<RouteFootResultData> getClassType() {
        return RouteFootResultData.class;
    }

    @Override
    public void setFromPOI(POI p_Start) {
        this.footStartPOI = p_Start;
    }

    @Override
    public void setToPOI(POI p_End) {
        this.footEndPOI = p_End;
    }

    @Override
    public void setMethod(String p_Method) {
        this.footType = p_Method;
    }

    @Override
    public POI getFromPOI() {

        return this.footStartPOI;
    }

    @Override
    public POI getShareFromPOI() {
        // The first call needs footStartPOI set, since the clone is taken from it.
        if (null == share_from_poi) {
            share_from_poi = footStartPOI.clone();
        }
        return share_from_poi;
    }

    @Override
    public POI getToPOI() {
        return footEndPOI;
    }

    @Override
    public POI getShareToPOI() {
        // The browser fragment's arrival page reads this copy for the destination name.
        if (null == share_to_poi) {
            share_to_poi = footEndPOI.clone();
        }
        return share_to_poi;
    }

    @Override
    public String getFromCityCode() {
        if (null == fromCityCode && null != footStartPOI) {
            fromCityCode = footStartPOI.getCityCode();
        }
        return fromCityCode;
    }

    @Override
    public String getToCityCode() {
        if (null == toCityCode && null != footEndPOI) {
            toCityCode = footEndPOI.getCityCode();
        }
        return toCityCode;
    }

    @Override
    public OnFootNaviResult getOnFootPlanResult() {
        return footNaviResult;
    }

    @Override
    public void setFocusStationIndex(int stationIndex) {
        this.focusStationIndex = stationIndex;
    }

    /**
     * The browser fragment writes this on each focus change and reads it back when it starts, so
     * the focused step is kept between visits.
     */
    @Override
    public int getFocusStationIndex() {
        return this.focusStationIndex;
    }

    @Override
    public void setStationsCount(int count) {
        this.stationsCount = count;
    }

    @Override
    public int getStationsCount() {
        return this.stationsCount;
    }

    @Override
    public String getMethod() {
        return this.footType;
    }

    /**
     * Delegates to the byte parser, so the method string should be set first; it selects the
     * engine's navigation mode and route type.
     */
    @Override
    public boolean parseData(byte[] data) {
        return parseDataForFoot(data);
    }

    /**
     * Returns false for null or empty input without touching the engine. The bytes are stored
     * before parsing, so getRouteData returns them even if parsing then fails. The start and end
     * POIs are dereferenced before the try, so they must be set. Any exception inside the try is
     * logged and returns false, and the previous footNaviResult stays in place because it is only
     * assigned at the end.
     */
    public boolean parseDataForFoot(byte[] routeData) {
        if (null == routeData || routeData.length == 0) {
            return false;
        }
        this.routeData = routeData;

        QualelinNavi navi = QualelinNavi.getInstance(LocationProvider.getAppContext());
        int routeType = CategoryHelper.getRouteType(getMethod());
        int routeCount = navi.pushRouteData(CategoryHelper.getNaviMode(getMethod()),
                routeType, routeData, routeData.length);
        // The engine reports how many routes it accepted; zero or fewer means failure.
        if (routeCount <= 0) {
            return false;
        }
        // The route count is then taken from the engine's full list of route ids, and it sizes the
        // path array and the loop below.
        routeCount = navi.getAllRouteID().length;
        OnFootNaviResult footPlanResult = new OnFootNaviResult();
        footPlanResult.startX = footStartPOI.getPoint().x;
        footPlanResult.startY = footStartPOI.getPoint().y;
        footPlanResult.endX = footEndPOI.getPoint().x;
        footPlanResult.endY = footEndPOI.getPoint().y;

        footPlanResult.pathNum = routeCount;
        footPlanResult.onFootNaviPaths = new OnFootNaviPath[footPlanResult.pathNum];

        int m_nRouteIndex = 0;
        int m_nSectionIndex = 0;
        int m_nRouteCount = 0;
        try {
            // Because the first three bytes are read here, input shorter than three bytes ends in
            // the catch and returns false.
            byte navigationType = routeData[0];
            byte m_byReserved = routeData[1];
            byte m_byReserved2 = routeData[2];
            m_nRouteCount = routeCount;
            footPlanResult.pathNum = m_nRouteCount;
            footPlanResult.onFootNaviPaths = new OnFootNaviPath[footPlanResult.pathNum];

            for (m_nRouteIndex = 0; m_nRouteIndex < footPlanResult.pathNum; m_nRouteIndex++) {
                // Each route is read by its own id, not from the engine's current path.
                QualelinNaviPath naviPath = navi.getNaviPaths().get(navi.getAllRouteID()[m_nRouteIndex]);
                OnFootNaviPath footRoute = new OnFootNaviPath();
                footRoute.startPOI = footStartPOI;
                footRoute.endPOI = footEndPOI;

                // Each engine step becomes one section, so the step count sizes the section array.
                int sectionCount = naviPath.getStepsCount();
                // The path object is new, so this sum equals this route's length.
                footRoute.pathlength += naviPath.getAllLength();
                footRoute.sectionNum = sectionCount;
                footRoute.onFootNaviSections = new OnFootNaviSection[footRoute.sectionNum];
                // A route gets a fee only when the fee array exists and has an entry at this
                // route's index.
                if (this.taxiFee != null && this.taxiFee.length > m_nRouteIndex) {
                    footRoute.taxiFee = taxiFee[m_nRouteIndex];
                }
                for (m_nSectionIndex = 0; m_nSectionIndex < footRoute.sectionNum; m_nSectionIndex++) {
                    QualelinNaviStep step = naviPath.getSteps().get(m_nSectionIndex);
                    OnFootNaviSection naviSection = new OnFootNaviSection();
                    // The first link's road name, converted to half-width characters, becomes the
                    // street name; a step with no links throws and fails the whole parse.
                    naviSection.streetName = HalfWidthConverter.toHalfWidth(step.getLinks().get(0).getRoadName());
                    naviSection.pathlength = step.getLength();

                    // Without a segment action, the section keeps its default action values.
                    NaviAction naviAction = step.getSegNaviAction();
                    if (naviAction != null) {
                        naviSection.navigtionAction = ((byte) naviAction.m_MainAction); // 引导动作
                        naviSection.naviAssiAction = ((byte) naviAction.m_AssitAction); // 方向
                    }
                    List<NaviLatLng> coords = step.getCoords();
                    int pointNum = coords.size();
                    naviSection.pointNum = pointNum;
                    naviSection.xs = new int[naviSection.pointNum];
                    naviSection.ys = new int[naviSection.pointNum];
                    for (int i = 0; i < pointNum; i++) {
                        // Each coordinate is projected to integer pixel coordinates at level 20,
                        // so all sections share one pixel space.
                        GeoPoint point = Projection.LatLongToPixels(coords.get(i).getLatitude(),
                                coords.get(i).getLongitude(), 20);
                        naviSection.xs[i] = point.x;
                        naviSection.ys[i] = point.y;
                    }
                    // The route's start direction comes from the first section only: the angle
                    // from its first to its last coordinate, converted from radians to degrees and
                    // classified by getDirectionType. An empty coordinate list on the first step
                    // throws and fails the parse.
                    if (m_nSectionIndex == 0) {
                        double angle = CalculateUtil.calcAngle(
                                coords.get(0).getLongitude(),
                                coords.get(0).getLatitude(),
                                coords.get(coords.size() - 1).getLongitude(),
                                coords.get(coords.size() - 1).getLatitude());

                        footRoute.startDirection = OnFootNaviSection
                                .getDirectionType(Math.toDegrees(angle));
                    }
                    naviSection.isIndoor = false;
                    naviSection.floor = 0;
                    footRoute.onFootNaviSections[m_nSectionIndex] = naviSection;
                }

                List<RouteFootListItemData> l_listItemData = new ArrayList<RouteFootListItemData>();
                l_listItemData.add(footRoute.getStartDesItem()); // 起点
                // Pre and next are declared outside the loop and reassigned only inside guards. At
                // i = 0 pre is null, and at the last index next keeps its previous value, which is
                // that last section itself; with a single section next stays null.
                OnFootNaviSection l_PreOnFootNaviSection = null;
                OnFootNaviSection l_NextOnFootNaviSection = null;
                for (int i = 0; i < footRoute.sectionNum; i++) {
                    OnFootNaviSection onFootNaviSection = footRoute.onFootNaviSections[i];
                    if (i > 0) {
                        l_PreOnFootNaviSection = footRoute.onFootNaviSections[i - 1];
                    }

                    if (i < footRoute.sectionNum - 1) {
                        l_NextOnFootNaviSection = footRoute.onFootNaviSections[i + 1];
                    }

                    RouteFootListItemData l_OnFootNaviDescriboData = CarNaviLauncher.buildListItem(
                            l_PreOnFootNaviSection,
                            onFootNaviSection, l_NextOnFootNaviSection,
                            footRoute.startDirection);

                    if (null != l_OnFootNaviDescriboData) {
                        // viewIndex is the section index plus one because list position 0 holds
                        // the start item. Sections for which buildListItem returns null are
                        // skipped, so after a skip the list position and viewIndex drift apart:
                        // sections 0 to 2 with section 1 skipped give list positions 1 and 2 with
                        // viewIndex 1 and 3.
                        l_OnFootNaviDescriboData.viewIndex = i + 1;
                        l_listItemData.add(l_OnFootNaviDescriboData);
                    }
                }
                l_listItemData.add(footRoute.getEndDesItem());
                footRoute.setOnFootNaviDesList(l_listItemData);
                footPlanResult.onFootNaviPaths[m_nRouteIndex] = footRoute;
            }

            footPlanResult.startX = footStartPOI.getPoint().x;
            footPlanResult.startY = footStartPOI.getPoint().y;
            footPlanResult.endX = footEndPOI.getPoint().x;
            footPlanResult.endY = footEndPOI.getPoint().y;

            this.footNaviResult = footPlanResult;

            return true;
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Builds the same model from a route-search result. It returns false for null or empty paths,
     * and on any exception it logs and returns false while keeping the previous result. It does
     * not touch the engine or routeData.
     */
    public boolean parseSearchDataForFoot(WalkRouteResult footlinkinfo) {
        if (null == footlinkinfo || null == footlinkinfo.getPaths()
                || footlinkinfo.getPaths().size() == 0) {
            return false;
        }
        List<WalkPath> walkpaths = footlinkinfo.getPaths();
        int routeCount = walkpaths.size();
        OnFootNaviResult footPlanResult = new OnFootNaviResult();
        footPlanResult.startX = footStartPOI.getPoint().x;
        footPlanResult.startY = footStartPOI.getPoint().y;
        footPlanResult.endX = footEndPOI.getPoint().x;
        footPlanResult.endY = footEndPOI.getPoint().y;

        footPlanResult.pathNum = routeCount;
        footPlanResult.onFootNaviPaths = new OnFootNaviPath[footPlanResult.pathNum];

        int m_nRouteIndex = 0;
        int m_nSectionIndex = 0;
        int m_nRouteCount = 0;
        try {
            m_nRouteCount = routeCount;
            footPlanResult.pathNum = m_nRouteCount;
            footPlanResult.onFootNaviPaths = new OnFootNaviPath[footPlanResult.pathNum];

            for (m_nRouteIndex = 0; m_nRouteIndex < footPlanResult.pathNum; m_nRouteIndex++) {
                WalkPath walkpath = walkpaths.get(m_nRouteIndex);
                OnFootNaviPath footRoute = new OnFootNaviPath();
                footRoute.startPOI = footStartPOI;
                footRoute.endPOI = footEndPOI;

                int sectionCount = walkpath.getSteps().size();
                // The float distance is truncated by the int cast, so 152.8 becomes 152; the same
                // applies to each step's length below.
                footRoute.pathlength = (int) (footRoute.pathlength + walkpath.getDistance());
                footRoute.sectionNum = sectionCount;
                footRoute.onFootNaviSections = new OnFootNaviSection[footRoute.sectionNum];
                if (this.taxiFee != null && this.taxiFee.length > m_nRouteIndex) {
                    footRoute.taxiFee = taxiFee[m_nRouteIndex];
                }
                for (m_nSectionIndex = 0; m_nSectionIndex < footRoute.sectionNum; m_nSectionIndex++) {
                    WalkStep step = walkpath.getSteps().get(m_nSectionIndex);
                    OnFootNaviSection naviSection = new OnFootNaviSection();
                    naviSection.streetName = HalfWidthConverter.toHalfWidth(step.getRoad());
                    naviSection.pathlength = (int) step.getDistance();

                    // Turn and instruction text come straight from the step. The instruction is
                    // kept in naviActionStr, which the byte parser leaves unset.
                    naviSection.navigtionAction = (byte) step.getTurn(); // 引导动作
                    naviSection.naviActionStr = step.getInstruction();
                    List<LatLonPoint> points = step.getPolyline();
                    int pointNum = points.size();
                    naviSection.pointNum = pointNum;
                    naviSection.xs = new int[naviSection.pointNum];
                    naviSection.ys = new int[naviSection.pointNum];
                    for (int i = 0; i < pointNum; i++) {
                        GeoPoint point = Projection.LatLongToPixels(points.get(i).getLatitude(),
                                points.get(i).getLongitude(), 20);
                        naviSection.xs[i] = point.x;
                        naviSection.ys[i] = point.y;
                    }
                    // Same first-section direction rule as the byte parser; an empty polyline on
                    // the first step throws and returns false.
                    if (m_nSectionIndex == 0) {
                        double angle = CalculateUtil.calcAngle(
                                points.get(0).getLongitude(),
                                points.get(0).getLatitude(),
                                points.get(points.size() - 1).getLongitude(),
                                points.get(points.size() - 1).getLatitude());

                        footRoute.startDirection = OnFootNaviSection
                                .getDirectionType(Math.toDegrees(angle));
                    }
                    naviSection.isIndoor = false;
                    naviSection.floor = 0;
                    footRoute.onFootNaviSections[m_nSectionIndex] = naviSection;
                }

                // The display list is built exactly as in parseDataForFoot, with the same pre/next
                // and viewIndex rules.
                List<RouteFootListItemData> l_listItemData = new ArrayList<RouteFootListItemData>();
                l_listItemData.add(footRoute.getStartDesItem()); // 起点
                OnFootNaviSection l_PreOnFootNaviSection = null;
                OnFootNaviSection l_NextOnFootNaviSection = null;
                for (int i = 0; i < footRoute.sectionNum; i++) {
                    OnFootNaviSection onFootNaviSection = footRoute.onFootNaviSections[i];
                    if (i > 0) {
                        l_PreOnFootNaviSection = footRoute.onFootNaviSections[i - 1];
                    }

                    if (i < footRoute.sectionNum - 1) {
                        l_NextOnFootNaviSection = footRoute.onFootNaviSections[i + 1];
                    }

                    RouteFootListItemData l_OnFootNaviDescriboData = CarNaviLauncher.buildListItem(
                            l_PreOnFootNaviSection,
                            onFootNaviSection, l_NextOnFootNaviSection,
                            footRoute.startDirection);

                    if (null != l_OnFootNaviDescriboData) {
                        l_OnFootNaviDescriboData.viewIndex = i + 1;
                        l_listItemData.add(l_OnFootNaviDescriboData);
                    }
                }
                l_listItemData.add(footRoute.getEndDesItem());
                footRoute.setOnFootNaviDesList(l_listItemData);
                footPlanResult.onFootNaviPaths[m_nRouteIndex] = footRoute;
            }

            footPlanResult.startX = footStartPOI.getPoint().x;
            footPlanResult.startY = footStartPOI.getPoint().y;
            footPlanResult.endX = footEndPOI.getPoint().x;
            footPlanResult.endY = footEndPOI.getPoint().y;

            this.footNaviResult = footPlanResult;

            return true;
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    @Override
    public OnFootNaviResult getOnFootNaviResult() {
        return footNaviResult;
    }

    @Override
    public void setOnFootNaviResult(POI p_nFromPOI, POI p_nToPOI, OnFootNaviResult p_OnFootNaviRet,
            String p_strMethod) {
        // A null result is ignored entirely, so the POIs and method stay unchanged as well.
        if (p_OnFootNaviRet == null) {
            return;
        }

        this.footStartPOI = p_nFromPOI;
        this.footEndPOI = p_nToPOI;
        this.footType = p_strMethod;

        this.footNaviResult = p_OnFootNaviRet;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String p_String) {
        this.key = p_String;
    }

    private String key;

    @Override
    public void saveData() {
    }

    @Override
    public void restoreData() {
    }

    // 原始路线数据
    private byte[] routeData;

    /**
     * Returns the last non-empty bytes passed to parseDataForFoot, whether or not that parse
     * succeeded, and null before any such call.
     */
    @Override
    public byte[] getRouteData() {
        return this.routeData;
    }

    private Intent intent;

    @Override
    public void setArgIntent(Intent intent) {
        // Stored and returned as given, for callers that need the intent that launched the search.
        this.intent = intent;
    }

    @Override
    public Intent getArgIntent() {
        return this.intent;
    }
}
