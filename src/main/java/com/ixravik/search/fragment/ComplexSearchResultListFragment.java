/*
 * Shows one page of a mixed search result (districts, bus lines, bus stations and POIs) and sends
 * taps on its rows to map, route, navigation, nearby and detail screens. onNodeCreate reads the
 * result holder from the node arguments, and onViewCreated runs initView and then initData, which
 * wires the pull-to-refresh callbacks and calls loadCurPage. A pull down or up re-runs a
 * ComplexSearch with the stored query at the adjacent page number. PageSearchListener turns the
 * answer into a new SearchResultHolder, replaces resultData and calls loadCurPage again. The
 * shared animationIn flag is set before each request and read when the answer arrives.
 */
package com.ixravik.search.fragment;

import unnamed.RouteHelper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase.Mode;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase.OnRefreshListener2;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshListView;
import com.ixravik.map.widget.pullToRefresh.internal.LoadingLayout;
import com.ixravik.route.RouteFragment;
import com.ixravik.search.model.Bus;
import com.ixravik.search.model.Condition;
import com.ixravik.search.model.PoiSearchResultData;
import com.ixravik.search.view.SearchKeywordResultTitleView;
import com.ixravik.search.view.SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.district.DistrictItem;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearch.OnComplexSearchListener;
import com.qualelin.api.services.poisearch.ComplexSearch.Query;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarNaviLauncher;
import unnamed.CategoryHelper;
import unnamed.DistanceConverter;
import unnamed.LocationProvider;
import unnamed.LogHelper;
import unnamed.PoiFactory;
import unnamed.PoiListAdapter;
import unnamed.PoiSearchUrlWrapper;
import unnamed.ResultDispatcher;
import unnamed.SearchDialogHelper;
import unnamed.SearchResultHolder;

/**
 * 综合类搜索列表页面
 */
public class ComplexSearchResultListFragment extends MapNodeFragment implements LaunchMode.launchModeSingleInstance {

    public final static String POILIST_SEARCH_RESULT_DATA_QUALELIN_KEY = "poilist_search_result_qualelin";
    /**
     * Argument key under which the caller hands in the SearchResultHolder; switchToMap reuses it
     * to pass the current holder on to the map fragment.
     */
    public final static String COMPLEX_SEARCH_RESULT_DATA_QUALELIN_KEY = "complex_search_result_qualelin";
    private final static String TAG = "QualelinSreachResultListFragment";

    private Animation topInAnimation;
    private Animation bottomInAnimation;
    /**
     * True after a backward page request and false after a forward one, so loadCurPage slides the
     * new page in from the top or the bottom; it starts false, so the first load slides in from
     * the bottom.
     */
    private boolean animationIn = false;
    /**
     * Rect read from the "map_center_rect" argument and passed unchanged to the map fragment and
     * to the around-search screen.
     */
    private Rect mapCenter = null;
    /**
     * Handed to the map fragment as "res_poi_list" in switchToMap.
     */
    private ArrayList<PoiItem> rePoiList = new ArrayList<PoiItem>();
    /**
     * The page currently shown; each page answer replaces it, and while it is null initData
     * returns early and nothing is wired.
     */
    private SearchResultHolder resultData = null;
    private Condition conditions = null;
    private PullToRefreshListView pullToRefreshListView = null;
    private ListView resultListView = null;
    /**
     * Taken from the pull-to-refresh view on first use and kept, so every load removes and re-adds
     * this same footer view.
     */
    private LoadingLayout footerLayout = null;
    /**
     * Removed from the list in initListViewFooter whenever it is non-null.
     */
    private View recommendMoreFooter = null;

    private SearchKeywordResultTitleView searchKeywordResultTitleView = null;
    private PoiListAdapter resultAdapter = null;
    /**
     * Page number last passed to preLoad; starting at -1 means the first qualifying scroll always
     * triggers it.
     */
    private int mPreloadPage = -1;
    /**
     * Set back to 0 on pause and on back press.
     */
    private int mCurListSection = 0;
    /**
     * Read from the "refresh_filter" argument, defaulting to false.
     */
    private boolean mNeedRefreshFilter = false;

    private boolean poiListShowPic = false;
    public static final String POI_LIST_SHOW_PIC = "poi_list_show_pic";

    /**
     * Loads both entry animations at attach time, so they exist before the first loadCurPage can
     * run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        topInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ishow_top_in);
        bottomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ishow_bottom_in);
    }

    /**
     * Reads the arguments before any view exists; initData later depends on resultData being set
     * here.
     */
    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
        mapCenter = (Rect) getNodeFragmentArguments().getObject("map_center_rect");
        mNeedRefreshFilter = getNodeFragmentArguments().getBoolean("refresh_filter", false);
        resultData = (SearchResultHolder) getNodeFragmentArguments().getObject(COMPLEX_SEARCH_RESULT_DATA_QUALELIN_KEY);
    }

    /**
     * Inflates with a null root, so the layout's root element gets no LayoutParams from the
     * container.
     */
    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_result_list_fragment, null);
    }

    /**
     * initView must run first, because initData uses the title view, the pull-to-refresh view and
     * the list that initView looks up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    /**
     * The new bundle is not read here, so resultData and the shown page stay unchanged when the
     * node is reused.
     */
    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
        super.onNewNodeFragmentBundle(bundle);

    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // The title view is looked up in initView, so this relies on resume coming after view
        // creation.
        searchKeywordResultTitleView.setActive(true);
    }

    @Override
    public void onNodePause() {
        // The section index is cleared on each pause, so it starts at 0 when the node comes back.
        mCurListSection = 0;
        super.onNodePause();
    }

    @Override
    public ON_BACK_TYPE onBackPressed() {
        // Clears the section index before the base class decides how the back press is handled.
        mCurListSection = 0;
        return super.onBackPressed();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
    }

    /**
     * Looks up the title and list views and prepares the pull-to-refresh list; the list's own
     * footer is handled later in initListViewFooter.
     */
    @SuppressLint("WrongViewCast")
    private void initView(View view) {
        searchKeywordResultTitleView = (SearchKeywordResultTitleView) view.findViewById(R.id.mapTopInteractiveView);
        searchKeywordResultTitleView.setOnSearchKeywordResultTitleViewListener(mTitleViewListener);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vouchers_pull_refresh_list);
        // Removes the built-in footer loading layout from its wrapper, leaving the list footer
        // managed only through initListViewFooter.
        pullToRefreshListView.refreshableViewWrapper.removeView(pullToRefreshListView.footerLoadingLayout);
        // Mode.BOTH enables both pulling down for the previous page and pulling up for the next
        // page.
        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.setFootershowflag(false);
        resultListView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.setMode(Mode.BOTH);
        resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Blocking descendant focus stops focusable buttons inside a row from taking focus away
        // from the row itself.
        resultListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * 数据初始化
     *
     */
    private void initData() {
        // Without a holder the title, refresh callbacks, scroll listener and adapter are never
        // set, and the list stays empty.
        if (resultData == null) {
            return;
        }

        if (resultData != null) {
            searchKeywordResultTitleView.setKeyword(resultData.getSource());
        }

        searchKeywordResultTitleView.setTitleBackGround(R.color.search_red);
        // A pull down asks for the previous page and a pull up asks for the next one; both run
        // through mHandler rather than inside the callback.
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Posting with a 10 ms delay lets the refresh callback return before showLastPage
                // starts the search on the handler's thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLastPage();
                    }
                }, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (resultData != null) {
                    // A next page is requested when pages remain or when the total is at least 10.
                    // Example: page 1 of 1 with total 4 fails both tests, so the else branch runs.
                    if (resultData.getPageNum() < resultData.getTotalPages() || resultData.getTotal() >= 10) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNextPage();
                            }
                        }, 10);
                    } else {
                        // Ends the refresh indicator at once when no page request is made, since
                        // otherwise nothing would close it.
                        if (pullToRefreshListView != null)
                            pullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });

        /**
         * 根据滚动的页数，来预加载下一页数据
         */
        resultListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Does nothing while the first visible row is 0 or 1; after that it calls preLoad once
            // per page. Example: on page 2, the first scroll past row 1 sets mPreloadPage to 3,
            // and later scrolls return early until the page number changes.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (resultData == null || firstVisibleItem <= 1) {
                    return;
                }
                if (mPreloadPage == resultData.getPageNum() + 1) {
                    return;
                }
                mPreloadPage = resultData.getPageNum() + 1;
                preLoad();

            }
        });

        // animationIn is still false here, so the first page slides in from the bottom.
        loadCurPage(resultData, animationIn);
    }

    private void preLoad() {
    }

    /**
     * 加载当前页的数据
     *
     * @param resultData
     * @param showLastPage 是否为上一页，决定列表的进入动画
     */
    private void loadCurPage(SearchResultHolder resultData, boolean showLastPage) {
        if (resultData == null) {
            return;
        }

        // The empty state looks only at POIs and bus stations, so a page with only districts or
        // bus lines still shows the empty title state.
        if (isPoiListEmpty(this.resultData)) {
            searchKeywordResultTitleView.showEmptyState();
        } else {
            searchKeywordResultTitleView.showResultState();
        }

        // Any exception from the labels or the adapter is logged, and the entry animation below
        // still runs.
        try {
            // Defaults of 1 and 1 stand only if no holder is present, which the early return above
            // rules out.
            int pageNum = 1;
            int totalPages = 1;
            if (resultData != null) {
                pageNum = this.resultData.getPageNum();
                totalPages = this.resultData.getTotalPages();
            }

            updatePullToRefreshListView(pageNum, totalPages);
            initListViewData();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logError("@@@",e.getMessage());
        }

        // Chooses the entry animation from the flag the caller passed, which PageSearchListener
        // takes from animationIn.
        if (showLastPage) {
            resultListView.startAnimation(topInAnimation);
        } else {
            resultListView.startAnimation(bottomInAnimation);
        }
    }

    /**
     * Ends the running refresh and then rewrites both pull labels for pageNum. Example: page 3 of
     * 5 shows page 2 on the pull-down labels and page 4 on the pull-up labels, resets the layouts
     * and keeps Mode.BOTH. Page 5 of 5, or any page with a total under 10, switches to
     * PULL_FROM_START so pull-up is disabled.
     */
    private void updatePullToRefreshListView(int pageNum, int totalPages) {
        pullToRefreshListView.onRefreshComplete();
        if (footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
        }

        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.headerLoadingLayout.setRefreshingLabel("正在加载…");
        // On page 1 pulling down has nothing to load, so setNeedRefreshing(false) is set and both
        // pull-down labels report that there is no previous page.
        if (pageNum == 1) {
            pullToRefreshListView.onFirstPage();
            pullToRefreshListView.setNeedRefreshing(false);
            pullToRefreshListView.setPullDownLabels("当前第1页，没有上一页了", "当前第1页，没有上一页了", "正在加载…");
            pullToRefreshListView.setPullUpLabels("当前第1页，上拉加载下一页", "松开加载第2页", "正在加载…");
        } else {
            pullToRefreshListView.onOtherPage();
            pullToRefreshListView.setNeedRefreshing(true);
            pullToRefreshListView.setPullDownLabels("下拉加载第" + (pageNum - 1) + "页", "松开加载第" + (pageNum - 1) + "页", "正在加载…");
            pullToRefreshListView.setPullUpLabels("当前第" + pageNum + "页，上拉加载下一页", "松开加载第" + (pageNum + 1) + "页", "正在加载…");
        }
        // The layouts are reset only while a later page exists.
        if (pageNum < totalPages) {
            pullToRefreshListView.resetLayouts();
        }
        // Last page, or fewer than 10 results in total: the pull-up labels say there is no next
        // page and only pull-down stays enabled.
        if (resultData != null && (pageNum >= totalPages || resultData.getTotal() < 10)) {
            pullToRefreshListView.setPullUpLabels("当前第" + pageNum + "页，没有下一页了", "当前第" + pageNum + "页，没有下一页了", "加载中…");
            pullToRefreshListView.setMode(Mode.PULL_FROM_START);
            pullToRefreshListView.onPageNotFull();
        }
    }

    /**
     * True only when districts, bus lines, bus stations and POIs are all null or empty; callers
     * must check resultData for null first, as initListViewData does.
     */
    private boolean isComplexDataEmpty() {
        if (!isListEmpty(resultData.getDistricts())) {
            return false;
        }

        if (!isListEmpty(resultData.getBusLines())) {
            return false;
        }

        if (!isListEmpty(resultData.getBusStations())) {
            return false;
        }

        if (!isListEmpty(resultData.getPoiItems())) {
            return false;
        }

        return true;
    }

    /**
     * Treats null and a size of zero alike as empty.
     */
    public boolean isListEmpty(List l) {
        if (l == null || l.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The footer is set up first, so it is in place even when the method returns early for an
     * empty result.
     */
    private void initListViewData() throws Exception {
        initListViewFooter();

        if (resultData == null || isComplexDataEmpty()) {
            LogHelper.logVerbose("@@@","搜索结果是空的");
            return;
        }
        // The adapter is built once with all five click listeners; later pages only swap its data
        // source.
        if (resultAdapter == null) {
            resultAdapter = new PoiListAdapter(this);
            resultAdapter.setDataSource(this.resultData);
            resultAdapter.setMapClickListener(btnMapClickListener);
            resultAdapter.setItemClickListener(itemClickListener);
            resultAdapter.setNaviClickListener(btnNaviClickListener);
            resultAdapter.setNearbyClickListener(btnNearByClickListener);
            resultAdapter.setDetailClickListener(btnDetailClickListener);
            resultListView.setAdapter(resultAdapter);
        } else {
            resultAdapter.setDataSource(this.resultData);
        }

        resultAdapter.notifyDataSetChanged();
        // Jumps back to the first row, so each newly loaded page starts at the top.
        resultListView.setSelection(0);
    }

    /**
     * 列表底部脚布局
     */
    private void initListViewFooter() {
        // Both footers are removed before footerLayout is re-added, so repeated page loads never
        // stack duplicate footers.
        if (footerLayout != null) {
            resultListView.removeFooterView(footerLayout);
        }
        if (recommendMoreFooter != null) {
            resultListView.removeFooterView(recommendMoreFooter);
        }
        if (footerLayout == null) {
            footerLayout = pullToRefreshListView.getListFooterLayout();
            footerLayout.setVisibility(View.VISIBLE);
        }
        // Passing false as the selectable flag keeps taps on the footer from being treated as row
        // clicks.
        resultListView.addFooterView(footerLayout, null, false);
    }

    /**
     * 跳转到图面
     *
     * @param districtItem
     */
    public void openMapLocate(DistrictItem districtItem) {
        // GeoPoint takes longitude first and latitude second, the same order used everywhere in
        // this file.
        GeoPoint center = new GeoPoint(districtItem.getCenter().getLongitude(), districtItem.getCenter().getLatitude());

        // Stores the district centre and zoom level 11 in shared preferences in addition to
        // passing them in the bundle.
        MapSharePreference preference = new MapSharePreference(SharePreferenceName.SharedPreferences);
        preference.putIntValue(SharePreferenceKeyEnum.X, center.x);
        preference.putIntValue(SharePreferenceKeyEnum.Y, center.y);
        preference.putIntValue(SharePreferenceKeyEnum.Z, 11);// 放大到11级
        NodeFragmentBundle bundle = new NodeFragmentBundle();

        bundle.putObject("key_map_center", center);
        bundle.putInt("key_map_level", 11);
        bundle.putString("key_action", "action_switch_city");

        // Each polyline ring of LatLonPoints is converted into a list of GeoPoints; empty rings
        // are skipped, and each ring must be an ArrayList for the cast to hold.
        if (!isListEmpty(districtItem.getPolyline())) {
            ArrayList<ArrayList<GeoPoint>> descCoords = new ArrayList<ArrayList<GeoPoint>>();

            for (int i = 0; i < districtItem.getPolyline().size(); i++) {
                ArrayList<LatLonPoint> srcCoords = (ArrayList<LatLonPoint>) districtItem.getPolyline().get(i);
                if (isListEmpty(srcCoords)) {
                    continue;
                }

                ArrayList<GeoPoint> descSrcCoord = new ArrayList<GeoPoint>();
                for (int j = 0; j < srcCoords.size(); j++) {
                    descSrcCoord.add(new GeoPoint(srcCoords.get(j).getLongitude(), srcCoords.get(j).getLatitude()));
                }

                descCoords.add(descSrcCoord);
            }

            bundle.putObject("key_coords", descCoords);
        }

        // Opens FirstFragment with the "action_switch_city" action, the centre, level 11 and, if
        // present, the converted rings.
        startFragment(FirstFragment.class, bundle);
    }

    /**
     * 上一页
     */
    private void showLastPage() {
        // Example: on page 3 the query is set to page 2 and sent; on page 1 the refresh is ended
        // and nothing is requested.
        if (resultData != null) {
            int curPage = resultData.getPageNum();
            if (curPage <= 1) {
                pullToRefreshListView.onRefreshComplete();
                return;
            }

            // Set before the asynchronous search so the answer, when it arrives, slides in from
            // the top.
            animationIn = true;
            ComplexSearch.Query query = resultData.getQuery();
            // The query object held by the holder is changed in place; toResultData reads the new
            // page number back from it.
            query.setPageNum(curPage - 1);
            PageSearchListener pageSearchListener = new PageSearchListener(this, query);
            ComplexSearch complexSearch = new ComplexSearch(MapApplication.getApplication());
            complexSearch.setQuery(query);
            complexSearch.setSearchListener(pageSearchListener);
            complexSearch.searchDataAsyn();
        }
    }

    /**
     * 下一页
     */
    private void showNextPage() {
        // Example: on page 2 this requests page 3 and clears the flag, so the answer slides in
        // from the bottom.
        animationIn = false;
        int nextPage = resultData.getPageNum() + 1;
        ComplexSearch.Query query = resultData.getQuery();
        query.setPageNum(nextPage);
        PageSearchListener pageSearchListener = new PageSearchListener(this, query);
        ComplexSearch complexSearch = new ComplexSearch(MapApplication.getApplication());
        complexSearch.setQuery(query);
        complexSearch.setSearchListener(pageSearchListener);
        complexSearch.searchDataAsyn();
    }

    /**
     * Returns the string stored under key in the application's manifest meta-data, or null when
     * the package info cannot be found.
     */
    public String getMetaValue(String key) {
        String value;
        try {
            value = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Receives one page of a ComplexSearch and turns it into a SearchResultHolder; the query is
     * kept so its paging values can be copied into that holder.
     */
    public class PageSearchListener implements OnComplexSearchListener {
        private final ResultDispatcher.ResultCallback searchCallback;
        private final NodeFragment fragment;
        private SearchDialogHelper progressHandle = null;
        private final Query query;

        public PageSearchListener(ResultDispatcher.ResultCallback callback, NodeFragment fragment, SearchDialogHelper progressHandle, Query query) {
            this.searchCallback = callback;
            this.fragment = fragment;
            this.progressHandle = progressHandle;
            this.query = query;
        }

        /**
         * The form used by the paging methods: it has no callback and no progress dialog, so each
         * answer reloads the list directly.
         */
        private PageSearchListener(NodeFragment fragment, Query query) {
            this(null, fragment, null, query);
        }

        @Override
        public void onComplexSearched(ComplexSearchResult complexSearchResult, int code) {
            // Dismisses the progress dialog when one was given, whether or not the search produced
            // a result.
            if (progressHandle != null) {
                progressHandle.dismissDialog();
            }

            SearchResultHolder resultData = toResultData(complexSearchResult);

            // A null result is only logged, so the field and the shown page stay as they were; the
            // code argument is not checked.
            if (resultData != null) {
                ComplexSearchResultListFragment.this.resultData = resultData;
                // With a callback present the field is still replaced, but the list is not
                // reloaded here.
                if (searchCallback == null) {
                    loadCurPage(resultData, animationIn);
                }
            } else {
                LogHelper.logVerbose("@@@","翻页查询 查询结果为空。");
            }
        }


        /**
         * Copies the status, total, message and the four item lists from the answer, then the
         * query's parameters and paging values; it returns null for a null answer.
         */
        public SearchResultHolder toResultData(ComplexSearchResult result) {
            if (result == null) {
                return null;
            }
            SearchResultHolder resultData = new SearchResultHolder();

            // ResponseData数据
            resultData.setStatus(result.getStatus());
            resultData.setTotal(result.getTotal());
            resultData.setMessage(result.getMessage());

            // SearchResultData数据
            resultData.setBusStations(result.getBusStationItems());
            resultData.setBusLines(result.getBusLineItems());
            resultData.setDistricts(result.getDistrictItems());
            resultData.setPoiItems(result.getPoiItems());

            // Keyword, type, region, location and radius are copied only when set (radius only
            // when non-zero), so the holder's own values stay for unset ones.
            if (query != null) {
                // 请求参数
                resultData.setQuery(query);
                if (query.getQuery() != null) {
                    resultData.setKeyword(query.getQuery());
                }
                if (query.getType() != null) {
                    resultData.setType(query.getType());
                }
                resultData.setDatasource(query.getDatasource());
                if (query.getRegion() != null) {
                    resultData.setRegion(query.getRegion());
                }
                if (query.getLocation() != null) {
                    resultData.setLocation(query.getLocation());
                }
                if (query.getRadius() != 0) {
                    resultData.setRadius(query.getRadius());
                }
                // Page size and page number come from the query. The total page count set next is
                // a ceiling division: a total of 25 with page size 10 gives 2 + 1 = 3, a total of
                // 20 gives 2, and a total of 0 gives 0.
                resultData.setPageSize(query.getPageSize());
                resultData.setPageNum(query.getPageNum());

                // 页码数据
                resultData.setTotalPages(resultData.getTotal() / query.getPageSize() + ((resultData.getTotal() % resultData.getPageSize() == 0) ? 0 : 1));

            }
            return resultData;
        }
    }

    /**
     * Handles no messages; it is used only to post the delayed page loads, which run on the looper
     * of the thread that built the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 每条记录点击查看图面事件
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int position = (int) arg0.getTag();

            NodeFragmentBundle bundle = new NodeFragmentBundle();
            if (resultAdapter != null) {
                Object object = resultAdapter.getItem(position);
                if (object instanceof PoiItem) {
                    switchToMap(position);
                } else if (object instanceof BusStationItem) {
                    switchToMap(position);
                } else if (object instanceof BusLineItem) {
                    BusLineItem qualelinBusLineItem = (BusLineItem) object;
                    Bus bus = new Bus();
                    bus.id = qualelinBusLineItem.getBusLineId();
                    bus.name = qualelinBusLineItem.getBusLineName();
                    bus.areacode = qualelinBusLineItem.getAdcode();
                    bus.auto = qualelinBusLineItem.isAuto() ? 1 : 0;
                    // The price is divided by 100f before it is turned into text. Example: 150
                    // becomes "1.5".
                    bus.basic_price = String.valueOf(qualelinBusLineItem.getBasicPrice() / 100f);
                    bus.total_price = String.valueOf(qualelinBusLineItem.getTotalPrice() / 100f);// 路线总价格，获取方法中的价格单位为分，在Bus中对应的总价格转化为元
                    bus.company = qualelinBusLineItem.getBusCompany();
                    bus.interval = qualelinBusLineItem.getInterval();
                    bus.isRealTime = false;
                    bus.key_name = qualelinBusLineItem.getKeyName();
                    bus.length = (int) qualelinBusLineItem.getDistance();
                    bus.point_num = qualelinBusLineItem.getStationNum();
                    bus.startName = qualelinBusLineItem.getOriginatingStation();
                    bus.endName = qualelinBusLineItem.getTerminalStation();
                    List<BusStationItem> busStationItemList = qualelinBusLineItem.getBusStations();
                    // All six station arrays are sized to the line's station count and filled by
                    // index in the loop below.
                    bus.stationIds = new String[busStationItemList.size()];
                    bus.stations = new String[busStationItemList.size()];
                    bus.coordX = new int[busStationItemList.size()];
                    bus.coordY = new int[busStationItemList.size()];
                    bus.stationX = new int[busStationItemList.size()];
                    bus.stationY = new int[busStationItemList.size()];


                    for (int i = 0; i < busStationItemList.size(); i++) {
                        bus.stations[i] = busStationItemList.get(i).getBusStationName();
                        // Each station's coordinate is written to both the coord arrays and the
                        // station arrays.
                        GeoPoint coord = new GeoPoint(busStationItemList.get(i).getLatLonPoint().getLongitude(), busStationItemList.get(i).getLatLonPoint().getLatitude());
                        bus.coordX[i] = coord.x;
                        bus.coordY[i] = coord.y;
                        bus.stationX[i] = coord.x;
                        bus.stationY[i] = coord.y;
                    }
                    bus.status = qualelinBusLineItem.isLineNormalRunning() ? 1 : 0;
                    // The line type string is parsed as an integer, so a non-numeric value throws
                    // at this point.
                    bus.type = Integer.valueOf(qualelinBusLineItem.getBusLineType());

                    bundle.putObject(BusLineToMapFragment.ARGUMENTS_KEY_BUS_QUALELIN, bus);
                    bundle.putObject(BusLineToMapFragment.ARGUMENTS_KEY_BUSITEM_QUALELIN, qualelinBusLineItem);
                    startFragment(BusLineToMapFragment.class, bundle);
                } else if (object instanceof DistrictItem) {
                    DistrictItem districtItem = (DistrictItem) object;
                    if (districtItem != null) {
                        openMapLocate(districtItem);
                    }
                }
            }
        }
    };

    /**
     * 地图
     */
    private OnClickListener btnMapClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            POI item = null;
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            if (resultAdapter != null) {
                Object object = resultAdapter.getItem(position);
                if (object instanceof PoiItem) {
                    PoiItem poiItem = (PoiItem) object;
                    item = PoiFactory.createPoi(poiItem.getTitle(),
                            new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                    item.setDistance(poiItem.getDistance());
                    item.setId(poiItem.getPoiId());
                    item.setAddr(poiItem.getSnippet());
                    item.setPhone(poiItem.getTel());
                    item.setType(poiItem.getDatasource());

                } else if (object instanceof BusStationItem) {
                    BusStationItem stationItem = (BusStationItem) object;
                    item = PoiFactory.createPoi(stationItem.getBusStationName(),
                            new GeoPoint(stationItem.getLatLonPoint().getLongitude(), stationItem.getLatLonPoint().getLatitude()));

                    try {
                        // Station distance is measured from the current location; any exception
                        // here, including a missing location, is caught and leaves the distance
                        // unset.
                        GeoPoint locationPoint = LocationProvider.getCurrentPoint(5);
                        LatLonPoint latLonPoint = stationItem.getLatLonPoint();
                        if (latLonPoint != null) {
                            item.setDistance((int) SearchDialogHelper.distanceMeters(locationPoint.getLatitude(), locationPoint.getLongitude(), latLonPoint.getLatitude(),
                                    latLonPoint.getLongitude()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.logError("@@@",e.getMessage());
                    }
                    item.setId(stationItem.getBusStationId());
                    item.setAddr("");
                    item.setPhone("");
                    item.setAdCode(stationItem.getAdCode());
                    item.setCityCode(stationItem.getCitycode());
                    item.setType(stationItem.getDatasource());
                }
            }
            bundle.putObject("bundle_key_poi_end", item);
            bundle.putBoolean("bundle_key_auto_route", true);
            startFragment(RouteFragment.class, bundle);
        }

    };

    /**
     * 导航
     */
    private OnClickListener btnNaviClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            POI item = null;
            if (resultAdapter != null) {
                Object object = resultAdapter.getItem(position);
                if (object instanceof PoiItem) {
                    PoiItem poiItem = (PoiItem) object;
                    item = PoiFactory.createPoi(poiItem.getTitle(),
                            new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                    item.setDistance(poiItem.getDistance());
                    item.setId(poiItem.getPoiId());
                    item.setAddr(poiItem.getSnippet());
                    item.setPhone(poiItem.getTel());
                    item.setType(poiItem.getDatasource());

                } else if (object instanceof BusStationItem) {
                    BusStationItem stationItem = (BusStationItem) object;
                    item = PoiFactory.createPoi(stationItem.getBusStationName(),
                            new GeoPoint(stationItem.getLatLonPoint().getLongitude(), stationItem.getLatLonPoint().getLatitude()));

                    try {
                        GeoPoint locationPoint = LocationProvider.getCurrentPoint(5);
                        LatLonPoint latLonPoint = stationItem.getLatLonPoint();
                        if (latLonPoint != null) {
                            item.setDistance((int) SearchDialogHelper.distanceMeters(locationPoint.getLatitude(), locationPoint.getLongitude(), latLonPoint.getLatitude(),
                                    latLonPoint.getLongitude()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.logError("@@@",e.getMessage());
                    }
                    item.setId(stationItem.getBusStationId());
                    item.setAddr("");
                    item.setPhone("");
                    item.setAdCode(stationItem.getAdCode());
                    item.setCityCode(stationItem.getCitycode());
                    item.setType(stationItem.getDatasource());
                }
            }

            // 起点：有定位时用当前位置，否则用地图中心
            POI startPoi = PoiFactory.createPoi();
            GeoPoint mStartPoint = new GeoPoint();
            // With no located point the start is the map centre, if a map holder exists, otherwise
            // an empty GeoPoint; with a located point it is the user's point, named as the user's
            // position.
            if (LocationProvider.getCurrentPoint(5) == null) {
                if (getMapHolder() != null) {
                    LatLng qualelinCenter = getMapHolder().getMapCenter();
                    mStartPoint = new GeoPoint(qualelinCenter.longitude, qualelinCenter.latitude);
                }
            } else {
                mStartPoint = LocationProvider.getUserPoint();
                startPoi.setName("我的位置");
            }
            startPoi.setPoint(mStartPoint);

            // The drive strategy is derived from the car method loaded through RouteHelper.
            int category = CategoryHelper.toDriveStrategy(RouteHelper.loadCarMethod());

            CarNaviLauncher.launch(LocationProvider.getActivityContext(), startPoi, null, item.as(POI.class), null, -1, category, 1, false);
            CarNaviLauncher.launch(item.as(POI.class));

        }
    };

    /**
     * 周边
     */
    private OnClickListener btnNearByClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            POI item = null;
            if (resultAdapter != null) {
                Object object = resultAdapter.getItem(position);
                if (object instanceof PoiItem) {
                    PoiItem poiItem = (PoiItem) object;
                    item = PoiFactory.createPoi(poiItem.getTitle(),
                            new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                    item.setDistance(poiItem.getDistance());
                    item.setId(poiItem.getPoiId());
                    item.setAddr(poiItem.getSnippet());
                    item.setPhone(poiItem.getTel());
                    item.setType(poiItem.getDatasource());

                } else if (object instanceof BusStationItem) {
                    BusStationItem stationItem = (BusStationItem) object;
                    item = PoiFactory.createPoi(stationItem.getBusStationName(),
                            new GeoPoint(stationItem.getLatLonPoint().getLongitude(), stationItem.getLatLonPoint().getLatitude()));

                    try {
                        GeoPoint locationPoint = LocationProvider.getCurrentPoint(5);
                        LatLonPoint latLonPoint = stationItem.getLatLonPoint();
                        if (latLonPoint != null) {
                            item.setDistance((int) SearchDialogHelper.distanceMeters(locationPoint.getLatitude(), locationPoint.getLongitude(), latLonPoint.getLatitude(),
                                    latLonPoint.getLongitude()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.logError("@@@",e.getMessage());
                    }
                    item.setId(stationItem.getBusStationId());
                    item.setAddr("");
                    item.setPhone("");
                    item.setAdCode(stationItem.getAdCode());
                    item.setCityCode(stationItem.getCitycode());
                    item.setType(stationItem.getDatasource());
                }
            }

            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putObject("poi", item);
            startFragment(SearchCategoryFromTipFragment.class, bundle);
        }
    };

    /**
     * poi详情
     */
    private OnClickListener btnDetailClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();

            NodeFragmentBundle bundle = new NodeFragmentBundle();
            if (resultAdapter != null) {
                Object object = resultAdapter.getItem(position);
                if (object instanceof PoiItem) {
                    bundle.putObject("poiDetail_complex", (PoiItem) object);
                    startFragment(PoidetailFragment.class, bundle);
                } else if (object instanceof BusStationItem) {
                    bundle.putObject("busDetail_complex", (BusStationItem) object);
                    startFragment(PoidetailFragment.class, bundle);
                }
            }
        }
    };

    /**
     * 标题栏事件
     */
    private OnSearchKeywordResultTitleViewListener mTitleViewListener = new OnSearchKeywordResultTitleViewListener() {

        @Override
        public void onBackClick() {
            finishFragment();
        }

        @Override
        public void onMapClick(boolean isFilter) {
            switchToMap(-1);
        }

        @Override
        public void onCityClick() {
        }

        @Override
        public void onSearchClick() {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            // The page type from the arguments chooses the target: 2 opens the around-search with
            // the map rect and centre drawing, 1 opens it without them, and any other value opens
            // the plain search with the keyword.
            int searchPageType = getNodeFragmentArguments().getInt("search_page_type", 0);
            if (searchPageType == 2) {
                bundle.putString("keyWord", resultData.getSource());
                bundle.putString("from_page", "220000");
                bundle.putObject("map_rect", mapCenter);
                bundle.putBoolean("draw_center", true);
                bundle.putInt("search_type", 1);
                startFragment(SearchFromArroundFragment.class, bundle);
            } else if (searchPageType == 1) {
                bundle.putString("keyWord", resultData.getSource());
                bundle.putString("from_page", "620000");
                startFragment(SearchFromArroundFragment.class, bundle);
            } else {
                bundle.putString("keyWord", resultData.getSource());
                startFragment(SearchFragment.class, bundle);
            }

        }

        @Override
        public void onFilterClick() {

        }

        @Override
        public void onShareClick() {

        }
    };

    /**
     * 图面
     *
     * @param click 界面角标
     */
    private void switchToMap(int click) {
        if (!isPoiListEmpty(resultData)) {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putInt("search_page_type", getNodeFragmentArguments().getInt("search_page_type", 0));
            bundle.putObject("map_center_rect", mapCenter);
            bundle.putObject("res_poi_list", rePoiList);

            // The argument result supplies the prior focus index and its request wrapper; if it is
            // absent, convertPoiResult builds a new result.
            IPoiSearchResult result = (IPoiSearchResult) getNodeFragmentArguments().getObject("poi_search_result");
            int curClick = 0;

            if (result != null) {
                curClick = result.getFocusedPoiIndex();
            }

            if (resultData != null) {
                result = convertPoiResult(result, resultData);
            }

            // Example: with 1 district and 2 bus lines, tapping row 4 focuses index 4 - 3 = 1 in
            // the converted list.
            if (click != -1) {
                // 列表中行政区和公交线路排在前面，需减去它们的条数
                int listCount = resultAdapter.sizeOf(resultData.getDistricts()) + resultAdapter.sizeOf(resultData.getBusLines());
                result.setFocusedPoiIndex(click - listCount);

            } else {
                result.setFocusedPoiIndex(curClick);
            }

            bundle.putObject(COMPLEX_SEARCH_RESULT_DATA_QUALELIN_KEY, resultData);
            bundle.putObject("poi_search_result", result);
            startFragment(SearchResultMapFragment.class, bundle);
        }

    }

    /**
     * True when the holder is null or both its POI and bus-station lists are null or empty;
     * districts and bus lines are not counted.
     */
    private boolean isPoiListEmpty(SearchResultHolder resultData) {
        boolean isPoiListEmpty = true;
        if (resultData != null) {

            List<PoiItem> list = resultData.getPoiItems();
            List<BusStationItem> busList = resultData.getBusStations();

            if ((list != null && list.size() > 0) || (busList != null && busList.size() > 0)) {
                isPoiListEmpty = false;
            }
        }
        return isPoiListEmpty;
    }

    /**
     * Fills result with the keyword, totals and a POI list built from the holder, reusing the
     * request wrapper of an existing result. The current page is always set to 1.
     */
    private IPoiSearchResult convertPoiResult(IPoiSearchResult result, SearchResultHolder resultData) {
        PoiSearchUrlWrapper urlWrapper = null;
        if (result == null) {
            result = new PoiSearchResultData();
            urlWrapper = new PoiSearchUrlWrapper();
        } else {
            urlWrapper = result.getRequest();
        }

        result.setCurPoiPage(1);

        LogHelper.logDebug("@@@","keyWord = " + resultData.getSource());

        result.setSearchKeyword(resultData.getSource());
        result.setTotalPoiPage(resultData.getTotalPages());
        result.setTotalPoiSize(resultData.getTotal());
        result.setRequest(urlWrapper);

        ArrayList<POI> pois = new ArrayList<POI>();
        List<PoiItem> list = resultData.getPoiItems();
        List<BusStationItem> busList = resultData.getBusStations();
        // Bus stations are added first and POIs after them, so in the finished list the stations
        // take the lowest indices.
        if ((list != null && list.size() > 0) || (busList != null && busList.size() > 0)) {
            for (int i = 0; i < busList.size(); i++) {
                BusStationItem stationItem = busList.get(i);

                POI itme = PoiFactory.createPoi(stationItem.getBusStationName(),
                        new GeoPoint(stationItem.getLatLonPoint().getLongitude(), stationItem.getLatLonPoint().getLatitude()));

                try {
                    GeoPoint locationPoint = LocationProvider.getCurrentPoint(5);
                    LatLonPoint latLonPoint = stationItem.getLatLonPoint();
                    if (latLonPoint != null) {
                        itme.setDistance((int) SearchDialogHelper.distanceMeters(locationPoint.getLatitude(), locationPoint.getLongitude(), latLonPoint.getLatitude(),
                                latLonPoint.getLongitude()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.logError("@@@",e.getMessage());
                }
                itme.setId(stationItem.getBusStationId());
                itme.setAddr("");
                itme.setPhone("");
                itme.setAdCode(stationItem.getAdCode());
                itme.setCityCode(stationItem.getCitycode());
                itme.setType(stationItem.getDatasource());
                itme.getPoiExtra();
                List<BusLineItem> list1 = stationItem.getBusLineItems();

                ArrayList<Bus> baseBusLines = new ArrayList<Bus>();
                for (int j = 0; j < list1.size(); j++) {

                    Bus bus = new Bus();
                    bus.id = list1.get(j).getBusLineId();
                    bus.name = list1.get(j).getBusLineName();
                    bus.startName = list1.get(j).getOriginatingStation();
                    bus.endName = list1.get(j).getTerminalStation();
                    baseBusLines.add(bus);
                }

                // Each station POI carries its lines as Bus objects holding only the id, name and
                // end stations, plus the station type, in its extra map.
                itme.getPoiExtra().put("qualelin_line_info", baseBusLines);
                itme.getPoiExtra().put("qualelin_line_type", stationItem.getBusStationType());

                pois.add(itme);
            }

            for (int i = 0; i < list.size(); i++) {
                PoiItem poiItem = list.get(i);

                POI itme = PoiFactory.createPoi(poiItem.getTitle(),
                        new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                // POI distances go through DistanceConverter, while station distances above are
                // computed from the current location.
                itme.setDistance(DistanceConverter.convert(poiItem.getDistance()));
                itme.setId(poiItem.getPoiId());
                itme.setAddr(poiItem.getSnippet());
                itme.setPhone(poiItem.getTel());
                itme.setType(poiItem.getDatasource());

                pois.add(itme);
            }

            // The POI list is replaced only when POIs or stations exist; otherwise the result
            // keeps its earlier list.
            result.setPoiResults(pois, true);
        }
        return result;
    }

}
