/*
 * Shows one page of place search results in a full-screen dialog, lets the user pick one, and
 * pages through further results with pull gestures. onViewCreated runs setView first, because
 * initData then fills the title, the button and the list from the node arguments. Paging starts a
 * ComplexSearch for the adjacent page. SearchResultListener turns the reply into a
 * SearchResultHolder and an IPoiSearchResult, stores both in the fragment's fields, and calls
 * functionSelectPoi to redraw. The caller gets back either the chosen POI under "result_poi" or a
 * suggested keyword under "keyword".
 */
package com.ixravik.search.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordafen.library.container.DialogNodeFragment;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshListView;
import com.ixravik.map.widget.pullToRefresh.internal.LoadingLayout;
import com.ixravik.search.model.Bus;
import com.ixravik.search.model.PoiSearchResultData;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.DistanceConverter;
import unnamed.LocationProvider;
import unnamed.LogHelper;
import unnamed.PoiFactory;
import unnamed.PoiListAdapter2;
import unnamed.ResultDispatcher;
import unnamed.SearchDialogHelper;
import unnamed.SearchResultHolder;

/**
 * Extends DialogNodeFragment, so the result is handed back through setResult and finishFragment
 * rather than through an activity.
 */
public class SearchCallbackResultFragment extends DialogNodeFragment {
    // Controls
    private ListView listView;
    /**
     * Argument key for the dialog title, read in initData only when present.
     */
    public static final String BUNLDE_KEY_STRING_TITLE = "dialog_title";
    private TextView tv_title;
    private String dlgTitle;
    private Button bt_comfirm, bt_cancel;
    /**
     * Public so outside code can reach it, but initData hides it whenever a POI result is passed
     * in.
     */
    public  Button bt_netSearch = null;
    /**
     * ll_errorInfoLayout is the visible block of keyword suggestions, and ll_errorLayoutContainer
     * holds one inflated row per suggestion, rebuilt on every redraw.
     */
    private LinearLayout ll_errorInfoLayout, ll_errorLayoutContainer;
    private LayoutInflater inflater;
    /**
     * List header holding the suggestions: removed when paging away from page 1 and added back on
     * page 1 if the list has no header.
     */
    private View view_listHeader;
    // 下拉刷新控件
    private PullToRefreshListView pull_refresh_list_vouchers;
    /**
     * Loading footer taken from the pull-to-refresh widget and re-added as a list footer in
     * initPullList.
     */
    private LoadingLayout footerLayout;
    private TextView tv_errorInfo;
    /**
     * Kept so that onConfigurationChanged can reattach it and updatePullList can check how many
     * rows it holds.
     */
    private BaseAdapter adapter;

    // Data
    private IPoiSearchResult resultData;
    /**
     * Holds the query and page counters used for paging; replaced by every non-null search reply,
     * and when it is null the page requests do nothing.
     */
    private SearchResultHolder leadoResultData;
    /**
     * Set to false once the user asks for the next page; only read back through isAnimUpIn.
     */
    private boolean animUpIn = true;

    /**
     * 下拉刷新ListView事件监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // The page load is posted 10 ms later on the view's handler, so the search starts after
        // the refresh callback has returned.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLastPage();
                }
            }, 10);
        }

        // Same deferral as pull-down, but loads the following page.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextPage();
                }
            }, 10);
        }

    };


    /**
     * Applies the full-screen dialog style before any view is built.
     */
    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
        setStyle(0, R.style.FullScreenDialog);
    }
    /**
     * Keeps the inflater so that getInflater can later reuse it for the header and suggestion
     * rows.
     */
    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.search_fragment_searchcallback_result_list,
                container, false);
        this.inflater = inflater;
        return view;
    }
    /**
     * Order matters: initData writes to tv_title, bt_netSearch and the list, which setView must
     * already have looked up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView();
        initData();
    }


    /**
     * After 100 ms the stored adapter is reattached and both views are redrawn; listView must
     * already exist, so this relies on setView having run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        listView.postDelayed(new Runnable() {
            public void run() {
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    listView.postInvalidate();
                    adapter.notifyDataSetChanged();
                }
                pull_refresh_list_vouchers.postInvalidate();
            }
        }, 100);
    }

    /**
     * Falls back to the fragment's own inflater if onNodeCreateView has not stored one.
     */
    private LayoutInflater getInflater() {

        if (inflater == null) {
            inflater = getLayoutInflater(null);
        }
        return inflater;
    }

    /*
     * 初始化界面控件
     */
    public void setView() {
        // initPullList must come first, since the header and click listener below are attached to
        // the list it returns.
        listView = initPullList();
        listView.setVisibility(View.VISIBLE);
        tv_title = (TextView) getView().findViewById(R.id.title);
        bt_comfirm = (Button) getView().findViewById(R.id.btn_confirm);
        bt_cancel = (Button) getView().findViewById(R.id.clean_history);
        bt_cancel.setText(R.string.cancel);
        bt_cancel.setVisibility(View.VISIBLE);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishFragment();

            }
        });
        bt_netSearch = (Button) getView().findViewById(R.id.btn_netsearch);
        // Inflated without a parent, because the list takes it as a header view below.
        view_listHeader = getInflater().inflate(R.layout.search_listview_error_and_city_suggest_header, null);
        ll_errorInfoLayout = (LinearLayout) view_listHeader.findViewById(R.id.error_info_layout);
        ll_errorLayoutContainer = (LinearLayout) view_listHeader.findViewById(R.id.error_info_container);


        // Added as non-selectable, so taps on the header do not reach the item click listener.
        listView.addHeaderView(view_listHeader, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent adapter wraps the POI adapter together with the header, so the
                // position maps to the right POI without subtracting header rows.
                POI item = (POI) parent.getAdapter().getItem(position);
                completeTask(item);
            }

        });


    }

    /**
     * Only POI results are handled; if the arguments lack "poi_search_result", the dialog shows
     * the title and an empty list.
     */
    private void initData(){
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        if(bundle != null){
            if(bundle.containsKey(BUNLDE_KEY_STRING_TITLE)){
                dlgTitle = bundle.getString(BUNLDE_KEY_STRING_TITLE);
                tv_title.setText(dlgTitle);
            }
            if(bundle.containsKey("poi_search_result")){
                // 仅仅支持POI搜索结果。
                resultData = (IPoiSearchResult) bundle.getObject("poi_search_result");
                // May be absent, in which case showLastPage and showNextPage do nothing.
                leadoResultData = (SearchResultHolder) bundle.getObject("complex_search_result_qualelin");
                bt_netSearch.setVisibility(View.GONE);  // 不支持网络搜索。
                // May close the dialog right away when there is exactly one hit on page 1.
                functionSelectPoi();
            }
        }

    }
    /**
     * 向上翻页
     */
    private void showLastPage() {
        // Example: on page 3 this asks for page 2 and removes the header; on page 2 it asks for
        // page 1 and restores the header; on page 1 it only ends the refresh animation.
        if (leadoResultData != null) {
            int currentPage = leadoResultData.getPageNum();
            if (currentPage <= 1) {
                onRefreshComplete();
                return;
            }

            final int pageNum = currentPage - 1;
            if (pageNum == 1) {
                if(listView.getAdapter() != null){
                    if(listView.getHeaderViewsCount() == 0){
                        listView.addHeaderView(view_listHeader, null, false);
                    }
                }
            } else if (pageNum != 0) {
                listView.removeHeaderView(view_listHeader);
            }
            // The page number is set on the stored query, which is then handed to the new listener
            // so that the reply records which page it belongs to.
            ComplexSearch.Query query = leadoResultData.getQuery();
            query.setPageNum(pageNum);
            // The two-argument listener has no parent callback and no progress dialog, so its
            // reply replaces resultData and redraws the list.
            ComplexSearch.OnComplexSearchListener callback = new SearchResultListener(this, query);
            ComplexSearch searcher = new ComplexSearch(MapApplication.getApplication());
            searcher.setQuery(query);
            searcher.setSearchListener(callback);
            // Runs in the background; the refresh animation is ended in onComplexSearched.
            searcher.searchDataAsyn();
        }


    }

    /**
     * 向下翻页
     */
    private void showNextPage() {
        // Returns early only when the last page is reached and the total is under 10. Otherwise,
        // for example on page 2 of 5, it asks for page 3 and removes the header. On the last page,
        // updatePullList has already limited the widget to pull-down.
        setAnimUpIn(false);
        if (leadoResultData != null) {
            int currentPage = leadoResultData.getPageNum();
            int totalPage = leadoResultData.getTotalPages();
            int totoalSize = leadoResultData.getTotal();
            if (currentPage >= totalPage && totoalSize < 10) {
                return;
            }
            final int pageNum = currentPage + 1;
            // pageNum is 1 here only when the holder reports page 0.
            if (pageNum == 1) {
                if(listView.getAdapter() != null){
                    if(listView.getHeaderViewsCount() == 0){
                        listView.addHeaderView(view_listHeader, null, false);
                    }
                }
            } else {
                listView.removeHeaderView(view_listHeader);
            }
            ComplexSearch.Query query = leadoResultData.getQuery();
            query.setPageNum(pageNum);
            ComplexSearch.OnComplexSearchListener callback = new SearchResultListener(this, query);
            ComplexSearch searcher = new ComplexSearch(MapApplication.getApplication());
            searcher.setQuery(query);
            searcher.setSearchListener(callback);
            searcher.searchDataAsyn();
        }

    }

    /**
     * 读取应用 meta-data 中指定键的值
     */
    public String getMetaValue(String strKey) {
        // Reads a string from the application's manifest meta-data; returns null if the package
        // lookup fails, after printing the stack trace.
        ApplicationInfo appInfo;
        String strReturnValue = null;
        try {
            appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            strReturnValue = appInfo.metaData.getString(strKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strReturnValue;
    }

    /**
     * 初始化 适配器
     */
    public void setAdapter(BaseAdapter adapter) {
        // Stores the adapter before attaching it, because updatePullList and
        // onConfigurationChanged read the field.
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    /**
     * 设置确定按钮可视化
     */
    public void setComfirmBtnVisibility(int visibility) {
        // Changes only the visibility of the confirm button; no click handler is attached to it in
        // this class.
        bt_comfirm.setVisibility(visibility);
    }

    /**
     * 初始化列表，使得加载更多有效
     */
    public ListView initPullList() {
        // Moves the footer loading layout out of the widget's wrapper and into the list footer, so
        // it scrolls with the rows; both pull directions start enabled.
        pull_refresh_list_vouchers = (PullToRefreshListView) getView().findViewById(R.id.vouchers_pull_refresh_list);
        pull_refresh_list_vouchers.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list_vouchers.setFootershowflag(false);
        pull_refresh_list_vouchers.setVisibility(View.VISIBLE);
        listView = pull_refresh_list_vouchers.getRefreshableView();
        footerLayout = pull_refresh_list_vouchers.getListFooterLayout();
        pull_refresh_list_vouchers.refreshableViewWrapper.removeView(pull_refresh_list_vouchers.footerLoadingLayout);
        footerLayout.setVisibility(View.VISIBLE);
        listView.addFooterView(footerLayout, null, false);

        // Wraps refreshListener: starts the page load, then hides the widget's own loading layout
        // for that direction.
        pull_refresh_list_vouchers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshListener.onPullDownToRefresh(refreshView);
                pull_refresh_list_vouchers.headerLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshListener.onPullUpToRefresh(refreshView);
                pull_refresh_list_vouchers.footerLoadingLayout.setVisibility(View.GONE);
            }
        });
        // Starts in the "page 1 of 1" state until real results arrive.
        updatePullList(1, 1);
        return listView;
    }

    /**
     * 更新列表
     * currentPage 当前第几页
     * totalPage 一共几页
     */
    public void updatePullList(int currentPage, int totalPage) {
        // Page 0 means the search had no content, so only the refresh animation is ended.
        if (currentPage == 0) {// 表示搜索无内容
            pull_refresh_list_vouchers.onRefreshComplete();
        } else {
            if (footerLayout != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            pull_refresh_list_vouchers.headerLoadingLayout.setRefreshingLabel("加载中…");
            pull_refresh_list_vouchers.onRefreshComplete();
            // The mode is reset to both directions first; the last-page check below may narrow it
            // again.
            pull_refresh_list_vouchers.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_list_vouchers.resetLayouts();
            // Example: on page 3 of 5 the pull-down labels name page 2, the pull-up labels name
            // page 4, and refreshing is enabled; page 1 instead says there is no previous page.
            if (currentPage == 1) {// 第一页
                pull_refresh_list_vouchers.onFirstPage();
                pull_refresh_list_vouchers.setNeedRefreshing(false);
                pull_refresh_list_vouchers.setPullDownLabels("当前第1页，没有上一页了", "当前第1页，没有上一页了", "加载中…");
                pull_refresh_list_vouchers.setPullUpLabels("当前第1页，上拉加载下一页", "松开加载第2页", "加载中…");
            } else {
                pull_refresh_list_vouchers.onOtherPage();
                pull_refresh_list_vouchers.setNeedRefreshing(true);
                pull_refresh_list_vouchers.setPullDownLabels("当前第" + currentPage + "页，下拉加载第" + (currentPage - 1) + "页",
                        "松开刷新第" + (currentPage - 1) + "页", "加载中…");

                pull_refresh_list_vouchers.setPullUpLabels("当前第" + currentPage + "页，上拉加载第" + (currentPage + 1) + "页",
                        "松开刷新第" + (currentPage + 1) + "页", "加载中…");
            }
            // Runs after the page labels so that it overrides the pull-up labels. On the last page
            // only pull-down stays enabled, and a list with 1 to 9 rows is also marked as not
            // full.
            if (currentPage >= totalPage) {
                pull_refresh_list_vouchers.setPullUpLabels("当前第" + currentPage + "页，没有下一页了", "当前第" + currentPage + "页，没有下一页了", "加载中…");// 最后一页
                pull_refresh_list_vouchers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只允许下拉刷新
                if (adapter != null) {
                    if ((adapter.getCount() > 0) && (adapter.getCount() < 10)) {// 一页占不满listview则没有上拉刷新功能
                        pull_refresh_list_vouchers.onPageNotFull();
                    }
                }
            }
            // Scrolls back to the first row after each page load.
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    listView.setSelection(0);// 首项获得焦点
                }
            }
        }
    }


    /**
     * Null-checked so that it can be called before initPullList has found the widget.
     */
    public void onRefreshComplete() {
        if (pull_refresh_list_vouchers != null) {
            pull_refresh_list_vouchers.onRefreshComplete();
        }
    }

    public boolean isAnimUpIn() {
        return animUpIn;
    }

    public void setAnimUpIn(boolean animUpIn) {
        this.animUpIn = animUpIn;
    }


    /**
     * A null list leaves the dialog unchanged. A single hit is returned at once only on page 1, so
     * a page 2 with one POI is still shown as a list.
     */
    public void functionSelectPoi() {
        ArrayList<POI> pois = resultData.getPoiResults();
        if (pois == null) {
            return;
        }
        if (pois.size() == 1 && resultData.getCurPoiPage() == 1) {
            POI poi = pois.get(0);
            completeTask(poi);
        } else {
            updatePoiListDlg(pois);
        }
    }

    /**
     * Rebuilds the suggestion rows from scratch and then the list. The word suggestion list must
     * not be null, since its size is read without a check.
     */
    public void updatePoiListDlg(ArrayList<POI> pois) {
        ArrayList<String> keyErrors = resultData.getWordSuggestion();
        ll_errorLayoutContainer.removeAllViews();

        if (keyErrors.size() > 0) {
            for (int i = 0; i < keyErrors.size(); i++) {
                View view = getInflater().inflate(R.layout.search_keyword_error_item_xml, null);
                tv_errorInfo = (TextView) view.findViewById(R.id.error_info);
                String crct = keyErrors.get(i);
                tv_errorInfo.setText(crct);
                view.setTag(crct);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag holds the suggestion text set when the row was built.
                        final String s = v.getTag().toString();

                        NodeFragmentBundle resBundle = new NodeFragmentBundle();
                        resBundle.putString("keyword", s);
                        // Returns the keyword instead of a POI, so the caller tells the two
                        // outcomes apart by bundle key.
                        setResult(NodeFragment.ResultType.OK, resBundle);
                        finishFragment();

                    }
                });
                ll_errorLayoutContainer.addView(view);
                // Every row but the first shows its separator, so lines appear only between
                // suggestions.
                if (i != 0) {
                    view.findViewById(R.id.sep).setVisibility(View.VISIBLE);
                }
            }
            ll_errorInfoLayout.setVisibility(View.VISIBLE);
        } else {
            ll_errorInfoLayout.setVisibility(View.GONE);
        }
        // A new adapter is made for each page and replaces the previous one before the paging
        // state is updated.
        setAdapter(new PoiListAdapter2(getContext(), pois));
        updatePullList(resultData.getCurPoiPage(), resultData.getTotalPoiPage());
    }

    /**
     * 选择地址完成
     */
    private void completeTask(POI poi) {
        // Returns the chosen POI with an OK result and closes the dialog.
        NodeFragmentBundle result = new NodeFragmentBundle();
        result.putObject("result_poi", poi);
        setResult(NodeFragment.ResultType.OK, result);
        finishFragment();
    }

    /**
     * Non-static inner class, so replies write directly to the fragment's leadoResultData and
     * resultData.
     */
    public class SearchResultListener implements ComplexSearch.OnComplexSearchListener
    {
        private final NodeFragment fragment;
        private final ComplexSearch.Query query;
        /**
         * When null, the reply is converted and drawn in this dialog; when set, the reply is only
         * stored in leadoResultData.
         */
        private final ResultDispatcher.ResultCallback parentCallback;
        /**
         * Optional progress dialog, dismissed as soon as a reply arrives.
         */
        private SearchDialogHelper progress;

        private SearchResultListener(ResultDispatcher.ResultCallback parentCallback, NodeFragment fragment, SearchDialogHelper progress, ComplexSearch.Query query)
        {
            this.parentCallback = parentCallback;
            this.fragment = fragment;
            this.progress = progress;
            this.query = query;
        }

        /**
         * Used for paging: no parent callback and no progress dialog.
         */
        private SearchResultListener(NodeFragment fragment, ComplexSearch.Query query){
            this(null, fragment, null, query);
        }
        /**
         * The refresh animation is ended first, so it stops even when the reply is null; a null
         * reply keeps the previous holder and list.
         */
        @Override
        public void onComplexSearched(ComplexSearchResult result, int rCode)
        {
            if(progress != null){
                progress.dismissDialog();
            }
            onRefreshComplete();
            SearchResultHolder tempBack = convertResult(result);
            if (tempBack != null)
            {
                leadoResultData = tempBack;
                if (parentCallback == null) {
                    IPoiSearchResult complexResultData = toPoiSearchResult(tempBack);
                    resultData = complexResultData;
                    functionSelectPoi();
                }
            }else{
                LogHelper.logVerbose("@@@", "翻页查询 查询结果为空。");
            }
        }
        /**
         * Copies the reply and the paging query into one holder; returns null only for a null
         * reply.
         */
        public SearchResultHolder convertResult(ComplexSearchResult searchResult){
            if(searchResult == null){
                return null;
            }
            SearchResultHolder result = new SearchResultHolder();
             result.setStatus(searchResult.getStatus());
             result.setTotal(searchResult.getTotal());
             result.setMessage(searchResult.getMessage());
             result.setBusStations(searchResult.getBusStationItems());
             result.setBusLines(searchResult.getBusLineItems());
             result.setDistricts(searchResult.getDistrictItems());
             result.setPoiItems(searchResult.getPoiItems());
             if(query != null){
                 result.setQuery(query);
                 // Optional query fields are copied only when set; a radius of 0 counts as unset.
                 if(query.getQuery() != null){
                     result.setKeyword(query.getQuery());
                 }
                 if(query.getType() != null){
                     result.setType(query.getType());
                 }
                 result.setDatasource(query.getDatasource());
                 if(query.getRegion() != null){
                     result.setRegion(query.getRegion());
                 }
                 if(query.getLocation() != null){
                     result.setLocation(query.getLocation());
                 }
                 if(query.getRadius() != 0){
                     result.setRadius(query.getRadius());
                 }
                 result.setPageSize(query.getPageSize());
                 result.setPageNum(query.getPageNum());
                 // Pages are rounded up: a total of 23 with page size 10 gives 2 + 1 = 3, while a
                 // total of 20 gives exactly 2.
                 result.setTotalPages(result.getTotal() / query.getPageSize() + (result.getTotal() % result.getPageSize() == 0 ? 0 : 1));
             }

            return result;
        }
        // 将一个正统的搜索结果封装成另一种数据结构。
        public IPoiSearchResult toPoiSearchResult(SearchResultHolder result){
            PoiSearchResultData poiSearchData = new PoiSearchResultData();
            poiSearchData.setCurPoiPage(result.getPageNum());
            LogHelper.logDebug("@@@", "keyWord = " + result.getKeyword());
            poiSearchData.setSearchKeyword(result.getKeyword());
            poiSearchData.setTotalPoiPage(result.getTotalPages());
            poiSearchData.setTotalPoiSize(result.getTotal());
            ArrayList<POI> pois = new ArrayList<POI>();
            List<PoiItem> poiItems = result.getPoiItems();
            List<BusStationItem> busStationItems = result.getBusStations();
            if((poiItems != null && poiItems.size() > 0) || (busStationItems != null && busStationItems.size() > 0))
            {
            	
            	for(int i = 0; busStationItems != null && i < busStationItems.size(); i++){
            		BusStationItem busStation = busStationItems.get(i);
            		LatLonPoint stationPoint = busStation.getLatLonPoint();
            		// GeoPoint is built longitude first, then latitude; a station without
            		// coordinates gets a null point.
            		POI poi = PoiFactory.createPoi(busStation.getBusStationName(), stationPoint == null ? null : new GeoPoint(stationPoint.getLongitude(), stationPoint.getLatitude()));
            		try {
						// Distance is measured from the latest location. Any exception is logged
						// and the distance is left unset, and the station is still added.
						GeoPoint curPoint = LocationProvider.getLatestLocation(5);
						LatLonPoint latLonPoint = busStation.getLatLonPoint();
						if(latLonPoint != null){
							double d = SearchDialogHelper.distanceMeters(curPoint.getLatitude(), curPoint.getLongitude(), latLonPoint.getLatitude(), latLonPoint.getLongitude());
							LogHelper.logVerbose("@@@", "realDistance = " + d);
                                   // The distance is cut down to whole meters.
                                   poi.setDistance((int)d);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogHelper.logError("@@@", e.getMessage());
					}
            		
            		poi.setId(busStation.getBusStationId());
            		// Stations carry no address or phone, so both are set to empty strings.
            		poi.setAddr("");
            		poi.setPhone("");
            		poi.setAdCode(busStation.getAdCode());
            		poi.setCityCode(busStation.getCitycode());
            		poi.setType(busStation.getDatasource());
            		poi.getPoiExtra();
            		
            		// Each line through the station becomes a Bus with id, name and end stations,
            		// stored in the POI extras together with the station type.
            		List<BusLineItem> busLineInfo = busStation.getBusLineItems();
            		ArrayList<Bus> mLinesInfo = new ArrayList<Bus>();
        			for (int j = 0; j < busLineInfo.size(); j++) {
        				Bus leadorbus = new Bus();
        				leadorbus.id = busLineInfo.get(j).getBusLineId();
        				leadorbus.name = busLineInfo.get(j).getBusLineName();
        				leadorbus.startName = busLineInfo.get(j).getOriginatingStation();
        				leadorbus.endName = busLineInfo.get(j).getTerminalStation();
        				mLinesInfo.add(leadorbus);
                      }
        			poi.getPoiExtra().put("qualelin_line_info", mLinesInfo);
        			poi.getPoiExtra().put("qualelin_line_type", busStation.getBusStationType());
        			pois.add(poi);
            	}
            	
                for(int i = 0; poiItems != null && i < poiItems.size(); i++){
                     LatLonPoint itemPoint = poiItems.get(i).getLatLonPoint();
                     POI poi = PoiFactory.createPoi(poiItems.get(i).getTitle(), itemPoint == null ? null : new GeoPoint(itemPoint.getLongitude(), itemPoint.getLatitude()));
                      // A positive distance from the server is converted and used; otherwise it is
                      // computed from the latest location, as for bus stations.
                      if(poiItems.get(i).getDistance() > 0.0){
                          poi.setDistance(DistanceConverter.convert(poiItems.get(i).getDistance()));
                      }else{
                          try {
                              GeoPoint curPoint = LocationProvider.getLatestLocation(5);
                              LatLonPoint latLonPoint = poiItems.get(i).getLatLonPoint();
                              if(latLonPoint != null){
                                  double d = SearchDialogHelper.distanceMeters(curPoint.getLatitude(), curPoint.getLongitude(), latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                  LogHelper.logVerbose("@@@", "realDistance = " + d);
                                          poi.setDistance((int)d);
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                              LogHelper.logError("@@@", e.getMessage());
                          }
                      }

                      poi.setId(poiItems.get(i).getPoiId());
                      poi.setAddr(poiItems.get(i).getSnippet());
                      poi.setPhone(poiItems.get(i).getTel());
                      poi.setType(poiItems.get(i).getDatasource());
                      pois.add(poi);
                }
                // Both groups are stored together in station-first order.
                poiSearchData.setPoiResults(pois, true);
            }
           // Always returns an object, empty or not, so functionSelectPoi can redraw the page
           // counters.
           return poiSearchData;
        }
    }
}
