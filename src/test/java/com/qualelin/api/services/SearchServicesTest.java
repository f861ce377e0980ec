/*
 * Checks each search service from query to listener: a test builds the search object, points its
 * listener at answer, clears got[1], starts the asynchronous call and waits in awaitAgain while
 * the main looper runs. Results come from the local server, and OK, INVALID and NO_BUS_ROUTE are
 * the codes the tests expect for a good query, a rejected one and a bus query no line can serve.
 * Each case also tries a query with no match or a bad field to see which code comes back.
 */
package com.qualelin.api.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusLineQuery;
import com.qualelin.api.services.busline.BusLineResult;
import com.qualelin.api.services.busline.BusLineSearch;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.busline.BusStationQuery;
import com.qualelin.api.services.busline.BusStationResult;
import com.qualelin.api.services.busline.BusStationSearch;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;
import com.qualelin.api.services.help.Inputtips;
import com.qualelin.api.services.help.InputtipsQuery;
import com.qualelin.api.services.help.Tip;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;
import com.qualelin.api.services.poisearch.PoiSearch;
import com.qualelin.api.services.route.BusPath;
import com.qualelin.api.services.route.BusRouteResult;
import com.qualelin.api.services.route.DriveRouteResult;
import com.qualelin.api.services.route.RouteBusLineItem;
import com.qualelin.api.services.route.RouteSearch;
import com.qualelin.api.services.route.WalkPath;
import com.qualelin.api.services.route.WalkRouteResult;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Each search from its query through the local server to the listener the caller set. */
@RunWith(RobolectricTestRunner.class)
public class SearchServicesTest {

    static final int OK = 0;
    static final int INVALID = 24;
    static final int NO_BUS_ROUTE = 10180;

    /** Listener arguments: result and code. */
    final Object[] got = new Object[2];

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every listener funnels here and overwrites both slots; got[0] is not cleared between
     * searches, so a null there after a call means the listener itself passed null.
     */
    void answer(Object result, int code) {
        got[0] = result;
        got[1] = code;
    }

    /** Runs the main looper until the listener has been called; returns its code. */
    int awaitAgain() throws InterruptedException {
        // Polls for up to ten seconds in 5 ms steps; got[1] must be set to null before the search
        // starts or an earlier answer ends the wait at once, and if time runs out the null unboxes
        // to a NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (got[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return (Integer) got[1];
    }

    /**
     * Forwards both the page result and the by-id list to answer, so each test casts got[0] to the
     * type the call it made returns.
     */
    PoiSearch.OnPoiSearchListener poiListener() {
        return new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                answer(result, rCode);
            }

            @Override
            public void onPoiItemSearched(List<PoiItem> poiItems, int rCode) {
                answer(poiItems, rCode);
            }
        };
    }

    int searchPoi(PoiSearch.Query query) throws InterruptedException {
        PoiSearch search = new PoiSearch(context(), query);
        search.setOnPoiSearchListener(poiListener());
        // Cleared after the listener is set but before the search starts, so only this search's
        // answer ends the wait.
        got[1] = null;
        search.searchPOIAsyn();
        return awaitAgain();
    }

    @Test
    public void poiKeywordSearchPagesWithinCity() throws Exception {
        PoiSearch.Query query = new PoiSearch.Query("商场", "北京");
        query.setPageSize(1);
        query.setPageNum(2);
        assertEquals(OK, searchPoi(query));
        PoiResult result = (PoiResult) got[0];
        assertEquals(query, result.getQuery());
        // With page size 1, two matches in the city make two pages, and page 2 holds the second
        // match, 西单大悦城.
        assertEquals(2, result.getTotal()); // the Shanghai store is left out
        assertEquals(2, result.getPageCount());
        assertEquals("西单大悦城", result.getPois().get(0).getTitle());

        // The same keyword in 上海市 finds the store the Beijing search left out.
        assertEquals(OK, searchPoi(new PoiSearch.Query("商场", "上海市")));
        assertEquals("上海第一百货", ((PoiResult) got[0]).getPois().get(0).getTitle());
    }

    @Test
    public void poiNearbySearchSortsByDistance() throws Exception {
        // Unlike the bare empty-keyword query in poiSearchWithoutResultOrKeyword, which gets
        // INVALID, this one with a category and a centre point succeeds.
        PoiSearch.Query query = new PoiSearch.Query("", "北京市");
        query.setCategory("餐饮");
        query.setLocation(new LatLonPoint(39.9092, 116.3742));
        assertEquals(OK, searchPoi(query));
        List<PoiItem> pois = ((PoiResult) got[0]).getPois();
        assertEquals(3, pois.size());
        assertEquals("庆丰包子铺(西单店)", pois.get(0).getTitle());
        // The first place lies within 10 m of the centre and the others follow in order of
        // distance.
        assertTrue(pois.get(0).getDistance() < 10);
        assertTrue(pois.get(1).getDistance() <= pois.get(2).getDistance());
    }

    @Test
    public void poiSearchWithoutResultOrKeyword() throws Exception {
        // A keyword with no match still answers OK, with total 0 and an empty list rather than a
        // null result.
        assertEquals(OK, searchPoi(new PoiSearch.Query("火星基地", "北京")));
        assertEquals(0, ((PoiResult) got[0]).getTotal());
        assertTrue(((PoiResult) got[0]).getPois().isEmpty());

        assertEquals(INVALID, searchPoi(new PoiSearch.Query("", "北京")));
        assertNull(got[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void poiSearchById() throws Exception {
        // The constructor without a query is enough for lookups by id; an unknown id still gives
        // OK with an empty list.
        PoiSearch search = new PoiSearch(context());
        search.setOnPoiSearchListener(poiListener());
        got[1] = null;
        search.searchPOIIdAsyn("B0004");
        assertEquals(OK, awaitAgain());
        PoiItem poi = ((List<PoiItem>) got[0]).get(0);
        assertEquals("北京饭店", poi.getTitle());
        assertEquals(39.9089, poi.getLatLonPoint().getLatitude(), 1e-6);

        got[1] = null;
        search.searchPOIIdAsyn("B9999");
        assertEquals(OK, awaitAgain());
        assertTrue(((List<PoiItem>) got[0]).isEmpty());
    }

    @Test
    public void complexSearchKeepsChosenSourcesAndPages() throws Exception {
        ComplexSearch search = new ComplexSearch(context());
        // answer takes the result and the code, so a method reference serves as the listener.
        search.setSearchListener(this::answer);
        ComplexSearch.Query query = new ComplexSearch.Query();
        query.setQuery("王府井");
        query.setRegion("北京");
        // Only bus and poi sources are asked for, and the district and bus line lists come back
        // empty.
        query.setDatasource("bus,poi");
        query.setPageSize(2);
        search.setQuery(query);
        got[1] = null;
        search.searchDataAsyn();
        assertEquals(OK, awaitAgain());
        ComplexSearchResult result = (ComplexSearchResult) got[0];
        assertEquals(0, result.getStatus());
        assertEquals(5, result.getTotal());
        assertEquals("王府井", result.getBusStationItems().get(0).getBusStationName());
        assertEquals(2, result.getBusStationItems().get(0).getBusLineItems().size());
        assertEquals(1, result.getPoiItems().size());
        assertTrue(result.getDistrictItems().isEmpty() && result.getBusLineItems().isEmpty());

        // The same query with its keyword set to null is answered with INVALID.
        query.setQuery(null);
        got[1] = null;
        search.searchDataAsyn();
        assertEquals(INVALID, awaitAgain());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inputTipsByPrefix() throws Exception {
        // The prefix search returns three tips mixing sources: the first is a bus tip carrying its
        // id, the third is 天安门.
        Inputtips tips = new Inputtips(context(), new InputtipsQuery("天安", "北京市"));
        tips.setInputtipsListener(this::answer);
        got[1] = null;
        tips.requestInputtipsAsyn();
        assertEquals(OK, awaitAgain());
        List<Tip> list = (List<Tip>) got[0];
        assertEquals(3, list.size());
        assertEquals("bus", list.get(0).getDatasource());
        assertEquals("BS002", list.get(0).getPoiID());
        assertEquals("天安门", list.get(2).getName());

        Inputtips empty = new Inputtips(context(), new InputtipsQuery("", "北京市"));
        empty.setInputtipsListener(this::answer);
        got[1] = null;
        empty.requestInputtipsAsyn();
        assertEquals(INVALID, awaitAgain());
    }

    /**
     * Only reverse geocoding forwards to answer; forward geocoding results are dropped.
     */
    GeocodeSearch.OnGeocodeSearchListener geocodeListener() {
        return new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                answer(result, rCode);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        };
    }

    @Test
    public void reverseGeocodeFindsNearestAddressAndPois() throws Exception {
        GeocodeSearch search = new GeocodeSearch(context());
        search.setOnGeocodeSearchListener(geocodeListener());
        got[1] = null;
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(39.9138, 116.4105)));
        assertEquals(OK, awaitAgain());
        RegeocodeAddress address = ((RegeocodeResult) got[0]).getRegeocodeAddressList().get(0);
        assertEquals("北京市东城区王府井大街255号", address.getFormatAddress());
        assertEquals("王府井大街", address.getStreetName());
        assertEquals("王府井百货大楼", address.getPois().get(0).getTitle());

        // The batch goes through the synchronous getFromLocation, with no listener and got
        // untouched; addresses come back in the order of the points, Shanghai first, and
        // setShowPoi(false) leaves them without points of interest.
        RegeocodeQuery batch = new RegeocodeQuery(
                Arrays.asList(new LatLonPoint(31.2280, 121.4910), new LatLonPoint(39.9070, 116.3860)));
        batch.setShowPoi(false);
        List<RegeocodeAddress> list = search.getFromLocation(batch).getRegeocodeAddressList();
        assertEquals("豫园路", list.get(0).getStreetName());
        assertEquals("西城区", list.get(1).getDistrict());
        assertTrue(list.get(1).getPois().isEmpty());

        got[1] = null;
        // Latitude 116.4 is beyond the range of plus or minus 90 degrees, so the query is rejected
        // with INVALID.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(116.4, 39.9))); // latitude and longitude swapped
        assertEquals(INVALID, awaitAgain());
    }

    @Test
    public void busLineAndStationById() throws Exception {
        // The line is looked up by id with city "010" while the station search below uses a city
        // name; both succeed.
        BusLineSearch lineSearch = new BusLineSearch(context(),
                new BusLineQuery("BL002", BusLineQuery.SearchType.BY_LINE_ID, "010"));
        lineSearch.setOnBusLineSearchListener(this::answer);
        got[1] = null;
        lineSearch.searchBusLineAsyn();
        assertEquals(OK, awaitAgain());
        BusLineItem line = ((BusLineResult) got[0]).getBusLines().get(0);
        assertEquals("103路", line.getKeyName());
        assertEquals("灯市西口", line.getOriginatingStation());
        assertEquals("天安门西", line.getTerminalStation());
        assertEquals(4, line.getBusStations().size());
        assertEquals(4, line.getDirectionsCoordinates().size());

        BusStationSearch stationSearch = new BusStationSearch(context(),
                new BusStationQuery("BS001", BusStationQuery.StopSearchType.BY_STOP_ID, "北京"));
        stationSearch.setOnBusStationSearchListener(this::answer);
        got[1] = null;
        stationSearch.searchBusStationAsyn();
        assertEquals(OK, awaitAgain());
        BusStationItem station = ((BusStationResult) got[0]).getBusStations().get(0);
        assertEquals("西单路口东", station.getBusStationName());
        assertEquals("1路", station.getBusLineItems().get(0).getKeyName());
        // 西单路口东 is served by 1路 and is not marked as a transfer stop.
        assertTrue(!station.isTransfer());
    }

    @Test
    public void busSearchWithoutResultOrQuery() throws Exception {
        BusLineSearch lineSearch = new BusLineSearch(context(),
                new BusLineQuery("BL999", BusLineQuery.SearchType.BY_LINE_ID, "北京")); // no such line
        lineSearch.setOnBusLineSearchListener(this::answer);
        got[1] = null;
        lineSearch.searchBusLineAsyn();
        assertEquals(OK, awaitAgain());
        // An unknown line id is not an error: OK with total and page count both 0.
        assertEquals(0, ((BusLineResult) got[0]).getTotal());
        assertEquals(0, ((BusLineResult) got[0]).getPageCount());

        // With no query set at all, the search answers INVALID with a null result.
        BusLineSearch noQuery = new BusLineSearch(context());
        noQuery.setOnBusLineSearchListener(this::answer);
        got[1] = null;
        noQuery.searchBusLineAsyn();
        assertEquals(INVALID, awaitAgain());
        assertNull(got[0]);
    }

    /**
     * Wires bus and walk results to answer and ignores drive results, so only those two route
     * kinds can be awaited.
     */
    RouteSearch routeSearch() {
        RouteSearch search = new RouteSearch(context());
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
                answer(result, rCode);
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
                answer(result, rCode);
            }
        });
        return search;
    }

    @Test
    public void walkRouteIsStraightAtWalkingSpeed() throws Exception {
        RouteSearch search = routeSearch();
        got[1] = null;
        search.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(
                new RouteSearch.FromAndTo(new LatLonPoint(39.9, 116.4), new LatLonPoint(39.91, 116.4))));
        assertEquals(OK, awaitAgain());
        WalkPath path = ((WalkRouteResult) got[0]).getPaths().get(0);
        // 0.01 degrees of latitude is about 1112 m; 927 s for it is a pace of about 1.2 m/s, and a
        // two-point polyline means one straight leg.
        assertEquals(1112, path.getDistance(), 1);
        assertEquals(927, path.getDuration(), 1);
        assertEquals(2, path.getSteps().get(0).getPolyline().size());

        got[1] = null;
        // Missing start and end points give INVALID.
        search.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(null, null)));
        assertEquals(INVALID, awaitAgain());
    }

    @Test
    public void busRouteRidesALineServingBothEnds() throws Exception {
        RouteSearch search = routeSearch();
        got[1] = null;
        search.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(39.9092, 116.3740), new LatLonPoint(39.9130, 116.4100))));
        assertEquals(OK, awaitAgain());
        BusPath path = ((BusRouteResult) got[0]).getPaths().get(0);
        RouteBusLineItem ride = path.getSteps().get(0).getBusLines().get(0);
        assertEquals("1(西单路口东-北京站口东)", ride.getBusLineName());
        assertEquals("西单路口东", ride.getDepartureBusStation().getBusStationName());
        assertEquals("王府井", ride.getArrivalBusStation().getBusStationName());
        assertEquals(2, ride.getPassStationNum());
        assertEquals("王府井", path.getSteps().get(1).getWalk().getOriginatingName());
        assertTrue(path.getSteps().get(1).getBusLines().isEmpty());

        // The 103 runs the other way only, and no line reaches Shanghai: walking is left.
        got[1] = null;
        search.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(39.9092, 116.3740), new LatLonPoint(31.23, 121.47))));
        assertEquals(NO_BUS_ROUTE, awaitAgain());
    }
}
