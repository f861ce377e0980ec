/*
 * Shows a search result set on the map as markers plus a horizontal pager with one card per POI,
 * and keeps the selected card and the highlighted marker in step. The result object and POI lists
 * come from the node-fragment arguments, read in onNodeCreate or again in onNewNodeFragmentBundle.
 * Each resume rebuilds the screen through resumeData, which runs initData (display type, title
 * bar) and then loadMapData (markers, pager, delayed zoom). Page selection highlights markers by
 * index through preIndex and markerList, and a marker click moves the pager to the same index. A
 * street view controller receives the lifecycle, touch and camera events, and the title bar
 * listener opens search or list fragments, passing the current lists on in a bundle.
 */
package com.ixravik.search.fragment;

import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.io.WebStorage;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapInteractiveFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.SearchPOI;
import com.ixravik.search.view.SearchKeywordResultTitleView;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.LocationProvider;
import unnamed.MapViewportHelper;
import unnamed.PoiDetailView;
import unnamed.PoiViewBuilder;
import unnamed.SearchDialogHelper;
import unnamed.SearchResultHolder;
import unnamed.StreetViewController;

/**
 * 功能：POI,公交搜索结果页
 */
public class SearchResultMapFragment extends MapInteractiveFragment implements LaunchMode.launchModeSingleInstance
{
    /**
     * Argument key read in onNewNodeFragmentBundle with a default of true, so the stored data is
     * kept only when it is explicitly false and a search result already exists.
     */
    public static final String MAP_NEED_REFRESH = "need_refresh";
    // 全局属性
    private int fromPage = 0;

    /**
     * Backs the pager. It can come from the "poi_list" argument, from the search result, or from
     * getPoiResultWithGeo, and it may be null, in which case onNodeResume stops early.
     */
    private List<POI> poiListData = new ArrayList<>();
    private ArrayList<POI> childs = new ArrayList<>();
    /**
     * Snapshot of the full result list, taken in resetShowPoiList before entries are nulled out,
     * and handed to the list fragment as "res_poi_list".
     */
    private ArrayList<POI> rePoiList = new ArrayList<>();

    private IPoiSearchResult searchResultData = null;
    /**
     * Set by checkShowPoiType to false when every result except one is a child of the first,
     * geo-type POI.
     */
    private boolean ishowGeoAll = true;

    /**
     * True only when the POI list came from the search result rather than from a passed
     * "poi_list". initData consumes it once to classify the display type and then resets it.
     */
    private boolean firstShowMap = false;
    /**
     * Rectangle received as "map_center_rect" and forwarded unchanged to the around-search and
     * list fragments.
     */
    private Rect mapCenter = null;


    // 控件
    private SearchKeywordResultTitleView searchKeywordResultTitleView = null;           // 关键字输入框

    /**
     * Hosts one card per entry of poiListData. Its page index is the index used to select markers.
     */
    private ViewPager horizontalPager;                                 // 横向滚动所有Poi Item (poi info)

    /**
     * Created lazily in initData and reused across resumes to reset padding and zoom to the marked
     * items.
     */
    private MapViewportHelper routeOperateLineStation;                                    // 地图zoom自动调整
    private StreetViewController steetControl;

    // 搜索类型
    private int searchType = 0;
    private final String TAG = SearchResultMapFragment.class.getSimpleName();
    private PoiPageAdapter footerAdapter;
    /**
     * Page shown before the latest change. It is updated only when the selected position differs,
     * and it tells selectMarker which marker to un-highlight.
     */
    private int preIndex = -1;
    /**
     * Items placed on the map. In the complex case bus stations come first and plain POIs follow,
     * so marker indexes follow that order.
     */
    private List<PoiItem> poiItemList;
    /**
     * Markers returned by addMarkers, in the same order as poiItemList. onMarkerClick turns a
     * marker's position in this list into a pager index.
     */
    private List<Marker> markerList = new ArrayList<>();


    public StreetViewController getSteetControl()
    {
        return steetControl;
    }

    // 生命周期
    @Override
    public void onNodeCreate(Bundle bundle)
    {
        super.onNodeCreate(bundle);
        // Reads every argument before any view exists. The casts fail with ClassCastException if a
        // caller stores another type under these keys.
        fromPage = getNodeFragmentArguments().getInt("from_page", 0);
        mapCenter = (Rect) getNodeFragmentArguments().getObject("map_center_rect");
        searchResultData =  (IPoiSearchResult)getNodeFragmentArguments().getObject("poi_search_result");
        Log.i("@@@","qualelin searchResultData = " + searchResultData);
        poiListData = (List<POI>) getNodeFragmentArguments().getObject("poi_list");
        rePoiList = (ArrayList<POI>) getNodeFragmentArguments().getObject("res_poi_list");
        // When no explicit list is passed, the search result's own list is used, and firstShowMap
        // asks initData to work out once whether recommended or child POIs change what is shown.
        if (poiListData == null && searchResultData != null)
        {
            poiListData =  searchResultData.getPoiResults();
            firstShowMap = true;
        }
        else
        {
            firstShowMap = false;
        }
        // The controller starts disabled, and every later lifecycle, touch and camera callback
        // here forwards to it.
        steetControl = new StreetViewController(this);
        steetControl.setEnabled(false);


    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller gets its create-view callback before the layout is inflated. The layout
        // is inflated without a parent, so the container does not supply its layout params.
        steetControl.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.search_result_map_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // GPS detail display is switched off before the views are bound, then initView wires the
        // pager, and only after that does the controller bind its own views.
        getMapHolder().getGpsController().setNeedShowGpsDetail(false);
        initView(view);
        steetControl.initView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        steetControl.onCreate(savedInstanceState);
    }

    @Override
    public void onNodeResume()
    {
        super.onNodeResume();
        // With no POI list there is nothing to draw, so the street view controller is not resumed
        // either.
        if (poiListData == null)
        {
            return;
        }

        resumeData();
        steetControl.onResume();
    }

    @Override
    public void onNodePause()
    {
        // Street view is reset and all markers are made visible before the base class pauses.
        steetControl.resetStreetView();
        getMapHolder().getOverlayManager().setMarkersVisible(true);
        super.onNodePause();
    }

    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
        super.onNewNodeFragmentBundle(bundle);

        Log.d("@@@","onNewNodeFragmentBundle: ");

        // from_page is refreshed on every new bundle, even when the rest of the data is kept.
        fromPage = getNodeFragmentArguments().getInt("from_page", 0);

        // The search result is read from the incoming bundle itself, while the other keys are read
        // from getNodeFragmentArguments.
        if (getNodeFragmentArguments().getBoolean(MAP_NEED_REFRESH, true) || searchResultData == null)
        {
            mapCenter = (Rect) getNodeFragmentArguments().getObject("map_center_rect");
            searchResultData = (IPoiSearchResult)bundle.getObject("poi_search_result");
            poiListData = (List<POI>) getNodeFragmentArguments().getObject("poi_list");
            rePoiList = (ArrayList<POI>) getNodeFragmentArguments().getObject("res_poi_list");
            if (poiListData == null && searchResultData != null)
            {
                // Without a passed "poi_list", the list is taken from the new search result.
                poiListData =  searchResultData.getPoiResults();
                firstShowMap = true;
            }
            else
            {
                firstShowMap = false;
            }
        }
        // The controller sees every new bundle, whether or not the data was refreshed.
        steetControl.onBundleReceived(bundle);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> fragment, int requestCode, ResultType resultType, NodeFragmentBundle data)
    {
        super.onFragmentResult(fragment, requestCode, resultType, data);
    }


    // 作用:关闭底部视图
    @Override
    public ON_BACK_TYPE onBackPressed()
    {
        // If the footer was open and got dismissed, markers hidden while it was shown become
        // visible again. Either way, the base class decides the back result.
        if(dimissViewFooter())
        {
            getMapHolder().getOverlayManager().setMarkersVisible(true);
        }
        return super.onBackPressed();
    }

    @Override
    public void onNodeDestroy() {
        steetControl.release();
        super.onNodeDestroy();
    }

    private void initView(View view)
    {
        searchKeywordResultTitleView = (SearchKeywordResultTitleView) view.findViewById(R.id.mapTopInteractiveView);
        searchKeywordResultTitleView.setOnSearchKeywordResultTitleViewListener(mTitleViewListener);

        horizontalPager = (ViewPager) view.findViewById(R.id.search_result_map_pager);
        // The footer pager is made visible as soon as it is bound, before any adapter is set in
        // initFootTips.
        showViewFooter(horizontalPager);

        // 处理poi view事件
        horizontalPager.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);
        // Keeps its own scroll direction and last position, so preIndex can be set before
        // myPageSelectedListener runs.
        horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            private int curOffPix = 0;
            private boolean nextScroll = false;
            private int curPos = 0;

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Direction comes from comparing pixel offsets between callbacks. For example,
                // offsets of 120 and then 300 set nextScroll to true, while 300 and then 80 set it
                // to false.
                if (positionOffsetPixels > curOffPix)
                {
                    nextScroll = true;
                }
                else
                {
                    nextScroll = false;
                }
                curOffPix = positionOffsetPixels;
            }
            @Override
            public void onPageSelected(int position)
            {
                // Reselecting the same position leaves preIndex unchanged, so selectMarker is not
                // told to clear the marker that is still current.
                if (position != curPos)
                {
                    preIndex = curPos;
                }
                curPos = position;
                myPageSelectedListener(position, nextScroll);
            }
        });

        // Shows the city-switch toast once the views exist.
        showSwitchCity();
    }

    public void resumeData()
    {
        // The search box is disabled and the GPS button unlocked before the data is rebuilt, and
        // initData must run before loadMapData because loadMapData uses the helper that initData
        // creates.
        searchKeywordResultTitleView.setSearchEnabled(false);
        getMapHolder().getGpsController().unLockGpsButton();
        initData();
        loadMapData();
    }



    private void initData()
    {
        // Without a search result, the display type, title and viewport helper are left as they
        // were.
        if (searchResultData == null)
        {
            return;
        }

        searchType = searchResultData.getSearchType();
        // View 64 is toggled by the search type, with 0 disabling it, while view 256 is always
        // enabled.
        if (searchType == 0)
        {
            getMapCustomizeManager().disableView(64);
        }
        else
        {
            getMapCustomizeManager().enableView(64);
        }
        getMapCustomizeManager().enableView(256);
        searchKeywordResultTitleView.setKeyword(searchResultData.getSearchKeyword());

        if (firstShowMap)
        {

            // The display type comes from the first-page classification and decides how
            // resetShowPoiList nulls out entries.
            searchResultData.setPoiShowType(checkShowPoiType(searchResultData.getRequest().cityCode, searchResultData.getTotalPoiSize()));
            resetShowPoiList();
            firstShowMap = false;
        }

        // 只有一个有效poi且无推荐/子poi显示、请求未带poiId和区县时显示搜索栏，否则隐藏
        if (poiListData.size() != 1 || poiListData.get(0).getId().equals("") || searchResultData.getPoiShowType() == 1 || searchResultData.getPoiShowType() == 2 ||
                (searchResultData.getRequest().id != null && !searchResultData.getRequest().id.equals("")) || (searchResultData.getRequest().district != null && !searchResultData.getRequest().district.equals("")))
        {
            // Short-circuit evaluation means get(0) is read only when the list has exactly one
            // entry. For example, one POI with a non-empty id, show type 0, and no request id or
            // district shows the search bar, and anything else hides it.
            searchKeywordResultTitleView.hideSearchBar();
        }
        else
        {
            searchKeywordResultTitleView.showSearchBar();
        }

        if (routeOperateLineStation == null)
        {
            routeOperateLineStation = new MapViewportHelper(getMapHolder());
        }
        // Padding is reset on every resume, so a later zoom fits the markers inside the default
        // frame.
        routeOperateLineStation.setDefaultPadding();
    }

    private void loadMapData()
    {
        addDataToMap();
        initFootTips();
        // The zoom is posted 10 ms later on the title view's queue, so it runs after the markers
        // and pager are set up.
        searchKeywordResultTitleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                routeOperateLineStation.zoomToPois(poiItemList);
            }
        }, 10);
    }

    private void addDataToMap()
    {
        // Three sources are tried in order: a complex holder with bus stations and POIs, a
        // PoiResult, and a plain PoiItem list.
        if(getNodeFragmentArguments().getObject("complex_search_result_qualelin") != null)
        {
            SearchResultHolder searchResultHolder = (SearchResultHolder) getNodeFragmentArguments().get("complex_search_result_qualelin");
            if(searchResultHolder != null)
            {
                List<PoiItem> poiItems = searchResultHolder.getPoiItems();
                List<BusStationItem> busStanList = searchResultHolder.getBusStations();
                // A fresh list is built so the holder's own PoiItem objects are never handed to
                // the overlay manager.
                poiItemList = new ArrayList<>();
                for (int i = 0; i < busStanList.size(); i++)
                {
                    BusStationItem busStationItem = busStanList.get(i);
                    PoiItem poiItem = new PoiItem();
                    try {
                        // Distance is measured from the current location for each station. If that
                        // throws, the error is logged and the station is still added without a
                        // distance.
                        GeoPoint center = LocationProvider.getLocation(5);
                        LatLonPoint latLonPoint = busStationItem.getLatLonPoint();
                        if (latLonPoint != null) {
                            int distance = (int) SearchDialogHelper.distanceMeters(center.getLatitude(), center.getLongitude(), latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            poiItem.setDistance(distance);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("@@@", ex.getMessage());
                    }
                    // Only position, id and name come from the station, and text fields are set to
                    // empty strings.
                    poiItem.setLatLonPoint(busStationItem.getLatLonPoint());
                    poiItem.setPoiId(busStationItem.getBusStationId());
                    poiItem.setSnippet("");
                    poiItem.setTel("");
                    poiItem.setTitle(busStationItem.getBusStationName());
                    poiItem.setTypeDes("");
                    poiItemList.add(poiItem);
                }

                // Each POI is copied field by field into a new PoiItem and appended after the
                // stations.
                for(int j=0; j<poiItems.size(); j++)
                {
                    PoiItem oldpoi = poiItems.get(j);
                    PoiItem poiItem = new PoiItem();
                    poiItem.setDistance(oldpoi.getDistance());
                    poiItem.setLatLonPoint(oldpoi.getLatLonPoint());
                    poiItem.setPoiId(oldpoi.getPoiId());
                    poiItem.setSnippet(oldpoi.getSnippet());
                    poiItem.setTel(oldpoi.getTel());
                    poiItem.setTitle(oldpoi.getTitle());
                    poiItem.setTypeDes(oldpoi.getTypeDes());
                    poiItemList.add(poiItem);
                }

                markerList = getMapHolder().getOverlayManager().addMarkers(poiItemList);
            }
        }
        else
        {
            // If neither the PoiResult nor the list argument is present, poiItemList keeps its
            // previous value, which is null on the first load.
            PoiResult poiResult = (PoiResult) getNodeFragmentArguments().get("poi_search_result_qualelin");
            if (poiResult != null)
            {
                poiItemList = poiResult.getPois();
            }
            else if(getNodeFragmentArguments().get("poilist_search_result_qualelin") != null)
            {
                poiItemList = (List<PoiItem>) getNodeFragmentArguments().get("poilist_search_result_qualelin");
            }
            markerList = getMapHolder().getOverlayManager().addMarkers(poiItemList);
        }
    }

    public void initFootTips()
    {
        // An empty list, or a focus index of -1, leaves the pager without an adapter.
        if (poiListData == null || poiListData.size() <= 0 || searchResultData.getFocusedPoiIndex() == -1) 
        {
            return;
        }
        // Removes the nulls that resetShowPoiList placed in the list, changing it in place so that
        // the adapter and poiListData share one compacted list.
        clearNullPoi(poiListData);
        // The pager is built only when no child POI is focused.
        if(searchResultData.getFocusChildIndex() == -1)
        {
            horizontalPager.setTag("POI");
            footerAdapter = new PoiPageAdapter(poiListData);
            horizontalPager.setAdapter(footerAdapter);
            footerAdapter.notifyDataSetChanged();
            if (searchResultData.getFocusedPoiIndex() != -1) 
            {
                // A fresh adapter already sits on page 0, so selecting 0 fires no page-change
                // callback, and the listener is therefore called directly in that case.
                horizontalPager.setCurrentItem(searchResultData.getFocusedPoiIndex());
                if (searchResultData.getFocusedPoiIndex() == 0) 
                {
                    myPageSelectedListener(searchResultData.getFocusedPoiIndex(), false);
                }
                showViewFooter(horizontalPager);
            }
        }
    }

    /**
     * Empties the CURRENT_BUS_ALIAS value in the "poi_info" storage inside a transaction.
     * onListClick calls it before opening the list.
     */
    public void clearChildStationsForHtml()
    {
        WebStorage storage = LocationProvider.getStorage("poi_info");
        storage.beginTransaction();
        storage.set("CURRENT_BUS_ALIAS", "");
        storage.commit();
    }

    private void myPageSelectedListener(int currentIndex, boolean isDown) 
    {
        // The guard checks the stored focus index, not the new one, so it runs only while the
        // previous focus still points at a non-null entry of poiListData.
        if (searchResultData == null || poiListData == null || searchResultData.getFocusedPoiIndex() == -1 || searchResultData.getFocusedPoiIndex() >= poiListData.size() || poiListData.get(searchResultData.getFocusedPoiIndex()) == null)
        {
            return;
        }


        // The marker at preIndex is deselected and the one at currentIndex selected, then the new
        // index is stored as the focus.
        getMapHolder().getOverlayManager().selectMarker(markerList, preIndex, currentIndex);

        searchResultData.setFocusedPoiIndex(currentIndex);
    }

    private void showSwitchCity()
    {
        // The page type is read before the key check, but it is used only when a non-empty new
        // city is present.
        int pageType = getNodeFragmentArguments().getInt("search_page_type", 0);
        if (!getNodeFragmentArguments().containsKey("qualelin_search_newcity"))
        {
            return;
        }

        String newCity = getNodeFragmentArguments().getString("qualelin_search_newcity");
        if (TextUtils.isEmpty(newCity))
        {
            return;
        }

        // Page type 1 gets a plain "switched to" message, and every other type also says that the
        // current city had no results.
        if (pageType == 1)
        {
            ToastHelper.showToast("已切换至" + newCity);
        }
        else
        {
            ToastHelper.showToast("当前城市搜索无结果，已切换至" + newCity);
        }
    }


    // 返回值：0-普通显示 1-首个poi带子poi 2-含推荐poi
    private int checkShowPoiType(int cityCode, int totalPoiSize)
    {
        // The first branch treats a first POI with an empty id as a geo parent whose children are
        // the entries flagged as child POIs.
        int curSize = poiListData.size();
        if (curSize > 0 && TextUtils.isEmpty(poiListData.get(0).getId()))
        {
            List<SearchPOI> childPois = new ArrayList<>();
            for (POI item : poiListData)
            {
                SearchPOI cItem = item.as(SearchPOI.class);
                // 100 is binary 1100100, so the test matches flags with bit 2 set and bits 5 and 6
                // clear. For example, 4 matches, while 36 gives 36 and does not.
                if ((cItem.getRecommendFlag() & 100) == 4) {
                    childPois.add(cItem);
                }
            }
            // For example, 6 results with 5 children give false, and 6 results with 3 children
            // give true.
            if (childPois.size() == searchResultData.getPoiResults().size() - 1) {
                ishowGeoAll = false;
            } else {
                ishowGeoAll = true;
            }

            // The children are attached to the first POI, and type 1 is returned only when at
            // least one child exists.
            if (childPois.size() > 0) {

                poiListData.get(0).as(SearchPOI.class).setGeoChildPois(childPois);
                return 1;
            }
        }
        else if (poiListData.size() <= totalPoiSize)
        {
            // Otherwise, if the page holds no more than the total count, any entry with bit 0 set
            // marks recommended results.
            for (POI item : poiListData)
            {
                SearchPOI cItem = item.as(SearchPOI.class);
                if ((cItem.getRecommendFlag() & 1) == 1)
                {
                    return 2;
                }
            }
        }
        return 0;
    }

    private void resetShowPoiList()
    {
        // Both non-zero types first copy the full list into rePoiList, then null out entries in
        // the list returned by getPoiResults.
        if (searchResultData.getPoiShowType() == 2)
        {
            if (rePoiList == null)
            {
                rePoiList = new ArrayList<>();
            }
            rePoiList.clear();
            rePoiList.addAll(searchResultData.getPoiResults());
            List<POI> tempPois = searchResultData.getPoiResults();
            // At most the first 10 entries are examined. For example, with 25 results, indexes 10
            // to 24 are never touched.
            int len = tempPois.size() < 10 ? tempPois.size() : 10;

            for (int i = 0; i < len; i++)
            {
                // For type 2, only entries without the recommend bit are cleared, so recommended
                // ones stay in place.
                if ((tempPois.get(i).as(SearchPOI.class).getRecommendFlag() & 1) != 1)
                {
                    tempPois.set(i,null);
                }
            }
        }
        else if(searchResultData.getPoiShowType() == 1)
        {
            if (rePoiList == null)
            {
                rePoiList = new ArrayList<>();
            }
            rePoiList.clear();
            rePoiList.addAll(searchResultData.getPoiResults());
            List<POI> tempPois = searchResultData.getPoiResults();
            int len = tempPois.size() < 10 ? tempPois.size() : 10;

            for (int i = 0; i < len; i++)
            {
                // For type 1, every entry among the first 10 is cleared.
                tempPois.set(i,null);
            }
        }

        // The pager list is replaced by the current page with geo data, whatever the display type.
        poiListData = searchResultData.getPoiResultWithGeo(searchResultData.getCurPoiPage());

    }

    /**
     * Compacts in place rather than returning a new list, so every holder of the same reference
     * sees the result. For example, [A, null, B] becomes [A, B].
     */
    private void clearNullPoi(List<POI> list)
    {
        if (list == null)
        {
            return;
        }

        List<POI> temlist = new ArrayList<>();
        for (POI item : list)
        {
            if (item != null)
            {
                temlist.add(item);
            }
        }

        list.clear();
        list.addAll(temlist);
    }

    // 标记管理
    private int getMarkerIndex(Marker marker, List<Marker> markers)
    {
        if (marker == null) {
            return -1;
        }

        if (markers == null) {
            return -1;
        }

        // Linear search in which the first match wins, so two markers at identical coordinates
        // both resolve to the lower index.
        for (int i = 0; i < markers.size(); i++) {
            if (isSameMarker(markers.get(i), marker)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSameMarker(Marker m1, Marker m2) {
        if (m1.getPosition() == null || m2.getPosition() == null) {
            return false;
        }
        // Markers are matched by exact double equality of latitude and longitude, and a missing
        // position never matches.
        if (m1.getPosition().latitude == m2.getPosition().latitude && m1.getPosition().longitude == m2.getPosition().longitude) {
            return true;
        }
        return false;
    }


    /**
     * Holds the list reference it is given, so compaction or changes to poiListData show through
     * after notifyDataSetChanged.
     */
    public class PoiPageAdapter extends PagerAdapter
    {
        private List<POI> pois;

        public PoiPageAdapter(List<POI> pois)
        {
            this.pois = pois;
        }

        @Override
        public int getCount()
        {
            return pois.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // createPoiView returns null for an out-of-range index or a null entry. Any exception
            // from addView is caught, and the view is still returned as the page key.
            View view = createPoiView(container, position, pois);

            try {
                container.addView(view);
            } catch (Exception e) {
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Every page key is the view itself, so it can be removed directly.
            container.removeView((View) object);
        }

        private View createPoiView(ViewGroup container, int position, List<POI> pois)
        {
            // An out-of-range position yields no view.
            if (position < 0 || position > pois.size() - 1)
            {
                return null;
            }

            // 首个poi没有id时，序号从第二个poi开始计算
            int i = 0;
            // When the first POI is a geo parent, numbering skips it, so the card at position 3
            // reads "3." instead of "4.".
            if (pois.size() > 0)
            {
                POI tempPoi = pois.get(0);
                // With a SrcType extra, the offset applies only when the source is not "nativepoi"
                // and the id is empty. Without the extra, an empty id alone decides.
                if ((tempPoi.getPoiExtra().containsKey("SrcType") ? !"nativepoi".equals(tempPoi.getPoiExtra().get("SrcType")) && TextUtils.isEmpty(tempPoi.getId()) : TextUtils.isEmpty(tempPoi.getId())))
                {
                    i = 1;
                }
            }

            POI poiItem = pois.get(position);
            if (poiItem == null)
            {
                return null;
            }

            String title;
            // The unnumbered parent card gets an empty title prefix.
            if (i == 1 && position == 0)
            {
                title = "";
            }
            else
            {
                title = (position + 1 - i) + ".";
            }

            // Display type 1, the parent with children, shows every card without numbers.
            if (searchResultData.getPoiShowType() == 1)
            {
                title = "";
            }

            // The builder's view is preferred, and a PoiDetailView is built only when the builder
            // returns null.
            PoiViewBuilder poiViewBuilder = new PoiViewBuilder(SearchResultMapFragment.this,searchResultData, container);

            View view = poiViewBuilder.createView(poiItem.as(SearchPOI.class), title, position,null);
            if (view == null)
            {
                view = addPoiView(position, title);
            }

            return view;
        }

        private View addPoiView(int pos, String title)
        {
            PoiDetailView poiDetailView = new PoiDetailView(SearchResultMapFragment.this);
            poiDetailView.setSearchResultData(searchResultData);

            // The detail view is constructed before the bounds check, so an out-of-range index
            // still creates one but returns null.
            if (pos < 0 || pos > pois.size() - 1)
            {
                return null;
            }

            POI poi = pois.get(pos);

            // The number prefix goes before the name, and the distance text before the address.
            poiDetailView.setMainTitle(title + poi.getName());
            poiDetailView.setAddress(getDistance(poi) + poi.getAddr());

            poiDetailView.setPoi(poi);
            return poiDetailView;
        }


        /**
         * A stored distance above zero is used as is. Otherwise the distance is measured from the
         * current location, and the result is empty if either point is missing.
         */
        private String getDistance(POI poi2){
            String distance = "";
            // Over 1000 m the value is shown in kilometres with one decimal, so 1500 becomes
            // "1.5公里  ", while exactly 1000 stays "1000米  ". Each result ends in two spaces before
            // the address.
            if(poi2.getDistance() > 0) {
                if(poi2.getDistance() > 1000){
                    DecimalFormat format = new java.text.DecimalFormat("0.0");
                    distance = format.format(poi2.getDistance()/1000.0) + "公里  ";
                }else{
                    distance = poi2.getDistance() + "米  ";
                }
            } else {
                // The computed metres are truncated for display, so 812.9 shows as "812米  ".
                GeoPoint start = LocationProvider.getLocation(5);
                GeoPoint end = poi2.getPoint();
                if (end != null && start != null) {
                    double dis = SearchDialogHelper.distanceMeters(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude());
                    if(dis > 1000){
                        DecimalFormat format = new java.text.DecimalFormat("0.0");
                        distance = format.format(dis/1000) + "公里  ";
                    }else{
                        distance = (int)dis + "米  ";
                    }
                }

            }
            return distance;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return view == obj;
        }
    }


    /**
     * These callbacks add nothing to MapInteractiveFragment's behaviour except where the street
     * view controller is also notified.
     */
    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return super.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return super.getInfoContents(marker);
    }

    @Override
    public void onRemoveCacheFinish(boolean success) {
        super.onRemoveCacheFinish(success);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // Street view follows only finished camera moves, not each intermediate change.
        steetControl.onCameraChange(cameraPosition);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        super.onMapLongClick(latLng);
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // The controller sees each touch after the base class has handled it.
        steetControl.onMapTouch(event);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e("@@@","onMarkerClick: ");
        // Finding the marker's index turns the pager, and the resulting page-selected callback
        // then moves the marker highlight.
        int markerIndex = getMarkerIndex(marker, markerList);
        if (markerIndex >= 0) {
            horizontalPager.setCurrentItem(markerIndex);
        }
        return super.onMarkerClick(marker);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        super.onMarkerDragStart(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        super.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        super.onMarkerDragEnd(marker);
    }

    @Override
    public void onMyLocationChange(Location location) {
        super.onMyLocationChange(location);
    }

    @Override
    public void onPOIClick(Poi poi) {
        super.onPOIClick(poi);
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        super.onPolylineClick(polyline);
    }

    @Override
    public void sensorChanged(float x, float y, float z) {
        super.sensorChanged(x, y, z);
    }


    // 标题栏通用监听器
    private SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener mTitleViewListener = new SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener() {
        @Override
        public void onKeywordClick() {
        }

        @Override
        public void onBackClick() {
            // Back in the title bar closes this fragment directly, without going through
            // onBackPressed.
            finishFragment();
        }

        @Override
        public void onClearClick() {

        }

        // 搜索输入框
        @Override
        public void onSearchClick() {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            // The page type picks the target. Type 2 opens the around search with the map
            // rectangle, centre drawing and search type 1, type 1 opens it with only a keyword and
            // origin, and anything else opens the general search.
            int searchpage = getNodeFragmentArguments().getInt("search_page_type", 0);
            if (searchpage == 2) {
                bundle.putString("keyWord", searchResultData.getSearchKeyword());
                bundle.putString("from_page", "220000");
                bundle.putObject("map_rect", mapCenter);
                bundle.putBoolean("draw_center", true);
                bundle.putInt("search_type", 1);
                startFragment(SearchFromArroundFragment.class, bundle);
            } else if (searchpage == 1){
                bundle.putString("keyWord", searchResultData.getSearchKeyword());
                bundle.putString("from_page", "620000");
                startFragment(SearchFromArroundFragment.class, bundle);
            } else {
                bundle.putString("keyWord", searchResultData.getSearchKeyword());
                startFragment(SearchFragment.class, bundle);
            }
        }

        // 点击左键列表
        @Override
        public void onListClick(boolean isPoiType) {
            try {
                // The bus alias is cleared before leaving, so the list page starts without the
                // current station selection.
                clearChildStationsForHtml();
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putInt("search_page_type",getNodeFragmentArguments().getInt("search_page_type", 0));
                // The current list, the pre-nulling snapshot and the result object are passed on,
                // so the list page works on the same objects this screen used.
                bundle.putObject("poi_list", poiListData);
                bundle.putObject("res_poi_list", rePoiList);
                bundle.putObject("map_center_rect", mapCenter);
                bundle.putBoolean("refresh_filter", true);
                bundle.putObject("poi_search_result", searchResultData);
                // A complex result goes to the combined list, and otherwise the POI and bus
                // results are forwarded to the plain list. Any exception is printed and the screen
                // stays open.
                if(getNodeFragmentArguments().getObject("complex_search_result_qualelin") != null)
                {
                    bundle.putObject("complex_search_result_qualelin", getNodeFragmentArguments().get("complex_search_result_qualelin"));
                    startFragment(ComplexSearchResultListFragment.class, bundle);
                }
                else
                {
                    bundle.putObject("poi_search_result_qualelin",getNodeFragmentArguments().get("poi_search_result_qualelin"));
                    bundle.putObject("bus_search_result_qualelin",getNodeFragmentArguments().get("bus_search_result_qualelin"));
                    startFragment(SreachResultListFragment.class, bundle);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onMoreClick() {
        }
    };
}
