/*
 * Runs map-service searches for a map screen and opens the matching result page when each
 * asynchronous answer arrives. Record searches go through dispatchSearch, which picks a
 * bus-station, bus-line or point-of-interest lookup by id from the record's rank. Keyword and
 * nearby searches build a ComplexSearch.Query or PoiSearch.Query from the map's zoom, its centre
 * and the device location. Each search shows a progress dialog that its callback closes, converts
 * the returned items into POI lists inside a NodeFragmentBundle, and starts or replaces a fragment
 * on the owning MapNodeFragment, steered by the replaceResults and searchPageType fields. Complex
 * searches that find nothing are retried by onFailure with a wider region, and a Handler-driven
 * chain picks route end points and opens the route page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.fragment.BusLineToMapFragment;
import com.ixravik.search.fragment.ComplexSearchResultListFragment;
import com.ixravik.search.fragment.SearchCategoryFromTipFragment;
import com.ixravik.search.fragment.SearchFragment;
import com.ixravik.search.fragment.SearchFromArroundFragment;
import com.ixravik.search.fragment.SearchResultMapFragment;
import com.ixravik.search.model.Bus;
import com.ixravik.search.model.PoiSearchResultData;
import com.ixravik.search.nearby.fragment.AroundSearchFromMoreFragment;
import com.ixravik.search.nearby.fragment.NearbyFragment;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusLineQuery;
import com.qualelin.api.services.busline.BusLineResult;
import com.qualelin.api.services.busline.BusLineSearch;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.busline.BusStationQuery;
import com.qualelin.api.services.busline.BusStationResult;
import com.qualelin.api.services.busline.BusStationSearch;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.district.DistrictItem;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;
import com.qualelin.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索分发：发起公交站、公交线路、兴趣点及综合查询，并打开对应的结果页面
 *
 */
@SuppressWarnings("rawtypes")
public class SearchDispatcher implements ResultDispatcher.ResultCallback {
    /**
     * The screen that owns every dialog, map lookup and fragment transition started here.
     * instanceof checks on it decide how no-result text is shown and whether a nearby search runs
     * at all.
     */
    private final MapNodeFragment mapFragment;
    /**
     * Route end points, filled by messages 1008 and 1010 on resultHandler; startRoute stops with a
     * toast while either is null.
     */
    public POI startPoi = null;
    public POI endPoi = null;
    /**
     * Read as the page number by complexSearchAt and searchPoiNearby. The parameters named pageNum
     * in startSearch, searchNearPoint and searchNearbyWithFilters shadow this field rather than
     * assign it.
     */
    private int pageNum =1;

    /**
     * Also the text shown in the progress dialogs of the complex and nearby searches, the source
     * stored on complex results, and the value compared with "公交地铁" to choose a bus-only nearby
     * search.
     */
    private String searchKeyword;//搜索关键字区分综合查询，公交地铁等
    /**
     * The latest nearby query. searchPoiNearby's callback shows results only when the returned
     * query equals this field, which each new nearby search replaces.
     */
    private PoiSearch.Query poiQuery;
    /**
     * resolveEndPoint reads its end type, so it must be set before a 1008 message reaches
     * resultHandler.
     */
    public IPoiSearchResult searchResult = null;
    /**
     * Chooses replaceFragment over startFragment when a result page opens. startSearch sets it
     * from its page argument and searchNearPoint sets it to true; the value then holds for every
     * later page until one of those two runs again.
     */
    private boolean replaceResults;
    /**
     * -1 means no page type is added to result bundles. 2 makes the fallback take its region from
     * the query location when it has one, otherwise from the default city.
     */
    private int searchPageType =-1;

    /**
     * 构造方法
     *
     * @param mapFragment 依附的Fragment
     */
    public SearchDispatcher(MapNodeFragment mapFragment,String searchKeyword,int searchPageType) {
        // Only stores the arguments; nothing is searched until a public method is called.
        // resultHandler is built with the no-argument Handler constructor during field
        // initialization, so the object must be created on a thread that has a Looper, usually the
        // main thread, and route messages are handled on that thread.
        this.mapFragment = mapFragment;
        this.searchKeyword=searchKeyword;
        this.searchPageType = searchPageType;
    }


    /**
     * 开始搜索
     *
     * @param keyword    地图上点聚合后，填充的标题
     * @param rect       地图的当前屏显示区域
     * @param pageNum    第几页
     * @param sortRule   排序规则
     * @param adCode     区域代码
     * @param sugAdcode  区域代码
     * @param record     查询记录
     */
    public void startSearch(String keyword, Rect rect, int pageNum, String sortRule, String adCode, String sugAdcode, PoiRecord record) {
        // The request is built from the visible map rectangle, but the lookups chosen below query
        // by the record's id. The request is only carried into the result data of station and POI
        // pages through setRequest; the bus-line page does not receive it.
        PoiSearchUrlWrapper req = QueryParamBuilder.buildRectParams(keyword, rect, pageNum, sortRule, adCode, sugAdcode);
        req.queryType = "IDQ";
        // Only page 2 replaces the current page. For example startSearch with page 2 sets
        // replaceResults to true, and a later call with page 1 resets it to false, so that result
        // page is pushed on top.
        replaceResults = (pageNum == 2);
        //处理以上的筛选参数
        dispatchSearch(mapFragment.getActivity(), record, req);
    }

    /**
     * 判断搜索类型
     *
     * @param mContext 上下文
     * @param record   记录对象
     * @param req      查询参数，页面重组使用
     */
    private void dispatchSearch(Context mContext, PoiRecord record, PoiSearchUrlWrapper req) {
        // Rank picks the lookup: 2 finds a station by id, 3 a line by id, 1 a POI by id with no
        // fallback. Every other value, including 0 or a negative rank, finds a POI by id and falls
        // back to a station lookup when the POI lookup yields nothing or fails.
        int rank = record.getRank();
        if (rank == 2) {//公交站查询
            searchBusStation(mContext, record, req);
        } else if (rank == 3) {//公交路线查询
            searchBusLine(mContext, record, req);
        } else if (rank == 1) {//兴趣点查询1
            searchPoi(mContext, record, req, false);
        } else {//兴趣点查询3
            searchPoi(mContext, record, req, true);
        }
    }

    /**
     * 搜索公交路线
     *
     * @param mContext 上下文
     * @param record   查询记录
     * @param req      查询参数，页面重组使用
     */
    private void searchBusLine(final Context mContext, PoiRecord record, final PoiSearchUrlWrapper req) {
        // The callback below closes this dialog before checking the result code, so every outcome
        // ends with the dialog gone.
        final SearchDialogHelper dialog = new SearchDialogHelper(mapFragment);
        String searching = record.getName();
        dialog.showSearching(searching);
        GeoPoint curPoint = null;
        if (mapFragment.getMapHolder() != null)
        {
            LatLng ll = mapFragment.getMapHolder().getMapCenter();
            curPoint = new GeoPoint(ll.longitude, ll.latitude);
        }
        // The city comes from the map centre when a map holder exists, otherwise from
        // AdCodeManager's default city; the line id is taken from the record's description.
        String cityCode = curPoint != null ? curPoint.getCity() : AdCodeManager.getInstance().getAdCity2().getCity();
        String lineId = record.getDescription();
        BusLineQuery lineQuery = new BusLineQuery(lineId,
                BusLineQuery.SearchType.BY_LINE_ID, cityCode);
        BusLineSearch lineSearch = new BusLineSearch(mContext, lineQuery);
        lineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult busLineINFO, int rCode) {
                if (dialog != null)
                {
                    dialog.dismissDialog();
                }
                if (rCode == 0)
                {
                    // Only a result whose query searched by line id opens a page. A success code
                    // with any other result returns without a page or a message.
                    if (busLineINFO != null && busLineINFO.getQuery() != null
                            && busLineINFO.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID)
                    {
                        List<BusLineItem> busLineItems = busLineINFO.getBusLines();
                        // An empty or null line list also ends silently. When several lines come
                        // back, only the first one is shown.
                        if (busLineItems == null || busLineItems.isEmpty()) {
                            return;
                        }
                        BusLineItem item = busLineItems.get(0);
                        Bus bus = new Bus();
                        bus.id = item.getBusLineId();
                        bus.name = item.getBusLineName();
                        bus.startName = item.getOriginatingStation();
                        bus.endName = item.getTerminalStation();
                        bus.areacode = item.getAdcode();
                        // Prices are divided by 100 and kept as text: a basic price of 250 becomes
                        // "2.5" and 200 becomes "2.0".
                        bus.basic_price = String.valueOf(item.getBasicPrice() / 100.0f);
                        bus.total_price = String.valueOf(item.getTotalPrice() / 100.0f);
                        bus.company = item.getBusCompany();
                        bus.interval = item.getInterval();
                        bus.isRealTime = false;
                        bus.key_name = item.getKeyName();
                        // The cast drops the fraction, so a distance of 1234.9 is stored as 1234.
                        bus.length = (int) item.getDistance();
                        bus.point_num = item.getStationNum();

                        // Each route coordinate goes through GeoPoint to get its integer x/y form.
                        // coordX[i] and coordY[i] stay paired by index, as do stations[i],
                        // stationX[i] and stationY[i] below.
                        List<LatLonPoint> directionsCoordinates = item.getDirectionsCoordinates();
                        bus.coordX = new int[directionsCoordinates.size()];
                        bus.coordY = new int[directionsCoordinates.size()];
                        for (int i = 0; i < directionsCoordinates.size(); i++)
                        {
                            GeoPoint point = new GeoPoint(directionsCoordinates.get(i).getLongitude(), directionsCoordinates.get(i).getLatitude());
                            bus.coordX[i] = point.x;
                            bus.coordY[i] = point.y;
                        }

                        List<BusStationItem> busStations = item.getBusStations();
                        bus.stationIds = new String[busStations.size()];
                        bus.stations = new String[busStations.size()];
                        bus.stationX = new int[busStations.size()];
                        bus.stationY = new int[busStations.size()];
                        for (int i = 0; i < busStations.size(); i++)
                        {
                            bus.stations[i] = busStations.get(i).getBusStationName();
                            GeoPoint point = new GeoPoint(busStations.get(i).getLatLonPoint().getLongitude(), busStations.get(i).getLatLonPoint().getLatitude());
                            bus.stationX[i] = point.x;
                            bus.stationY[i] = point.y;
                        }

                        // Integer.valueOf throws NumberFormatException when the line type is not a
                        // plain decimal number, which would end the callback before the page
                        // opens.
                        bus.type = Integer.valueOf(item.getBusLineType());

                        // This page opens through an action-string Intent and not through the
                        // fragment methods used elsewhere, so replaceResults and searchPageType
                        // have no effect here. The converted Bus and the raw BusLineItem travel
                        // together.
                        Intent intent = new Intent("com.search.BusLineToMap");
                        intent.putExtra(BusLineToMapFragment.ARGUMENTS_KEY_BUS_QUALELIN, bus);
                        intent.putExtra(BusLineToMapFragment.ARGUMENTS_KEY_BUSITEM_QUALELIN, item);
                        AppContextHolder.launchIntent(intent);
                    }
                } else
                {
                    ToastHelper.showToast(" 线路查询异常！");
                }

            }

        });
        lineSearch.searchBusLineAsyn();
    }

    /**
     * 搜索公交站
     *
     * @param mContext 上下文
     * @param record   查询记录
     * @param req      查询参数，页面重组使用
     */
    private void searchBusStation(final Context mContext, PoiRecord record, final PoiSearchUrlWrapper req) {
        final SearchDialogHelper dialog = new SearchDialogHelper(mapFragment);
        String searching = record.getName();
        dialog.showSearching(searching);
        GeoPoint curPoint = null;
        if (mapFragment.getMapHolder() != null)
        {
            LatLng ll = mapFragment.getMapHolder().getMapCenter();
            curPoint = new GeoPoint(ll.longitude, ll.latitude);
        }
        String cityCode = curPoint != null ? curPoint.getCity() : AdCodeManager.getInstance().getAdCity2().getCity();
        String stationId = record.getDescription();
        // The station is looked up by the id held in the record's description, in the map-centre
        // city or else the default city.
        BusStationQuery stationQuery = new BusStationQuery(stationId,
                BusStationQuery.StopSearchType.BY_STOP_ID, cityCode);
        BusStationSearch stationSearch = new BusStationSearch(mContext, stationQuery);
        stationSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
            @Override
            public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                dialog.dismissDialog();
                // Only code 0 shows results; 27, 102 and 105 each get their own toast and any
                // other code gets a generic one. A success with an empty station list opens
                // nothing, because showBusStationResults returns early.
                if (rCode == 0)
                {
                    showBusStationResults(busStationResult, req);
                } else if (rCode == 27)
                {
                    ToastHelper.showToast("error_network");
                } else if (rCode == 102)
                {
                    ToastHelper.showToast("error_key");
                } else if (rCode == 105)
                {
                    ToastHelper.showToast(" 查询结果为空。");
                } else
                {
                    ToastHelper.showToast("error_other");
                }
            }
        });
        stationSearch.searchBusStationAsyn();
    }

    /**
     * 搜索兴趣点
     *
     * @param mContext 上下文
     * @param record   查询记录
     * @param req      查询参数，页面重组使用
     */
    private void searchPoi(final Context mContext, PoiRecord record, final PoiSearchUrlWrapper req, final boolean isStation) {
        final SearchDialogHelper dialog = new SearchDialogHelper(mapFragment);
        String searching = record.getName();
        dialog.showSearching(searching);
        // Looks up a single POI by the id in the record's description. This listener reacts only
        // through onPoiItemSearched.
        PoiSearch poiSearch = new PoiSearch(mContext);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemSearched(List<PoiItem> poiItems, int rCode) {
                dialog.dismissDialog();
                // With isStation set, every outcome except a non-empty success (an empty list, 21,
                // 102, 105 or any other code) retries the same record as a bus station, and that
                // search's own callback reports any error. Without it, each outcome shows its own
                // toast.
                if (rCode == 0)
                {
                    if (poiItems != null && poiItems.size() > 0)
                    {
                        showPoiItems(poiItems, req);
                    } else
                    {
                        if (isStation)
                        {
                            searchBusStation(mContext, record, req);
                        } else
                        {
                            ToastHelper.showToast("no_result");
                        }
                    }

                } else if (rCode == 21)
                {
                    if (isStation)
                    {
                        searchBusStation(mContext, record, req);
                    } else
                    {
                        ToastHelper.showToast("error_network");
                    }
                } else if (rCode == 102)
                {
                    if (isStation)
                    {
                        searchBusStation(mContext, record, req);
                    } else
                    {
                        ToastHelper.showToast("error_key");
                    }
                } else if (rCode == 105)
                {
                    if (isStation)
                    {
                        searchBusStation(mContext, record, req);
                    } else
                    {

                        ToastHelper.showToast(" 查询结果为空。");
                    }
                } else
                {
                    if (isStation)
                    {
                        searchBusStation(mContext, record, req);
                    } else
                    {
                        ToastHelper.showToast("error_other");
                    }
                }
            }

            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {

            }
        });
        poiSearch.searchPOIIdAsyn(record.getDescription());
    }

    /**
     * 兴趣点搜索(过滤后)
     *
     * @param rect 地图当前显示区域
     */
    public void searchInRect(Rect rect, boolean isDistanceSort, int page, String sortFlag, String cateCode, String sugAdcode, PoiRecord record) {
        //构造查询请求
        PoiSearchUrlWrapper req = QueryParamBuilder.buildTextParams(searchKeyword, rect, isDistanceSort, page, sortFlag);
        // The category code and suggested area code travel on the request only. The default query
        // that runComplexSearch builds from the keyword does not include them.
        req.classifyData = cateCode;
        req.sugAdcode = sugAdcode;

        // Reaches runComplexSearch with a null query, which is what makes it build the default
        // keyword query.
        searchByKeyword(searchKeyword, req);
    }


    /**
     * 根据提供的关键字搜索
     *
     * @param keyword 搜索关键字
     * @param req     查询发送的请求参数
     */
    private void searchByKeyword(String keyword, PoiSearchUrlWrapper req) {
        // A null query together with useToast false is the combination that triggers
        // runComplexSearch's default query. The first argument becomes the dialog text and result
        // source, the second the query string.
        runComplexSearch(searchKeyword, keyword, req, null, false);
    }

    /**
     * 根据提供关键字和搜索维度,和请求参数搜索
     *
     * @param keyword 搜索关键字
     * @param req     查询发送的请求参数
     */
    private void searchPoiAt(String keyword, PoiSearchUrlWrapper req, GeoPoint point) {
        // Point-based search over POI data; complexSearchAt sends the keyword as the query's type.
        complexSearchAt(keyword, req, "poi", point);
    }
    /**
     * Bus-only variant. complexSearchAt sets no type for it and, at regional zoom, uses the
     * searchKeyword field as the query string.
     */
    private void searchBusAt(String keyword, PoiSearchUrlWrapper req,GeoPoint point) {
        complexSearchAt(keyword, req, "bus", point);
    }
    /**
     * 根据提供关键字和搜索维度,和请求参数搜索
     *
     * @param keyword 搜索关键字
     * @param req     查询发送的请求参数
     */
    private void complexSearchAt(String keyword, PoiSearchUrlWrapper req, String datasource, GeoPoint point) {
        // Each call replaces the complexQuery field with a fresh query, so values from an earlier
        // call never leak into this one.
        complexQuery=new ComplexSearch.Query();

        // For POI data the keyword is sent as a type and not as free text. For bus data no type is
        // set.
        if(!"bus".equals(datasource)) {
            complexQuery.setType(keyword);
        }
        complexQuery.setDatasource(datasource);

        if (mapFragment.getMapHolder() != null) {
            float zoomLevel = mapFragment.getMapHolder().getMapLevel();
            // A zoom below 10 counts as a regional view. At level 9.5 the search uses the region
            // "全国"; at 10 or above it uses a location and a radius of 10000. Without a map holder
            // neither a region nor a location is set.
            boolean isRegion = (zoomLevel < 10);
            Log.e("公交搜索--->",searchKeyword+","+zoomLevel);
            //当前在区域维度下
            if (isRegion) {
                complexQuery.setRegion("全国");
                if("bus".equals(datasource)){
                    complexQuery.setQuery(searchKeyword);
                }
            } else {
                //判断是否是我的位置或地图中心点
                if(isCurrentLocation(point)||isMapCenter(point)){
                    //判断是否在当前城市
                    if(isInCurrentCity()){
                        point=getCurrentLocation();
                    }else {
                        point=getMapCenterPoint();
                    }
                }
                if(point!=null){
                    // The location is written as "longitude,latitude", the order that onFailure
                    // relies on when it splits the string at the comma.
                    complexQuery.setLocation(point.getLongitude() + "," + point.getLatitude());
                }

                // At this zoom a bus search carries only datasource, location and radius, with no
                // query string and no type.
                complexQuery.setRadius(10000);
            }
        }
        //条目数
        complexQuery.setPageSize(10);
        // useToast true marks the result as finished. onFailure then keeps the datasource when it
        // widens the region, and on SearchFragment the no-data text appears as a toast.
        complexQuery.setPageNum(pageNum);
        runComplexSearch(searchKeyword, keyword, req, complexQuery, true);
    }
    /**
     * The query last built by complexSearchAt, handed to runComplexSearch and kept by the listener
     * for the fallback.
     */
    ComplexSearch.Query complexQuery;


    /**
     * True only when a device location is available, a map holder exists, and the device position
     * and the map centre resolve to non-null, equal cities. Every other case gives false, which
     * makes callers use the map centre.
     */
    public boolean isInCurrentCity() {
        GeoPoint currentPoint = null;
        GeoPoint point = null;
        // The result is used only as a null check; the position itself is read from
        // getCurrentPoint.
        GeoPoint location = AppContextHolder.getLocation(5);
        if (location!=null && mapFragment.getMapHolder() != null) {
            currentPoint = AppContextHolder.getCurrentPoint();

            LatLng ll = mapFragment.getMapHolder().getMapCenter();
            point = new GeoPoint(ll.longitude, ll.latitude);
            boolean isCurrentCity =false;
            String city2 = currentPoint.getCity();
            String city = point.getCity();
            if(city2!=null&& city!=null){
                isCurrentCity = city.equals(city2);
            }
            return isCurrentCity;
        }
        return false;
    }

    /**
     * Does not check getMapHolder(). Inside this class it is reached only from branches that have
     * already checked it.
     */
    public GeoPoint getMapCenterPoint(){//地图中心点
        GeoPoint point = null;
        LatLng ll = mapFragment.getMapHolder().getMapCenter();
        point = new GeoPoint(ll.longitude, ll.latitude);
        return point;
    }

    public boolean isMapCenter(GeoPoint p){//是否是地图中心点
        boolean isEquals =false;
        GeoPoint point = getMapCenterPoint();
        if(point!=null&&p!=null){
            double latitude = point.getLatitude();
            double latitudemyloc = p.getLatitude();
            double longitude = point.getLongitude();
            double longitudemyloc = p.getLongitude();
            // Exact double equality: only a point built from the very same coordinates matches,
            // and a point 0.000001 degrees away counts as different.
            isEquals = ((latitude==latitudemyloc)&&(longitude==longitudemyloc));
        }
        return isEquals;
    }

    /**
     * Returns null whenever getLocation(5) is null, even if getCurrentPoint would have a value.
     */
    public GeoPoint getCurrentLocation(){//当前定位的位置
        GeoPoint point = null;
        GeoPoint location = AppContextHolder.getLocation(5);
        if(location!=null){
            GeoPoint currentPoint = AppContextHolder.getCurrentPoint();
            point=currentPoint;
        }
        return point;
    }

    public boolean isCurrentLocation(GeoPoint myPoint){//是否是定位到的位置
        boolean isEquals=false;
        GeoPoint point = getCurrentLocation();
        if(point!=null&&myPoint!=null){
            double latitude = point.getLatitude();
            double latitudemyloc = myPoint.getLatitude();
            double longitude = point.getLongitude();
            double longitudemyloc = myPoint.getLongitude();
            // Same exact comparison as isMapCenter, here against the device position. A null
            // position on either side gives false.
            isEquals = ((latitude==latitudemyloc)&&(longitude==longitudemyloc));
        }
        return isEquals;
    }


    /**
     * Shows a dialog with the searching text, then runs one asynchronous complex search whose
     * answer goes to the ComplexSearchListener created below. searching also becomes the result's
     * source, keyword is the query string of the default query, and useToast becomes the result's
     * finished flag.
     */
    public void runComplexSearch(String searching, final String keyword, final PoiSearchUrlWrapper req, ComplexSearch.Query query, boolean useToast) {
        final SearchDialogHelper dialog = new SearchDialogHelper(mapFragment);
        dialog.showSearching(searching);
        StringBuffer url = new StringBuffer();
        String apiUrl = AppUrlConfig.getApiUrl();
        url.append(apiUrl + "/online/search/detail");
        // The default query is built only when no query was given and useToast is false, which is
        // the keyword path from searchByKeyword. complexSearchAt and onFailure pass queries of
        // their own.
        if (!useToast && query == null) {
            query = new ComplexSearch.Query();
            query.setQuery(keyword);
            if (mapFragment.getMapHolder() != null) {
                float zoomLevel = mapFragment.getMapHolder().getMapLevel();
                boolean isRegion = (zoomLevel < 10);
                // Same zoom rule as complexSearchAt: below 10 the whole country is searched by
                // region, otherwise a point with a radius of 10000.
                if (isRegion) {//在区域维度下
                    query.setRegion("全国");//显示全国范围
                } else {
                    // There is no given point here: the device location is used when it is in the
                    // map centre's city, otherwise the map centre. If getCurrentLocation still
                    // returns null, only the radius is set and no location.
                    GeoPoint point=null;
                    //判断是否在当前城市
                    if(isInCurrentCity()){
                        point=getCurrentLocation();
                    }else {
                        point=getMapCenterPoint();
                    }
                    if(point!=null){
                        query.setLocation(point.getLongitude() + "," + point.getLatitude());
                    }

                    query.setRadius(10000);
                }
            }

            // The default search covers bus stations, POIs and districts but not bus lines.
            // onFailure adds "busline" when it widens a search that is not finished.
            query.setDatasource("bus,poi,district");
            query.setPageSize(10);
            query.setPageNum(1);
        }
        ComplexSearch complexSearch = new ComplexSearch(MapApplication.getApplication());
        final ComplexSearch.Query query1 = query;
        complexSearch.setQuery(query1);
        // The listener keeps the dialog, query and request, so its callback can close the dialog
        // and pass the query on inside the result that onFailure rebuilds from.
        ComplexSearchListener listener = new ComplexSearchListener(searching, SearchDispatcher.this,
                mapFragment, dialog, query1, req, useToast);
        complexSearch.setSearchListener(listener);
        complexSearch.searchDataAsyn();
    }

    public void searchNearPoint(String nearValue, final GeoPoint targetPoint, Rect rect, int pageNum, String searchSceneId) {

        // A null target point returns before any dialog or request is created.
        if (targetPoint == null) {
            return;
        }
        //绑定请求参数
        PoiSearchUrlWrapper req = QueryParamBuilder.buildPointParams(searchKeyword, nearValue, targetPoint, pageNum);
        req.searchSceneId = searchSceneId;
        // A search around a point always replaces the current result page. pageNum goes only into
        // the request; the query's page comes from the pageNum field.
        replaceResults = true;


        //周边搜索
        searchPoiNearby(searchKeyword, mapFragment.getActivity(), targetPoint, null, req);
    }

    public void searchPoiNearby(String searching, Context mContext, GeoPoint targetPoint, String cateCode, final PoiSearchUrlWrapper req) {
        final SearchDialogHelper dialog = new SearchDialogHelper(mapFragment);
        // The dialog shows the searchKeyword field, whatever text is passed as searching.
        dialog.showSearching(searchKeyword);
        LatLonPoint mLatLonPoint = null;
        // With a target point, the query is limited to that point's city and centred on it.
        // Without one, only the city is set, from the map centre or else the default city.
        if (targetPoint != null) {
            // LatLonPoint takes latitude first, the reverse of the GeoPoint constructor used
            // throughout this class.
            mLatLonPoint = new LatLonPoint(targetPoint.getLatitude(), targetPoint.getLongitude());
            //传入当前聚合后的点
            poiQuery = new PoiSearch.Query(searching, targetPoint.getCity());
        } else {
            GeoPoint curPoint = null;
            if (mapFragment.getMapHolder() != null) {
                LatLng ll = mapFragment.getMapHolder().getMapCenter();
                curPoint = new GeoPoint(ll.longitude, ll.latitude);
            }
            if (curPoint != null) {
                poiQuery = new PoiSearch.Query(searching, curPoint.getCity());
            } else {
                poiQuery = new PoiSearch.Query(searching, AdCodeManager.getInstance().getAdCity2().getCity());
            }
        }

        // A null or empty category code leaves the query without a category.
        if (!TextUtils.isEmpty(cateCode)) {
            poiQuery.setCategory(cateCode);
        }

        poiQuery.setPageSize(10); //设置每页条目数
        poiQuery.setPageNum(pageNum); //设置第pageNum页，pageNum从1开始
        if (mLatLonPoint != null) {
            poiQuery.setLocation(mLatLonPoint);
        }
        poiQuery.setScope(2);
        PoiSearch poiSearch = new PoiSearch(mContext, poiQuery);
        //监听兴趣点查询
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemSearched(List<PoiItem> arg0, int rCode) {
            }

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                dialog.dismissDialog();
                // A success shows results only when the returned query equals poiQuery, which the
                // latest call replaced. An answer whose query differs only closes the dialog.
                // Errors map to messages: 21 is a timeout, 102 a key error, 105 and empty results
                // pass empty text, and any other code gets a generic message.
                if (rCode == 0) {

                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据
                            if (poiItems != null && poiItems.size() > 0) {
                                showPoiSearchResult(result, req);
                            } else {
                                showNoResult("");
                            }
                        }
                    } else {
                        showNoResult("");
                    }
                } else if (rCode == 21) {
                    showNoResult("联网超时,请稍后再试!");
                } else if (rCode == 102) {
                    showNoResult("您的用户key不合法,请检查配置参数再试!");
                } else if (rCode == 105) {
                    showNoResult("");
                } else {
                    showNoResult("未知错误,请检查您的网络连接后再试!");
                }

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 展示无数据文字
     *
     * @param text 显示的文字
     */
    public void showNoResult(String text) {
        // The two search screens show the text inline; any other owner gets a toast with the text
        // as given, empty or not.
        if (mapFragment instanceof SearchFragment) {
            ((SearchFragment) mapFragment).showNoSearchData(text);
        } else if (mapFragment instanceof SearchFromArroundFragment) {
            ((SearchFromArroundFragment) mapFragment).showNoSearchData(text);
        } else {
            ToastHelper.showToast(text);
        }
    }

    public void searchNearby(GeoPoint targetPoint, String nearValue, int pageNum, Rect rect) {
        // Same as searchNearbyWithFilters with all three filters empty.
        searchNearbyWithFilters(targetPoint, nearValue, pageNum, "", "", "", rect);
    }

    /**
     * 周边搜索
     *
     * @param targetPoint   聚合后的点
     * @param nearValue     周边类型
     * @param pageNum       写入请求参数 specialPoi
     * @param unuseFilter1  写入请求参数 transferNearbyBucket
     * @param unuseFilter2  写入请求参数 transferNearbyTimeOpt
     * @param unuseFilter3  写入请求参数 transferNearbyKeyIndex
     * @param rect          未使用Rect参数
     */
    public void searchNearbyWithFilters(GeoPoint targetPoint, String nearValue, int pageNum,
                                        String unuseFilter1, String unuseFilter2, String unuseFilter3, Rect rect) {
        //绑定请求参数
        PoiSearchUrlWrapper req = QueryParamBuilder.buildPointParams(nearValue, null, targetPoint, 2);
        // The request's keyword is nearValue and its page is fixed at 2. The pageNum argument goes
        // into specialPoi instead.
        req.specialPoi = pageNum;
        req.transferNearbyBucket = unuseFilter1;
        req.transferNearbyKeyIndex = unuseFilter3;
        req.transferNearbyTimeOpt = unuseFilter2;
        // Only these four owner types run a search; for any other owner the method returns with no
        // query and no message. In each case the searchKeyword "公交地铁" selects the bus datasource
        // and anything else the POI datasource, where nearValue becomes the query's type.
        if(mapFragment instanceof NearbyFragment){
            if("公交地铁".equals(searchKeyword)){
                searchBusAt(nearValue,req,targetPoint);//公交及地铁
            }else {
                searchPoiAt(nearValue,req,targetPoint);
            }
        }else if(mapFragment instanceof AroundSearchFromMoreFragment){
            if("公交地铁".equals(searchKeyword)){
                searchBusAt(nearValue,req,targetPoint);//公交及地铁
            }else {
                searchPoiAt(nearValue,req,targetPoint);
            }
        }else if(mapFragment instanceof SearchFragment){
            if("公交地铁".equals(searchKeyword)){
                searchBusAt(nearValue,req,targetPoint);//公交及地铁
            }else {
                searchPoiAt(nearValue,req,targetPoint);
            }
        }else if(mapFragment instanceof SearchCategoryFromTipFragment){
            if("公交地铁".equals(searchKeyword)){
                searchBusAt(nearValue,req,targetPoint);//公交及地铁
            }else {
                searchPoiAt(nearValue,req,targetPoint);
            }
        }
    }
    /**
     * 显示兴趣点查询结果
     *
     */
    public void showPoiItems(List<PoiItem> pois, PoiSearchUrlWrapper req) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        PoiSearchResultData resultData = new PoiSearchResultData();
        // Describes a single page: page 1 of 1 and a total size of 1 whatever the list length,
        // with the first item's title as the keyword.
        resultData.setCurPoiPage(1);
        resultData.setTotalPoiPage(1);
        resultData.setTotalPoiSize(1);
        resultData.setRequest(req);
        ArrayList<POI> poiList = new ArrayList<POI>();
        for (int i = 0; i < pois.size(); i++) {
            PoiItem poiItem = pois.get(i);
            POI newPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));

            if (i == 0)
                resultData.setSearchKeyword(poiItem.getTitle());
            // Each distance goes through DistanceConverter.convert, and every item is typed "poi"
            // whatever its source.
            newPoi.setDistance(DistanceConverter.convert(poiItem.getDistance()));
            newPoi.setId(poiItem.getPoiId());
            newPoi.setAddr(poiItem.getSnippet());
            newPoi.setPhone(poiItem.getTel());
            newPoi.setType("poi");
            poiList.add(newPoi);
        }

        resultData.setPoiResults(poiList, true);
        bundle.putObject("poi_search_result", resultData);

        // The id lookup has no PoiResult to store, so that slot is null and the raw PoiItem list
        // is stored beside the converted POIs.
        bundle.putObject("poi_search_result_qualelin", null);
        bundle.putObject("poilist_search_result_qualelin", pois);

        if (pois.size() > 0) {
            // An empty list opens nothing. Passing null as poiResult means SearchFragment's
            // keyword is left unchanged.
            openPoiResultPage(null, bundle);
        }
    }

    /**
     * 显示公交查询结果
     *
     */
    public <T> void showBusStationResults(BusStationResult busStationResult, final PoiSearchUrlWrapper req)
    {
        List<BusStationItem> stations = busStationResult.getBusStations();
        // The loop runs to getTotal(), capped at the number of stations returned. An empty
        // station list opens no page.
        if (stations.isEmpty()) {
            return;
        }
        // For example, a total of 25 with 10 stations returned lists 10, and a total of 0 lists
        // none, so no page opens even though the list is not empty.
        int pagesize = Math.min(busStationResult.getTotal(), stations.size());
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        PoiSearchResultData resultData = new PoiSearchResultData();
        resultData.setCurPoiPage(1);
        resultData.setSearchKeyword(stations.get(0).getBusStationName());
        resultData.setSearchPage(1);
        resultData.setTotalPoiPage(1);
        // The reported total is stored while the page count stays 1 and the current page 1.
        resultData.setTotalPoiSize(busStationResult.getTotal());
        resultData.setRequest(req);
        ArrayList<POI> poiList = new ArrayList<POI>();
        for (int i = 0; i < pagesize; i++)
        {
            BusStationItem busStation = stations.get(i);
            POI newPoi = PoiFactory.createPoi(busStation.getBusStationName(), new GeoPoint(busStation.getLatLonPoint().getLongitude(),
                    busStation.getLatLonPoint().getLatitude()));
            newPoi.setDistance(0);
            newPoi.setId(busStation.getBusStationId());
            newPoi.setAddr("");
            newPoi.setType("bus");
            newPoi.getPoiExtra();
            // Each station carries its lines as Bus objects with id, name and end stations under
            // "qualelin_line_info". The raw station result is also stored in the bundle below.
            List<BusLineItem> buslines = busStation.getBusLineItems();
            ArrayList busResult = new ArrayList();

            for (int j = 0; j < buslines.size(); j++)
            {
                Bus bus=new Bus();
                bus.id=buslines.get(j).getBusLineId();
                bus.name=buslines.get(j).getBusLineName();
                bus.startName=buslines.get(j).getOriginatingStation();
                bus.endName=buslines.get(j).getTerminalStation();
                busResult.add(bus);
            }
            newPoi.getPoiExtra().put("qualelin_line_info", busResult);
            poiList.add(newPoi);
        }

        resultData.setPoiResults(poiList, true);
        bundle.putObject("poi_search_result", resultData);
        bundle.putObject("bus_search_result_qualelin", busStationResult);

        if (pagesize > 0)
        {
            openPoiResultPage(null, bundle);
        }
    }

    /**
     * 综合查询结果展示列表
     *
     * @param complexResult 综合查询结果
     */
    public void showComplexResults(SearchResultHolder complexResult,PoiSearchUrlWrapper req) {
        // Any bus line or district sends the whole holder to the list page. Stations and POIs are
        // converted for the map result page only when lines and districts are both empty, and when
        // stations and POIs are empty too, nothing opens.
        NodeFragmentBundle bundle = new NodeFragmentBundle();

        List<BusLineItem> buslineItems = complexResult.getBusLines();
        List<DistrictItem> districtItems = complexResult.getDistricts();

        bundle.putObject("complex_search_result_qualelin", complexResult);

        if ((buslineItems != null && buslineItems.size() > 0) || (districtItems != null && districtItems.size() > 0)) {
            openComplexResultPage(complexResult, bundle, false);
        } else {
            PoiSearchResultData resultData = new PoiSearchResultData();
            resultData.setCurPoiPage(complexResult.getPageNum());
            LogHelper.logDebug("@@@", "keyWord = " + complexResult.getKeyword());
            // The page keyword is the searchKeyword field; the result's own keyword is only
            // logged.
            resultData.setSearchKeyword(searchKeyword);
            resultData.setTotalPoiPage(complexResult.getTotalPages());
            resultData.setTotalPoiSize(complexResult.getTotal());
            resultData.setRequest(req);

            ArrayList<POI> poiList = new ArrayList<POI>();

            GeoPoint curPoint = null;
            if (mapFragment.getMapHolder() != null) {
                LatLng ll = mapFragment.getMapHolder().getMapCenter();
                curPoint = new GeoPoint(ll.longitude, ll.latitude);
            }

            // preCity is the map-centre city, or null without a map holder. It is compared below
            // to decide whether the results lie in another city.
            String preCity = curPoint != null ? curPoint.getCity() : null;
            List<PoiItem> poiItems = complexResult.getPoiItems();
            List<BusStationItem> stations = complexResult.getBusStations();
            if ((poiItems != null && poiItems.size() > 0) || (stations != null && stations.size() > 0)) {
                String newCity = "";
                // Stations are added before POIs, so the converted list begins with all the
                // stations.
                for (int i = 0; stations != null && i < stations.size(); i++) {
                    BusStationItem busStation = stations.get(i);
                    POI newPoi = PoiFactory.createPoi(busStation.getBusStationName(), new GeoPoint(busStation.getLatLonPoint().getLongitude(),
                            busStation.getLatLonPoint().getLatitude()));

                    // Distance is measured from the device location with distanceMeters. If
                    // getLocation(5) returns null, the call on it throws, the catch logs the
                    // error, and this POI keeps its default distance while the loop goes on.
                    try {
                        GeoPoint myLocation = AppContextHolder.getLocation(5);
                        LatLonPoint latLonPoint = busStation.getLatLonPoint();
                        if (latLonPoint != null) {
                            double realDistance = SearchDialogHelper.distanceMeters(myLocation.getLatitude(), myLocation.getLongitude(), latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            LogHelper.logVerbose("@@@", "realDistance = " + realDistance);
                            newPoi.setDistance((int) realDistance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.logError("@@@", e.getMessage());
                    }

                    newPoi.setId(busStation.getBusStationId());
                    newPoi.setAddr("");
                    newPoi.setPhone("");

                    newPoi.setAdCode(busStation.getAdCode());
                    newPoi.setCityCode(busStation.getCitycode());

                    // The type comes from each item's own datasource, unlike showPoiItems, which
                    // always uses "poi".
                    newPoi.setType(busStation.getDatasource());

                    newPoi.getPoiExtra();
                    List<BusLineItem> buslines = busStation.getBusLineItems();
                    ArrayList busResult = new ArrayList();

                    for (int j = 0; j < buslines.size(); j++) {
                        Bus bus = new Bus();
                        bus.id = buslines.get(j).getBusLineId();
                        bus.name = buslines.get(j).getBusLineName();
                        bus.startName = buslines.get(j).getOriginatingStation();
                        bus.endName = buslines.get(j).getTerminalStation();
                        busResult.add(bus);
                    }
                    newPoi.getPoiExtra().put("qualelin_line_info", busResult);
                    newPoi.getPoiExtra().put("qualelin_line_type", busStation.getBusStationType());
                    poiList.add(newPoi);
                    // newCity takes the first station's city, and the first POI's city then
                    // overwrites it whenever any POI exists. A station in city A and a POI in city
                    // B give B.
                    if (i == 0) {
                        GeoPoint geoPoint = new GeoPoint(busStation.getLatLonPoint().getLongitude(), busStation.getLatLonPoint().getLatitude());
                        newCity =geoPoint.getCity();
                    }
                }

                for (int i = 0; poiItems != null && i < poiItems.size(); i++) {
                    PoiItem poiItem = poiItems.get(i);
                    POI newPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                    newPoi.setDistance(DistanceConverter.convert(poiItem.getDistance()));
                    newPoi.setId(poiItem.getPoiId());
                    newPoi.setAddr(poiItem.getSnippet());
                    newPoi.setPhone(poiItem.getTel());

                    newPoi.setType(poiItem.getDatasource());
                    poiList.add(newPoi);
                    if (i == 0) {
                        GeoPoint geoPoint = new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude());
                        newCity = geoPoint.getCity();
                    }
                }

                resultData.setPoiResults(poiList, true);
                bundle.putObject("poi_search_result", resultData);

                // The new-city entry is added only when a city was found and it differs from the
                // map-centre city. When preCity is null, any found city counts as new.
                if (!TextUtils.isEmpty(newCity) && !newCity.equals(preCity)) {
                    bundle.putString("qualelin_search_newcity", newCity);
                }
                // setResult true sends these converted results to SearchResultMapFragment.
                openComplexResultPage(complexResult, bundle, true);
            }
        }
    }
    /**
     * 显示兴趣点查询结果
     *
     */
    public void showPoiSearchResult(PoiResult result, PoiSearchUrlWrapper req) {
        ArrayList<PoiItem> pois = result.getPois();
        int pagesize = result.getTotal();

        NodeFragmentBundle bundle = new NodeFragmentBundle();
        String newCity="";
        PoiSearchResultData resultData = new PoiSearchResultData();
        // The current page and the keyword come from the returned query, while the page count and
        // total come from the result itself.
        resultData.setCurPoiPage(result.getQuery().getPageNum());
        LogHelper.logDebug("@@@", "keyWord = " + result.getQuery().getQueryString());
        resultData.setSearchKeyword(result.getQuery().getQueryString());
        resultData.setTotalPoiPage(result.getPageCount());
        resultData.setTotalPoiSize(result.getTotal());
        resultData.setRequest(req);
        ArrayList<POI> poiList = new ArrayList<POI>();
        for (int i = 0; i < result.getPois().size(); i++) {
            PoiItem poiItem = result.getPois().get(i);
            POI newPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
            newPoi.setDistance(DistanceConverter.convert(poiItem.getDistance()));
            newPoi.setId(poiItem.getPoiId());
            newPoi.setAddr(poiItem.getSnippet());
            newPoi.setPhone(poiItem.getTel());
            newPoi.setType("poi");
            poiList.add(newPoi);
            if(i==0){
                GeoPoint geoPoint = new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude());
                // As in showComplexResults, the first item's city is compared below with the
                // map-centre city to flag results in another city.
                newCity = geoPoint.getCity();
            }
        }
        resultData.setPoiResults(poiList, true);
        bundle.putObject("poi_search_result", resultData);
        bundle.putObject("poi_search_result_qualelin", result);

        GeoPoint curPoint = null;
        if (mapFragment.getMapHolder() != null) {
            LatLng ll = mapFragment.getMapHolder().getMapCenter();
            curPoint = new GeoPoint(ll.longitude, ll.latitude);
        }
        String preCity = curPoint != null ? curPoint.getCity() : null;
        if (!TextUtils.isEmpty(newCity) && !newCity.equals(preCity)) {
            bundle.putString("qualelin_search_newcity", newCity);
        }

        // The page opens only when this page has items and the total is above zero; if either is
        // zero, nothing is shown.
        if (pois.size() > 0 && pagesize > 0)
        {
            // Passing the result lets openPoiResultPage copy its query string into
            // SearchFragment's keyword.
            openPoiResultPage(result, bundle);
        }
    }


    /**
     * 打开POI搜索结果页面。
     *
     * @param bundle 结果页面参数
     */
    public void openPoiResultPage(PoiResult poiResult,NodeFragmentBundle bundle) {
        // On the home search screen, a real result first updates the screen's keyword to the query
        // string.
        if(poiResult!=null&&mapFragment instanceof SearchFragment){//首页搜索
            ((SearchFragment)mapFragment).setSearchKeyWord(poiResult.getQuery().getQueryString());
        }
        // A page type of -1 leaves the bundle without a page-type entry.
        if(searchPageType!=-1){
            bundle.putInt("search_page_type",searchPageType);
        }
        // See startSearch and searchNearPoint for how replaceResults is set; the flag is not reset
        // here.
        if (replaceResults) {
            mapFragment.replaceFragment(SearchResultMapFragment.class, bundle);
        } else {
            mapFragment.startFragment(SearchResultMapFragment.class, bundle);
        }
    }

    public void openComplexResultPage(SearchResultHolder complexResult, NodeFragmentBundle bundle, boolean setResult) {
        // On the home search screen, the keyword is reset to searchKeyword unless the result is
        // finished.
        if(complexResult!=null&&!complexResult.isFinished()&&mapFragment instanceof SearchFragment){//首页搜索
            ((SearchFragment)mapFragment).setSearchKeyWord(searchKeyword);
        }
        if (searchPageType != -1) {
            bundle.putInt("search_page_type", searchPageType);
        }
        // true targets the map result page with converted POIs; false targets the complex list
        // page used for bus lines or districts.
        if (setResult) {
            if (replaceResults) {
                mapFragment.replaceFragment(SearchResultMapFragment.class, bundle);
            } else {
                mapFragment.startFragment(SearchResultMapFragment.class, bundle);
            }
        } else {
            if (replaceResults) {
                mapFragment.replaceFragment(ComplexSearchResultListFragment.class, bundle);
            } else {
                mapFragment.startFragment(ComplexSearchResultListFragment.class, bundle);
            }
        }
    }


    /**
     * Chooses the route end and posts it as message 1010, which stores it and calls startRoute.
     * End type 1 uses the device position named with the LocationMe string and does nothing
     * without a location. Otherwise exactly one entry in poiList is used directly, more open a
     * picker, and a null list shows a no-result toast. An empty but non-null list opens the picker
     * with no rows.
     */
    private void resolveEndPoint() {
        if (searchResult.getEndTypeForRoute() == 1) {
            POI me = PoiFactory.createPoi();
            if (AppContextHolder.getLocation(5) != null)
            {
                me.setPoint(AppContextHolder.getCurrentPoint());
                me.setName(AppContextHolder.getAppContext().getString(R.string.LocationMe));

                // Both the automatic choice and a choice from the picker reach startRoute through
                // the same handler message.
                Message msg = new Message();
                msg.obj = me;
                msg.what = 1010;
                resultHandler.sendMessage(msg);
            }
        } else {
            if (poiList != null && poiList.size() == 1) {
                Message msg = new Message();
                msg.obj = poiList.get(0);
                msg.what = 1010;
                resultHandler.sendMessage(msg);
            } else {
                if (poiList != null) {
                    showPoiPicker(poiList, AppContextHolder.getAppContext().getString(R.string.Title_SetEnd), resultHandler, 1010);
                } else {
                    ToastHelper.showLongToast((mapFragment.getResources().getString(R.string.ic_net_error_noresult)), 17, 0, 0);
                }
            }
        }
    }

    /**
     * Stops with a toast when either end is null or both share the same x and y. Otherwise it
     * opens RouteFragment with both POIs and auto-route set.
     */
    private void startRoute(POI startPoi, POI endPoi) {
        if (startPoi == null) {
            ToastHelper.showLongToast(mapFragment.getString(R.string.act_fromto_error_nonestart), 17, 0, 0);
            return;
        }

        if (endPoi == null) {
            ToastHelper.showLongToast(mapFragment.getString(R.string.act_fromto_error_noneend), 17, 0, 0);
            return;
        }

        // The test compares integer map coordinates, so two POIs that convert to the same x and y
        // count as the same place even if their names differ.
        if (startPoi.getPoint().x == endPoi.getPoint().x && startPoi.getPoint().y == endPoi.getPoint().y) {
            ToastHelper.showLongToast(mapFragment.getString(R.string.act_frposconfirm_error_sampleposition), 17, 0, 0);
            return;
        }

        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putObject("bundle_key_poi_start", startPoi);
        bundle.putObject("bundle_key_poi_end", endPoi);
        bundle.putBoolean("bundle_key_auto_route", true);
        mapFragment.startFragment(RouteFragment.class, bundle);
    }

    /**
     * Shows pois in a list dialog. A tap sends the tapped POI to h as message msgId and closes the
     * dialog. Row index i maps straight into pois, so the adapter must keep the list's order.
     */
    private void showPoiPicker(final ArrayList<POI> pois, String title, Handler h, final int msgId) {
        final Handler resultHandler = h;
        PoiListAdapter2 adapter = new PoiListAdapter2(mapFragment.getContext(), pois);
        final SearchListDialog pickDialog = new SearchListDialog(mapFragment.getActivity());
        pickDialog.setTitleText(title);
        pickDialog.setListAdapter(adapter);
        pickDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Message msg = new Message();
                msg.obj = pois.get(i);
                msg.what = msgId;
                resultHandler.sendMessage(msg);
                pickDialog.dismiss();
            }

        });
        pickDialog.show();

    }

    /**
     * 1008 stores the start and then resolves the end; 1010 stores the end and starts the route. A
     * start must therefore exist, through 1008 or the public startPoi field, before 1010 arrives,
     * or startRoute shows the no-start toast. Other codes are ignored.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1008:
                    startPoi = (POI) msg.obj;
                    resolveEndPoint();
                    break;
                case 1010:
                    endPoi = (POI) msg.obj;
                    startRoute(startPoi, endPoi);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Candidates for the route end in resolveEndPoint: null means no result, exactly one is taken
     * without asking, and more open the picker.
     */
    public ArrayList<POI> poiList;

    @Override
    public void onSuccess(SearchResultHolder complexResult, PoiSearchUrlWrapper req) {
        // Delegates with the same request, which ends up in the result data of the map result
        // page.
        showComplexResults(complexResult, req);
    }

    /**
     * 综合查询无结果时，扩大查询范围重新查询
     */
    @Override
    public void onFailure(SearchResultHolder complexResult, PoiSearchUrlWrapper req) {
        ComplexSearch.Query query = complexResult.getQuery();
        ComplexSearch.Query newQuery;
        if (query != null) {
            // A query without a region, meaning a point-based one, is rebuilt with the same text
            // and type and a city region. A query that already has a region is widened in place to
            // "全国".
            if (query.getRegion() == null) {
                newQuery = new ComplexSearch.Query();
                if (query.getQuery() != null) {
                    newQuery.setQuery(query.getQuery());
                }
                if (query.getType() != null) {
                    newQuery.setType(query.getType());
                }
                if (searchPageType == 2) {
                    if (query.getLocation() != null) {
                        // The location is "longitude,latitude" as complexSearchAt writes it. For
                        // "116.4,39.9" the comma is at index 5, so 116.4 goes to GeoPoint as
                        // longitude and 39.9 as latitude, and that point's city becomes the
                        // region.
                        String location = query.getLocation();
                        newQuery.setRegion(new GeoPoint(Double.valueOf(location.substring(0, location.indexOf(","))).doubleValue(),
                                Double.valueOf(location.substring(location.indexOf(",") + 1)).doubleValue()).getCity());
                    } else {
                        newQuery.setRegion(AdCodeManager.getInstance().getAdCity2().getCity());
                    }
                } else {
                    // Other page types start from the map-centre city, or the default city without
                    // a map holder, and then overwrite it with the location's city when the old
                    // query had one, so the location wins whenever present.
                    GeoPoint curPoint = null;
                    if (mapFragment.getMapHolder() != null) {
                        LatLng ll = mapFragment.getMapHolder().getMapCenter();
                        curPoint = new GeoPoint(ll.longitude, ll.latitude);
                    }
                    if (curPoint != null) {
                        newQuery.setRegion(curPoint.getCity());
                    } else {
                        newQuery.setRegion(AdCodeManager.getInstance().getAdCity2().getCity());
                    }
                    if (query.getLocation() != null) {
                        String location = query.getLocation();
                        newQuery.setRegion(new GeoPoint(Double.valueOf(location.substring(0, location.indexOf(","))).doubleValue(),
                                Double.valueOf(location.substring(location.indexOf(",") + 1)).doubleValue()).getCity());
                    }
                }
                // A finished search keeps its datasource; an unfinished one is widened to all four
                // kinds, which adds bus lines.
                if (complexResult.isFinished()) {
                    newQuery.setDatasource(query.getDatasource());
                } else {
                    newQuery.setDatasource("bus,busline,poi,district");
                }
                // The retry restarts at page 1 with 10 items. Location and radius are not copied,
                // so only the city region limits it.
                newQuery.setPageSize(10);
                newQuery.setPageNum(1);
            } else {
                // For example, a zoom-12 search at "116.4,39.9" with no hits is first retried in
                // that point's city. When that retry fails too and comes back here, it is retried
                // as "全国", and the listener then shows the no-data message instead of dispatching
                // again.
                query.setRegion("全国");
                if (!complexResult.isFinished()) {
                    query.setDatasource("bus,busline,poi,district");
                }
                newQuery = query;
            }
        } else {
            newQuery = query;
        }
        // The finished flag is passed as useToast, so it is kept across every retry.
        runComplexSearch(searchKeyword, newQuery.getQuery(), req, newQuery, complexResult.isFinished());
    }


    /**
     * Handles one complex-search answer. It copies the query's parameters into a
     * SearchResultHolder, then either dispatches a successful result to the owner or chooses
     * between another fallback and a no-data message.
     */
    @SuppressWarnings("rawtypes")
    public class ComplexSearchListener implements ComplexSearch.OnComplexSearchListener {
        private final ResultDispatcher.ResultCallback owner;
        private final NodeFragment fragment;
        /**
         * The dialog opened by runComplexSearch, closed first thing in the callback.
         */
        private SearchDialogHelper progress;
        private final ComplexSearch.Query query;
        private final PoiSearchUrlWrapper request;
        private final String keyword;
        /**
         * Chooses a toast over inline text on SearchFragment in showNoData, and toResult stores it
         * as the result's finished flag.
         */
        private boolean useToast=false;
        public ComplexSearchListener(String keyword, ResultDispatcher.ResultCallback owner,
                                     NodeFragment fragment, SearchDialogHelper progress, ComplexSearch.Query query,
                                     PoiSearchUrlWrapper request,boolean useToast) {
            super();
            this.owner = owner;
            this.fragment = fragment;
            this.progress = progress;
            this.query = query;
            this.request = request;
            this.keyword = keyword;
            this.useToast=useToast;
        }

        @Override
        public void onComplexSearched(ComplexSearchResult result, int rCode) {
            if (progress != null) progress.dismissDialog();
            SearchResultHolder complexResult = toResult(result);
            // Without a query, the holder keeps only what toResult copied, and the paging and
            // region fields stay unset.
            if (query != null){
                complexResult.setQuery(query);
                if (query.getQuery() != null) {
                    complexResult.setKeyword(query.getQuery());
                }
                if(query.getType()!=null) {
                    complexResult.setType(query.getType());
                }
                complexResult.setDatasource(query.getDatasource());
                if (query.getRegion() != null) {
                    complexResult.setRegion(query.getRegion());
                }
                if (query.getLocation() != null) {
                    complexResult.setLocation(query.getLocation());
                }
                // A radius of 0 is treated as unset and not copied.
                if (query.getRadius() != 0) {
                    complexResult.setRadius(query.getRadius());
                }
                complexResult.setPageSize(query.getPageSize());
                complexResult.setPageNum(query.getPageNum());
                // Ceiling division: a total of 23 with page size 10 gives 2 + 1 = 3 pages, 20
                // gives 2 + 0 = 2, and 0 gives 0. Both divisions use the page size just copied
                // from the query; a size of 0 would throw ArithmeticException, and every query
                // built in this class sets 10.
                complexResult.setTotalPages((complexResult.getTotal() / query.getPageSize()) + (complexResult.getTotal()%complexResult.getPageSize()==0?0:1));
            }
            if (complexResult != null) {
                // Success needs status 0 and a positive total; status 0 with a total of 0 takes
                // the failure path.
                if (complexResult.getStatus() == 0 && complexResult.getTotal() > 0) {
                    ResultDispatcher.dispatch(owner, complexResult, request, false);
                } else {
                   // Category fragments give up once the query has any region, so they fall back
                   // only from a point-based search. Other fragments keep falling back until the
                   // region is "全国". Together with onFailure this bounds the retries: a
                   // point query moves to a city region, and a region query moves to nationwide.
                   if(isCategorySearch()){
                        if (hasRegion()){
                         showNoData("");
                        }else {
                            ResultDispatcher.dispatch(owner, complexResult, request, true);
                        }
                   }else {
                       if(!isNationwide()){
                           ResultDispatcher.dispatch(owner, complexResult, request, true);
                       }else {
                           showNoData("");
                       }
                   }
                }
            } else {
                if(!isNationwide()){
                    ResultDispatcher.dispatch(owner, complexResult, request, true);
                }else {
                    showNoData("");
                }
            }
        }

        /**
         * Only the exact region "全国", set by regional zoom and by onFailure, counts as nationwide.
         */
        private boolean isNationwide(){
            return query.getRegion()!=null&&"全国".equals(query.getRegion());
        }
        private boolean hasRegion(){
            return query.getRegion()!=null;
        }
        /**
         * The two category-style screens, where any region already stops further fallback.
         */
        private boolean isCategorySearch(){
            return fragment instanceof SearchCategoryFromTipFragment||fragment instanceof SearchFromArroundFragment;
        }

        /**
         * Empty text is replaced by the no-data string resource. SearchFragment shows it as a
         * toast when useToast is set and inline otherwise, SearchFromArroundFragment always
         * inline, and any other owner as a toast.
         */
        private void showNoData(String text) {
            if (TextUtils.isEmpty(text)) {
                text = fragment.getActivity().getResources().getString(R.string.no_search_data_qualelin);
            }
            if (fragment instanceof SearchFragment) {
                if(useToast){
                    ToastHelper.showToast(text);
                }else {
                    ((SearchFragment) fragment).showNoSearchData(text);
                }

            } else if (fragment instanceof SearchFromArroundFragment) {
                ((SearchFromArroundFragment) fragment).showNoSearchData(text);
            }
            else {
                ToastHelper.showToast(text);
            }
        }

        public SearchResultHolder toResult(ComplexSearchResult result) {
            // A null service result gives a fresh holder with no source and no finished flag, and
            // onComplexSearched still copies the query fields into it.
            if (result == null) {
                return new SearchResultHolder();
            }

            SearchResultHolder complexResult = new SearchResultHolder();
            complexResult.setStatus(result.getStatus());
            complexResult.setTotal(result.getTotal());
            complexResult.setMessage(result.getMessage());

            complexResult.setBusStations(result.getBusStationItems());
            complexResult.setBusLines(result.getBusLineItems());
            complexResult.setDistricts(result.getDistrictItems());
            complexResult.setPoiItems(result.getPoiItems());

            // The source is the dialog text given to runComplexSearch, which every caller in this
            // class sets to searchKeyword.
            complexResult.setSource(keyword);
            // The finished flag is the useToast value given to the listener. onFailure and
            // openComplexResultPage read it back from the result.
            complexResult.setFinished(useToast);

            return complexResult;
        }
    }

}
