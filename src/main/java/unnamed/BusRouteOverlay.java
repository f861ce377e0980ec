/*
 * Draws one bus route on the map and builds the step lists that describe it. drawRoute places the
 * start and end icon markers, and drawSegments places a dotted walking polyline, a textured
 * transit polyline and boarding and alighting tip bubbles for each step; every marker is appended
 * to markers and every key coordinate to points. getSegments has buildSegments turn the same path
 * into an ordered list of BusRouteStep records, which getBrowserItems and getDetailItems map to
 * BusBrowserWrapperItem rows. Geometry and steps are read from RouteHolder.busRouteResult at
 * pathIndex, while routeResult only decides whether any work is done, so setPathIndex must be set
 * to a valid path index first. buildTextureList and textureIndex must keep the same type order,
 * because polylines refer to textures by position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.BusBrowserWrapperItem;
import com.ixravik.route.model.BusPath;
import com.ixravik.route.model.IBusRouteResult;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.BusStep;
import com.qualelin.api.services.route.RouteBusLineItem;
import com.qualelin.api.services.route.RouteBusWalkItem;
import com.qualelin.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the target map, a Context for inflating views and loading resources, and two public lists
 * that grow with each drawRoute call; nothing in this class clears them, so drawing twice appends
 * a second set of markers and points.
 */
public class BusRouteOverlay {
    private IMMap map;
    private Context context;
    private IBusRouteResult routeResult = null;
    /**
     * Coordinates in drawing order: the start point, each walk start, each transit line's first
     * and last point, then the end point.
     */
    public List<LatLonPoint> points = new ArrayList<LatLonPoint>();
    /**
     * Every marker drawRoute adds, icon markers and tip bubbles alike, in the order they were
     * created.
     */
    public List<Marker> markers = new ArrayList<Marker>();
    /**
     * Index into RouteHolder.busRouteResult.getPaths(); it stays 0 until setPathIndex is called.
     */
    private int pathIndex;

    /**
     * 初始化Routeoverlay
     *
     * @param IBusRouteResult
     */
    public BusRouteOverlay(
            IBusRouteResult IBusRouteResult,
            Context context,
            IMMap map) {
        routeResult = IBusRouteResult;
        this.context = context;
        this.map = map;
    }


    /**
     * Only replaces the object that gates drawRoute and getSegments; pathIndex and any markers
     * already on the map are left as they are.
     */
    public void setRouteResult(IBusRouteResult result){
        routeResult = result;
    }

    /**
     * No range check is made here; an index outside getPaths() fails later, when drawRoute or
     * getSegments calls get on that list.
     */
    public void setPathIndex(int idx){
        pathIndex = idx;
    }

    /**
     * 绘制公交路线及起终点标记
     */
    public void drawRoute(boolean isShowTips, int mapLevel, int currentIndex, boolean isHideRouteShadow) {
        // A null result draws nothing and leaves markers and points untouched.
        if (routeResult == null) {
            return;
        }
        final BusPath busPath = routeResult.getFocusBusPath();

        // Sets icon ids on the shared RouteHolder start and end POIs; 12 and 13 are also the
        // conditions used for the start and end markers below.
        RouteHolder.startPOI.setIconId(12);
        RouteHolder.endPOI.setIconId(13);
        // A fresh set of counters on every call, so marker numbering (first) and tip numbering
        // (third) restart for each drawing.
        RouteTimeCounts routeTimeCounts = new RouteTimeCounts();
        com.qualelin.api.maps.model.Marker startMarker = null;

        // Coordinates come from RouteHolder.busRouteResult at pathIndex, not from routeResult,
        // which only decides whether anything is drawn. pathIndex must be a valid path index
        // there.
        LatLonPoint startPoint = RouteHolder.busRouteResult.getPaths().get(pathIndex).getOriginLocation();
        LatLonPoint endPoint = RouteHolder.busRouteResult.getPaths().get(pathIndex).getDestinationLocation();

        // The start marker is drawn before any segment, so it takes the first value of the marker
        // counter.
        startMarker = addIconMarker(startPoint.getLongitude(), startPoint.getLatitude(), 12, "", null, routeTimeCounts.first++);
        markers.add(startMarker);
        points.add(startPoint);

        // Adds walk and transit geometry and tips between the start and end markers, continuing
        // the same counters.
        drawSegments(busPath, routeTimeCounts, isShowTips, mapLevel, currentIndex, isHideRouteShadow);

        // Drawn last, so the end marker takes the highest counter value after all segment markers.
        com.qualelin.api.maps.model.Marker endMarker = addIconMarker(endPoint.getLongitude(), endPoint.getLatitude(), 13, "终点", "公交信息", routeTimeCounts.first++);
        markers.add(endMarker);
        points.add(endPoint);
    }

    /**
     * The returned map marker is built only from the icon resource for condition and the point.
     * LatLng takes latitude first, so lan and lon are swapped back here after arriving longitude
     * first.
     */
    public com.qualelin.api.maps.model.Marker addIconMarker(double lon, double lan, int condition, String name,
                                                          String desc,
                                                          int url) {
        POI stationPoi = PoiFactory.createPoi(name, new GeoPoint(lon, lan));
        stationPoi.setPoint(new GeoPoint(lon, lan));
        stationPoi.setIconId(condition);

        return map.getOverlayManager().addMarker(CameraUtils.getResourceId(condition), new LatLng(lan, lon));
    }

    /**
     * 绘制各段步行、公交线路及上下车提示
     */
    private void drawSegments(BusPath busPath, RouteTimeCounts routeTimeCounts,
                              boolean isShowTips,
                              int mapLevel, int currentIndex,
                              boolean isHideRouteShadow) {
        // lastTipsX and lastTipsy of 0 mean that no tip has been placed yet. A previous tip lying
        // exactly at (0, 0) would be read the same way.
        double lastTipsX = 0;
        double lastTipsy = 0;
        // 5 is outside the quadrant range 0 to 3, so the first tip can never match it and is never
        // flipped.
        int lastqudrant = 5;
        int topOffset = 20;
        DeviceUtil.dipToPixel(
                LocationProvider.getContext(), topOffset);

        // Each step can carry a walk part, a transit part, or both. The walk part is handled
        // first, so a walk leading to a stop is drawn before the line that leaves from it.
        List<com.qualelin.api.services.route.BusStep> busSteps = RouteHolder.busRouteResult.getPaths().get(pathIndex).getSteps();
        for (int i = 0; i < busSteps.size(); i++) {
            RouteBusWalkItem bwi = busSteps.get(i).getWalk();
            if (bwi != null) {
                // Only the first walk step's polyline is drawn, and the walk item must hold at
                // least one step for this get(0) to succeed.
                WalkStep ws = bwi.getSteps().get(0);
                List<LatLonPoint> walkLatlngList = ws.getPolyline();
                List<LatLng> walkThumbLatlngList = new ArrayList<LatLng>();
                List<Integer> customTextureIndex = new ArrayList<Integer>();
                int walkIdx = textureIndex(context, RouteDrawer.TYPE_DOTTED);
                // One texture index is added per polyline segment, which is points minus one: 4
                // points give 3 entries, all walkIdx, so the whole walk uses the same dotted
                // texture.
                for (int j = 0; j < walkLatlngList.size(); j++) {
                    walkThumbLatlngList.add(new LatLng(walkLatlngList
                            .get(j).getLatitude(), walkLatlngList.get(j)
                            .getLongitude()));
                    if (j != walkLatlngList.size() - 1) {
                        customTextureIndex.add(walkIdx);
                    }
                }
                // An empty walk polyline adds no marker, no polyline and no point for this step.
                if (walkLatlngList.size() > 0) {
                    // Condition 1019 marks where the walk begins.
                    com.qualelin.api.maps.model.Marker marker = addIconMarker(walkLatlngList
                            .get(0).getLongitude(), walkLatlngList
                            .get(0).getLatitude(), 1019, "", null, routeTimeCounts.first++);
                    markers.add(marker);
                    PolylineOptions walkOptions = new PolylineOptions();
                    // The texture list is rebuilt for every polyline; the values in
                    // customTextureIndex are positions in that list.
                    walkOptions.width(60).addAll(walkThumbLatlngList)
                            .setCustomTextureList(buildTextureList())
                            .setCustomTextureIndex(customTextureIndex);
                    map.getMapController().addPolyline(walkOptions);
                    points.add(walkLatlngList.get(0));
                }
            }
            // Only the first bus line offered for the step is drawn.
            if (busSteps.get(i).getBusLines().size() > 0) {
                RouteBusLineItem busLine = busSteps.get(i).getBusLines().get(
                        0);
                List<LatLonPoint> busLatlngList = busLine.getPolyline();
                List<GeoPoint> busGeopoitLlist = new ArrayList<GeoPoint>();
                List<LatLng> busThumbLatlngList = new ArrayList<LatLng>();
                List<Integer> customTextureIndex = new ArrayList<Integer>();
                int busIdx = textureIndex(context, RouteDrawer.TYPE_DEFAULT);
                // Two parallel lists are built from the same points: GeoPoint takes longitude
                // first, LatLng latitude first. Texture indices follow the same points-minus-one
                // rule as the walk.
                for (int j = 0; j < busLatlngList.size(); j++) {
                    LatLonPoint latLonPoint = busLatlngList.get(j);
                    busGeopoitLlist.add(new GeoPoint(latLonPoint
                            .getLongitude(), latLonPoint.getLatitude()));
                    busThumbLatlngList.add(new LatLng(latLonPoint
                            .getLatitude(), latLonPoint.getLongitude()));
                    if (j != busLatlngList.size() - 1) {
                        customTextureIndex.add(busIdx);
                    }
                }
                // The transit polyline needs at least one point, since get(0) and get(segmentSize
                // - 1) are read below; with exactly one point the boarding and alighting markers
                // fall in the same place.
                int segmentSize = busGeopoitLlist.size();
                int iconResId;
                int iconCondition;
                // A line name starting with "地铁" takes condition 1018 and the subway icon; every
                // other line takes 1017 and the bus icon. The same choice later decides which tips
                // are drawn.
                if (busLine.getBusLineName().startsWith("地铁")) {
                    iconCondition = 1018;
                    iconResId = R.drawable.fromto_bus_result_item_subway_icon_hl;
                } else {
                    iconCondition = 1017;
                    iconResId = R.drawable.fromto_bus_result_item_bus_icon_hl;
                }
                // Boarding marker at the line's first point. The polyline is added between it and
                // the alighting marker, which sits at the last point.
                com.qualelin.api.maps.model.Marker geoMarker = addIconMarker(busLatlngList
                        .get(0).getLongitude(), busLatlngList
                        .get(0).getLatitude(), iconCondition, "",
                        null, routeTimeCounts.first++);
                markers.add(geoMarker);
                points.add(busLatlngList.get(0));
                PolylineOptions buspolyline = new PolylineOptions();
                buspolyline.width(60).addAll(busThumbLatlngList).setCustomTextureList(buildTextureList()).setCustomTextureIndex(customTextureIndex);
                map.getMapController().addPolyline(buspolyline);
                com.qualelin.api.maps.model.Marker geoMarker1 = addIconMarker(busLatlngList
                        .get(segmentSize - 1).getLongitude(), busLatlngList
                        .get(segmentSize - 1).getLatitude(), iconCondition, "", null, routeTimeCounts.first++);
                markers.add(geoMarker1);
                points.add(busLatlngList.get(busLatlngList.size() - 1));

                if (isShowTips) {
                    // The displayed line name is the text before the first "(" in the full name, or
                    // the whole name when it has none.
                    int nameEnd = busLine.getBusLineName().indexOf("(");
                    String lineName = nameEnd >= 0 ? busLine.getBusLineName()
                            .substring(0, nameEnd) : busLine.getBusLineName();
                    // Non-subway names get "路" appended, so a trimmed "12" becomes "12路".
                    if (!lineName.startsWith("地铁")) {
                        lineName += "路";
                    }
                    SpannableString startStr = makeSmallText(busLine
                            .getDepartureBusStation().getBusStationName() + " 上车");
                    SpannableString lineNameStr = makeSmallText(lineName);
                    // The first tip takes its quadrant from the line's start relative to its own
                    // end; later tips use the start relative to the previous tip. Example: start
                    // (116.40, 39.90) and end (116.45, 39.95) give subx = -0.05 and suby = -0.05,
                    // so quadrant 0.
                    int qudrant = 0;
                    if (lastTipsX == 0 && lastTipsy == 0) {
                        qudrant = quadrant(busLatlngList.get(0).getLongitude(), busLatlngList.get(0).getLatitude(), busLatlngList.get(busLatlngList.size() - 1).getLongitude(), busLatlngList.get(busLatlngList.size() - 1).getLatitude());
                    } else {
                        qudrant = quadrant(busLatlngList.get(0)
                                .getLongitude(), busLatlngList.get(0)
                                .getLatitude(), lastTipsX, lastTipsy);
                    }
                    // When a tip would face the same way as the previous one, it takes the
                    // diagonally opposite quadrant so that neighbouring bubbles do not stack.
                    if (qudrant == lastqudrant) {
                        qudrant = flipQuadrant(qudrant);
                    }
                    // Latitude is passed as x and longitude as y, which matches addTipMarker
                    // building LatLng(x, y).
                    addTipMarker(busGeopoitLlist.get(0).getLatitude(),
                            busGeopoitLlist.get(0).getLongitude(),
                            startStr.toString(), lineNameStr.toString(),
                            iconResId, qudrant, routeTimeCounts.third++);
                    // Records this boarding tip as the reference for the next quadrant choice.
                    lastTipsX = busGeopoitLlist.get(0).getLongitude();
                    lastTipsy = busGeopoitLlist.get(0).getLatitude();
                    lastqudrant = qudrant;

                    // Alighting tips appear only at map level 14 or higher and when currentIndex
                    // is 2.
                    if (mapLevel >= 14 && currentIndex == 2) {
                        SpannableString endStr = makeSmallText(busLine
                                .getArrivalBusStation().getBusStationName() + " 下车");
                        String nextLineName = "";
                        // The next line's name is trimmed at "(" the same way as this line's. It
                        // stays empty when there is no next step or the next step has no bus line.
                        if (i + 1 < busSteps.size() && busSteps.get(i + 1).getBusLines().size() > 0) {
                            RouteBusLineItem busLine2 = busSteps.get(i + 1).getBusLines().get(
                                    0);
                            int nextNameEnd = busLine2.getBusLineName().indexOf("(");
                            nextLineName = nextNameEnd >= 0 ? busLine2.getBusLineName()
                                    .substring(0, nextNameEnd) : busLine2.getBusLineName();
                        }
                        // 下一段为非地铁公交，或下一段没有公交线路时，绘制下车提示
                        if (!"".equals(nextLineName) && !nextLineName.startsWith("地铁") || (i + 1 < busSteps.size() && busSteps.get(i + 1).getBusLines().size() == 0)) {

                            // On the last step nextLineName stays empty and there is no step i +
                            // 1, so no alighting tip is drawn there. The quadrant here is measured
                            // from the previous tip, which is this segment's own boarding tip,
                            // because lastTipsX and lastTipsy were just updated.
                            qudrant = quadrant(
                                    busLatlngList.get(segmentSize - 1)
                                            .getLongitude(),
                                    busLatlngList.get(segmentSize - 1)
                                            .getLatitude(), lastTipsX,
                                    lastTipsy);
                            if (qudrant == lastqudrant) {
                                qudrant = flipQuadrant(qudrant);
                            }
                            // Only the quadrant is recorded for the alighting tip; lastTipsX and
                            // lastTipsy keep the boarding position for the next segment.
                            lastqudrant = qudrant;
                            // Reuses this line's name text and icon, and takes the next tip
                            // counter value.
                            addTipMarker(busGeopoitLlist.get(
                                    segmentSize - 1).getLatitude(),
                                    busGeopoitLlist.get(
                                            segmentSize - 1)
                                            .getLongitude(),
                                    endStr.toString(),
                                    lineNameStr.toString(), iconResId, qudrant,
                                    routeTimeCounts.third++);
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds new descriptors on each call. The array order defines positions 0 to 9, and these
     * must match textureIndex: 3003 is position 0 in both, 2006 is position 9 in both. All ten
     * types have a resource in textureResource, so none are skipped; adding a type means changing
     * both places in the same order.
     */
    private List<BitmapDescriptor> buildTextureList() {
        ArrayList<BitmapDescriptor> customTextureList = new ArrayList<BitmapDescriptor>();
        int[] customTextureType = {3003, 3010,
                3032,
                2000,
                2001,
                2003,
                2007,
                2004,
                2005,
                2006};
        for (int j : customTextureType) {
            int resId = textureResource(context, j);
            // Skipping an unknown type would shift every later texture down one position, and the
            // indices from textureIndex would then point at the wrong images.
            if (resId != -1)
                customTextureList
                        .add(BitmapDescriptorFactory.fromResource(resId));
        }
        return customTextureList;
    }

    /**
     * Wraps the whole string in a span at 70 percent of the normal text size.
     */
    private SpannableString makeSmallText(String str) {
        SpannableString spannableString = new SpannableString(str);
        RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
        spannableString.setSpan(span, 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Inflates the bubble layout that matches the quadrant, renders it to a bitmap and places it
     * at LatLng(x, y), with x as latitude. The anchor is then set from the same quadrant.
     */
    public com.qualelin.api.maps.model.Marker addTipMarker(
            double x, double y, String title, String des,
            int resId, int qudrant, int drawIndex) {
        View view = inflateTipView(title, des, resId, qudrant);
        com.qualelin.api.maps.model.Marker gemMarker = map.getOverlayManager().addMarker(
                CameraUtils.viewToBitmap(view), new LatLng(x, y));
        // Quadrants 0, 1 and 2 have their own anchors; any other value, including 3, gets (1, 1).
        // This matches the else branch in inflateTipView, which picks the right-bottom layout.
        if (qudrant == 0) {
            gemMarker.setAnchor(0, 0);
        } else if (qudrant == 1) {
            gemMarker.setAnchor(1, 0);
        } else if (qudrant == 2) {
            gemMarker.setAnchor(0, 1);
        } else {
            gemMarker.setAnchor(1, 1);
        }

        return gemMarker;
    }

    /**
     * Inflates without a parent and picks one of four layouts: 0 left-top, 1 right-top, 2
     * left-bottom, and any other value right-bottom.
     */
    public View inflateTipView(String busStaionName, String busName, int resId, int qudrant) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (qudrant == 0) {
            v = inflater.inflate(R.layout.route_station_tip_left_top_new_layout, null);
        } else if (qudrant == 1) {
            v = inflater.inflate(R.layout.route_station_tip_right_top_new_layout, null);
        } else if (qudrant == 2) {
            v = inflater.inflate(R.layout.route_station_tip_left_bottom_new_layout, null);
        } else {
            v = inflater.inflate(R.layout.route_station_tip_right_bottom_new_layout, null);
        }
        // The first argument fills the title_name view, while the second fills title_des next to
        // the icon; in drawSegments this puts the station text in the title and the line name
        // beside the icon.
        fillTipView(v, busStaionName, busName, resId);
        return v;
    }

    /**
     * Returns the same view it was given. An empty busName hides the title, and an empty content
     * hides both the description and the divider line. resId only matters when content is present.
     */
    private View fillTipView(View view, String busName, String content, int resId) {
        TextView lineNameTextView = (TextView) view
                .findViewById(R.id.title_name);
        TextView contentTextView = (TextView) view
                .findViewById(R.id.title_des);
        View lineView = view.findViewById(R.id.line);
        if (TextUtils.isEmpty(busName)) {
            lineNameTextView.setVisibility(View.GONE);
        } else {
            lineNameTextView.setText(busName);
        }
        if (TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            if (resId > 0) {
                Drawable drawable = context.getResources().getDrawable(
                        resId);
                // setCompoundDrawables draws a drawable using the bounds already set on it, so the
                // bounds must be set first; here they are the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                contentTextView.setCompoundDrawables(drawable, null, null, null);
            }
            contentTextView.setText(content);
            contentTextView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns null when no route result is set. Otherwise it builds a fresh list with new counters
     * and passes a null BusPath, because buildSegments reads its steps from RouteHolder. Both item
     * builders iterate this result without a null check, so they need routeResult to be set.
     */
    public ArrayList<BusRouteStep> getSegments(int mapLevel) {
        if (routeResult == null) {
            return null;
        }
        RouteTimeCounts routeTimeCounts = new RouteTimeCounts();
        ArrayList<BusRouteStep> segments = new ArrayList<BusRouteStep>();
        ArrayList<BusRouteStep> ways = buildSegments(null, segments,
                true, mapLevel,
                routeTimeCounts);
        return ways;

    }

    /**
     * Maps steps to browser rows. actionType 13 is skipped; 0 (walk) becomes type 0, expanded into
     * its busItems when there are any; 3 (end) becomes -1; 2 (start) becomes -2; any other action,
     * such as 8 and 9 from buildSegments, takes the step's stepKind. The index counts only the
     * rows actually added, so skipped steps leave no gaps.
     */
    public List<BusBrowserWrapperItem> getBrowserItems(int mapLevel) {
        List<BusBrowserWrapperItem> items = new ArrayList<BusBrowserWrapperItem>();
        int i = 0;
        for (BusRouteStep segment : getSegments(mapLevel)) {
            if (segment.actionType == 13)
                continue;
            if (segment.actionType == 0) {
                if (segment.busItems != null
                        && segment.busItems.size() > 0) {
                    for (BusBrowserWrapperItem item : segment.busItems) {
                        item.mType = 0;
                        // mCurSegment carries the step's pointCount. Alighting steps (actionType
                        // 9) never get a pointCount in buildSegments, so they keep whatever value
                        // BusRouteStep starts with.
                        item.mCurSegment = segment.pointCount;
                        item.index = i++;
                        items.add(item);
                    }
                } else {
                    BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                    item.mType = 0;
                    item.mCurSegment = segment.pointCount;
                    item.index = i++;
                    item.mainDes = segment.getFullDescription();
                    item.subDes = segment.getFullDetail();
                    item.isIndoor = false;
                    items.add(item);
                }
            } else if (segment.actionType == 3) {
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = -1;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getFullDescription();
                item.subDes = segment.getFullDetail();
                item.isIndoor = false;
                items.add(item);
            } else if (segment.actionType == 2) {
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = -2;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getFullDescription();
                item.subDes = segment.getFullDetail();
                item.isIndoor = false;
                items.add(item);
            } else {
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = segment.stepKind;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getFullDescription();
                item.subDes = segment.getFullDetail();
                item.isIndoor = false;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 生成segmentlist
     */
    private ArrayList<BusRouteStep> buildSegments(
            com.ixravik.route.model.BusPath busPath,
            ArrayList<BusRouteStep> segments,
            boolean isShort,
            int mapLevel,
            RouteTimeCounts routeTimeCounts) {
        // Start step: actionType 2, all four names set to the start POI's name, and one coordinate
        // taken from that POI's integer point.
        BusRouteStep first = new BusRouteStep();
        String startname = RouteHolder.startPOI.getName();
        first.fromName = startname;
        first.toName = startname;
        first.destName = startname;
        first.name = startname;
        first.actionType = 2;
        first.xs = new int[1];
        first.ys = new int[1];
        first.xs[0] = RouteHolder.startPOI.getPoint().x;
        first.ys[0] = RouteHolder.startPOI.getPoint().y;
        // The second counter numbers the steps in order. The start takes the first value, and each
        // walk, boarding and end step takes the next one.
        first.pointCount = routeTimeCounts.second++;
        first.lineColor = mapLevel;
        segments.add(first);

        List<com.qualelin.api.services.route.BusStep> busSteps = RouteHolder.busRouteResult.getPaths().get(pathIndex).getSteps();
        for (int i = 0; i < busSteps.size(); i++) {
            RouteBusWalkItem bwi = busSteps.get(i).getWalk();
            if (bwi != null) {
                // Walk step with actionType 0. fromName and toName are both the origin name and
                // destName is the terminal name. When the polyline is empty, xs[0] and ys[0] keep
                // Java's default of 0.
                BusRouteStep firstWay = new BusRouteStep();
                firstWay.fromName = bwi.getOriginatingName();
                firstWay.toName = bwi.getOriginatingName();
                firstWay.destName = bwi.getTerminalName();
                WalkStep wk1 = bwi.getSteps().get(0);
                List<LatLonPoint> walkLatlngList = wk1.getPolyline();
                firstWay.xs = new int[1];
                firstWay.ys = new int[1];
                // When its first walk polyline has points, the walk step's position is the first one.
                if (walkLatlngList.size() > 0) {
                    GeoPoint geoPoint = new GeoPoint(walkLatlngList.get(0)
                            .getLongitude(), walkLatlngList.get(0)
                            .getLatitude());
                    firstWay.xs[0] = geoPoint.x;
                    firstWay.ys[0] = geoPoint.y;
                }
                // Distance and duration come from the first walk step only; the duration is stored
                // in lineIndex. The int casts truncate, so 123.9 becomes 123.
                firstWay.distance = (int) wk1.getDistance();
                firstWay.lineIndex = (int) wk1.getDuration();
                firstWay.pointCount = routeTimeCounts.second++;
                firstWay.lineColor = mapLevel;
                firstWay.actionType = 0;
                segments.add(firstWay);
            }
            if (busSteps.get(i).getBusLines().size() > 0) {
                RouteBusLineItem bus = busSteps.get(i).getBusLines()
                        .get(0);
                // Boarding step, actionType 8. stationCount is two more than getPassStationNum(),
                // so 5 becomes 7, which getDetailItems shows as "(7站)".
                BusRouteStep firstBus = new BusRouteStep();
                firstBus.toName = bus.getDepartureBusStation()
                        .getBusStationName();
                firstBus.destName = bus.getArrivalBusStation()
                        .getBusStationName();

                firstBus.fromName = bus.getDepartureBusStation()
                        .getBusStationName();
                firstBus.lineName = bus.getBusLineName();
                firstBus.lineColor = mapLevel;
                firstBus.stationCount = bus.getPassStationNum() + 2;
                firstBus.actionType = 8;
                // The line's polyline must hold at least one point, because its first point gives
                // the step's coordinate.
                GeoPoint geoPoint = new GeoPoint(bus.getPolyline()
                        .get(0).getLongitude(), bus.getPolyline()
                        .get(0).getLatitude());
                firstBus.xs = new int[1];
                firstBus.ys = new int[1];
                firstBus.xs[0] = geoPoint.x;
                firstBus.ys[0] = geoPoint.y;
                firstBus.pointCount = routeTimeCounts.second++;
                segments.add(firstBus);

                // Alighting step, actionType 9: fromName is the arrival station, and no coordinate
                // or pointCount is set. A path of walk, bus, walk therefore yields start, walk,
                // board, alight, walk, end.
                BusRouteStep firstBusBuffer = new BusRouteStep();
                firstBusBuffer.actionType = 9;
                firstBusBuffer.toName = bus.getDepartureBusStation()
                        .getBusStationName();
                firstBusBuffer.destName = bus.getArrivalBusStation()
                        .getBusStationName();

                firstBusBuffer.fromName = bus.getArrivalBusStation()
                        .getBusStationName();
                segments.add(firstBusBuffer);
            }

        }

        // End step, actionType 3. Its coordinate comes from the path's destination location rather
        // than from endPOI, whereas the start step uses startPOI's point.
        String enname = RouteHolder.endPOI.getName();
        BusRouteStep end = new BusRouteStep();
        end.fromName = enname;
        end.destName = enname;
        end.toName = enname;
        end.name = enname;
        end.actionType = 3;
        com.qualelin.api.services.core.LatLonPoint latLngPoint = RouteHolder.busRouteResult.getPaths().get(pathIndex).getDestinationLocation();
        GeoPoint geoPoint = new GeoPoint(latLngPoint.getLongitude(), latLngPoint.getLatitude());
        end.xs = new int[1];
        end.ys = new int[1];
        end.xs[0] = geoPoint.x;
        end.ys[0] = geoPoint.y;
        end.pointCount = routeTimeCounts.second++;
        end.lineColor = mapLevel;
        segments.add(end);
        return segments;
    }
    /**
     * Same walk over the steps as getBrowserItems, but text comes from getDescription and
     * getSubtitle, and start and end both get type -2. Boarding rows read, for example, "A站
     * 上车(7站)" with the line name below; alighting rows read the arrival station followed by "  下车"
     * with an empty subtitle.
     */
    public List<BusBrowserWrapperItem> getDetailItems(int mapLevel){
        List<BusBrowserWrapperItem> items = new ArrayList<BusBrowserWrapperItem>();
        int i = 0;
        for(BusRouteStep segment : getSegments(mapLevel)){
            if(segment.actionType == 13)
                continue;
            if(segment.actionType == 0){
                if (segment.busItems != null
                        && segment.busItems.size() > 0) {
                    for (BusBrowserWrapperItem item : segment.busItems) {
                        item.mType = 0;
                        item.mCurSegment = segment.pointCount;
                        item.index = i++;
                        items.add(item);
                    }
                } else {
                    BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                    item.mType = 0;
                    item.mCurSegment = segment.pointCount;
                    item.index = i++;
                    item.mainDes = segment.getDescription();
                    item.subDes = segment.getSubtitle();
                    item.isIndoor = false;
                    items.add(item);
                }
            }else if(segment.actionType == 3){
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = -2;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getDescription();
                item.subDes = segment.getSubtitle();
                item.isIndoor = false;
                items.add(item);
            }else if(segment.actionType == 2){
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = -2;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getDescription();
                item.subDes = segment.getSubtitle();
                item.isIndoor = false;
                items.add(item);
            }else if(segment.actionType == 8){
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = segment.stepKind;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.fromName+"  上车"+"("+segment.stationCount+"站)";
                item.subDes = segment.lineName;
                item.isIndoor = false;
                items.add(item);
            }else if(segment.actionType == 9){
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = segment.stepKind;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.destName+"  下车";
                item.subDes = "";
                item.isIndoor = false;
                items.add(item);
            }else{
                BusBrowserWrapperItem item = new BusBrowserWrapperItem();
                item.mType = segment.stepKind;
                item.mCurSegment = segment.pointCount;
                item.index = i++;
                item.mainDes = segment.getDescription();
                item.subDes = segment.getSubtitle();
                item.isIndoor = false;
                items.add(item);
            }


        }
        return items;
    }

    /**
     * 根据两点的相对位置确定提示框所在象限
     */
    private int quadrant(double dx, double dy, double tipsX, double tipsY) {
        int quadrant = 0;
        double subx = dx - tipsX;
        double suby = dy - tipsY;

        if (subx > 0 && suby >= 0) {
            quadrant = 3;
        } else if (subx < 0 && suby >= 0) {
            quadrant = 2;
        } else if (subx < 0 && suby <= 0) {
            quadrant = 0;
        } else if (subx > 0 && suby <= 0) {
            quadrant = 1;
        }
        return quadrant;
    }

    /**
     * 取相对的象限，避免提示框重叠
     */
    private int flipQuadrant(int quadrant) {
        if (quadrant == 0) {
            quadrant = 3;
        } else if (quadrant == 1) {
            quadrant = 2;
        } else if (quadrant == 2) {
            quadrant = 1;
        } else if (quadrant == 3) {
            quadrant = 0;
        }
        return quadrant;
    }


    /**
     * 纹理类型对应的图片资源，未知类型返回-1
     */
    public int textureResource(Context context, int type) {
        int resId = R.drawable.routetexture_walk;
        switch (type) {
            case 2005:
                resId = R.drawable.routetexture_green;
                break;
            case 2004:
                resId = R.drawable.routetexture_slow;
                break;
            case 2007:
                resId = R.drawable.routetexture_grayred;
                break;
            case 2003:
                resId = R.drawable.routetexture_bad;
                break;
            case 2000:
            case 2001:
                resId = R.drawable.routetexture_walk;
                break;
            case 3003:
                resId = R.drawable.map_aolr;
                break;
            case 3010:
                resId = R.drawable.map_link_dott;
                break;
            case 2002:
            case 2006:
                resId = R.drawable.routetexture_no;
                break;
            case 3032:
                resId = R.drawable.bubble_point_red_big;
                break;
            default:
                resId = -1;
        }
        return resId;

    }

    /**
     * 纹理类型在纹理列表中的下标，未知类型返回-1
     */
    public int textureIndex(Context context, int type) {
        int resId;
        switch (type) {
            case 3003:
                resId = 0;
                break;
            case 3010:
                resId = 1;
                break;
            case 3032:
                resId = 2;
                break;
            case 2000:
                resId = 3;
                break;
            case 2001:
                resId = 4;
                break;
            case 2003:
                resId = 5;
                break;
            case 2007:
                resId = 6;
                break;
            case 2004:
                resId = 7;
                break;
            case 2005:
                resId = 8;
                break;
            case 2006:
                resId = 9;
                break;
            default:
                resId = -1;
        }
        return resId;
    }


}
