/*
 * Lets the user choose a place and hands it back to the calling fragment as a POI under
 * "result_poi", then closes. The place can come from a typed keyword, a dropdown suggestion, the
 * current location or a point picked on the map. onNodeCreateView wires the views and calls
 * processIntent, which reads the search mode, hint, keyword and map-selection bean before the
 * search view is initialised and the keyword is prefilled. Keyword searches go through
 * startSearch, which saves history and hands off to PoiSearchHelper. Answers from child fragments
 * arrive in onFragmentResult. Every successful path ends in setResult with OK followed by
 * finishFragment.
 */
package com.ixravik.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.map.model.SelectPoiFromMapBean;
import com.ixravik.search.widget.AutoCompleteEdit;
import com.ixravik.search.widget.PosSearchView;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;

import java.util.Date;

import org.json.JSONObject;

import unnamed.PoiFactory;
import unnamed.ErrorLogger;
import unnamed.LoadingDialog;
import unnamed.SearchHistoryManager;
import unnamed.PoiSearchHelper;
import unnamed.PoiRecord;
import unnamed.LocationProvider;

/**
 * 搜索地址
 */

public class SearchCallbackFragment extends MapNodeFragment
{

    /**
     * 来源
     */
    public enum SearchFor
    {
        /**
         * processIntent maps the "search_for" argument to these values: 1 gives DEFAULT_POI, 2
         * CUSTOM_ADDRESS and 3 QUICK_NAVI. Within this class only CUSTOM_ADDRESS changes
         * behaviour, by making the my-location path reverse-geocode before it returns.
         */
        DEFAULT_POI,
        CUSTOM_ADDRESS,
        QUICK_NAVI;
    }

    private final int PAGE = 0;
    /**
     * Stays DEFAULT_POI when there are no arguments or "search_for" holds a value other than 1, 2
     * or 3.
     */
    private SearchFor mSearchFor = SearchFor.DEFAULT_POI;
    // 搜索类型
    private int tipType = -1;

    /**
     * processIntent overwrites this only when the "route_type" argument is a RouteType instance.
     */
    private String routeType = RouteType.DEFAULT.getName();// 默认为普通地图路线
    /**
     * Passed to startFragmentForResult when opening the map-pick screen, so onFragmentResult can
     * recognise that screen's answer.
     */
    public static final int SELECT_POI_FROM_MAP_REQUESTCODE = 1;// 通过地点搜索来请求地图选点
    /**
     * onFragmentResult treats results carrying this code as coming from a result list: a chosen
     * POI, a new keyword, or a request to repeat the last search.
     */
    public static final int SHOW_SEARCH_RESULT_REQ_CODE = 2;// 获取选择的结果，从POI搜索页面获取

    private View view_divider;
    private ImageButton ibt_searchBack;
    public AutoCompleteEdit autoEdit_keyWord;
    private View bt_voice;
    private Button bt_search;
    /**
     * Created lazily by showProgressDialog and reused afterwards; the reverse-geocode callback
     * dismisses it.
     */
    private LoadingDialog progressDlg;
    private boolean isBtnPerform = false;
    private SelectPoiFromMapBean selectPoiFromMapBean = null;
    private SelectPoiFromMapFragment.SelectFor selectFor;
    private ImageButton ibt_clean_history;
    /**
     * Replaced in processIntent by the "hint" argument, which may be null if the argument lacks
     * it.
     */
    private String strHint = "";
    /**
     * Derived from the hint in processIntent and used as the dialog title of the keyword search.
     */
    private String mTitle;
    /**
     * Keyword prefilled from the arguments. startSearch clears it and sets it again only once the
     * text is accepted, so the "search_net" result path repeats the last accepted search.
     */
    private String mKeyword;
    private PosSearchView posSearchView;
    private LinearLayout ll_search_his_container;

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载搜索界面
        View view = inflater.inflate(R.layout.search_fragment_searchcallback, null);
        posSearchView = (PosSearchView) view.findViewById(R.id.search_search_layout);
        posSearchView.setFragment(SearchCallbackFragment.this);
        posSearchView.setShowVoiceBtn(false);

        bt_search = (Button) view.findViewById(R.id.btn_search);
        bt_search.setOnClickListener(startSearchListener);
        bt_voice = view.findViewById(R.id.btn_voicesearch);
        ibt_clean_history = (ImageButton) view.findViewById(R.id.clean_history);
        ibt_clean_history.setOnClickListener(cleanHistoryListener);
        view_divider = view.findViewById(R.id.divider_view);
        ibt_searchBack = (ImageButton) view.findViewById(R.id.btn_search_back);
        ibt_searchBack.setOnClickListener(backPressedListener);
        View btmyLocation = view.findViewById(R.id.mylocation);
        btmyLocation.setOnClickListener(clickMyPositionListener);

        View btnPickPosFromMap = view.findViewById(R.id.mappoint);
        btnPickPosFromMap.setOnClickListener(selectPoiFromMapListener);

        ll_search_his_container = (LinearLayout) view.findViewById(R.id.search_his_container);
        // The edit field is looked up inside posSearchView, so the search view must be found
        // first.
        autoEdit_keyWord = (AutoCompleteEdit) posSearchView.findViewById(R.id.search_text);
        // Must run before init and requestInputFocus, because it sets the mode, strHint and
        // mKeyword that they read.
        processIntent(view);

        // GeoPoint takes longitude first, while LatLng exposes latitude and longitude separately,
        // hence the swapped order.
        GeoPoint geoPoint = null;
        if (getMapHolder() != null) {
            LatLng latLng = getMapHolder().getMapCenter();
            geoPoint = new GeoPoint(latLng.longitude, latLng.latitude);
        }
        posSearchView.init(this, geoPoint, "" + geoPoint.getAdCode(), 0, "poi|bus", 0);
        posSearchView.setHistoryTipVisible(false);
        posSearchView.bindViews(null, ll_search_his_container, null);
        posSearchView.setSearchButton(bt_search);
        posSearchView.setContainer(ll_search_his_container);
        // Swaps the voice button for the search button when the input becomes searchable. Picked
        // dropdown items go to onDropdownItemClicked.
        posSearchView.setPosSearchViewEventListener(new PosSearchView.SearchViewListener()
        {
            @Override
            public void onSearchEnabled() {
                bt_voice.setVisibility(View.GONE);
                bt_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchDisabled() {
                bt_search.setVisibility(View.GONE);
            }

            @Override
            public void onInputCleared() {
            }

            @Override
            public void onTyping() {

            }

            @Override
            public void onItemPicked(PoiRecord result) {
                onDropdownItemClicked(result);
            }
        });

        // The field is cleared here so that any prefilled text comes only from requestInputFocus.
        autoEdit_keyWord.setText("");
        autoEdit_keyWord.setHint(strHint);

        requestInputFocus();

        return view;
    }

    /**
     * 抢资源
     */

    private void requestInputFocus() {
        // Nothing is prefilled when no keyword argument was given. The flag on posSearchView is
        // set before setText so it is already in place when the text change reaches the search
        // view.
        if(!TextUtils.isEmpty(mKeyword)){
            posSearchView.skipSuggest=true;
            autoEdit_keyWord.setText(mKeyword);
            // The two fixed place labels are selected whole, so typing replaces them. Any other
            // keyword gets the cursor at its end, so typing appends; for a six-character keyword
            // the cursor goes to position 6.
            if (mKeyword.equals("我的位置") || mKeyword.equals("地图指定位置")) {
                autoEdit_keyWord.selectAll();
            } else {
                final CharSequence etext = autoEdit_keyWord.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) etext, etext.length());
                }
            }
        }
        
        if (posSearchView != null) {
            posSearchView.clearFocus();
        }
        
        autoEdit_keyWord.showKeyboard();
    }

    /**
     * 分离此Fragment
     */
    @Override
    public void onDetach() {
        if (posSearchView != null) {
            posSearchView.clearFocus();
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
        autoEdit_keyWord.hideKeyboard();
    }

    private final OnClickListener backPressedListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0) {
            autoEdit_keyWord.hideKeyboard();
            finishFragment();
        }
    };

    private final OnClickListener cleanHistoryListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Clears the stored history and then redraws the list, so the emptied history shows at
            // once.
            SearchHistoryManager.getInstance(LocationProvider.getAppContext()).clearAll();
            posSearchView.showHistory();
        }
    };

    /**
     * 点击我的位置
     */
    private final OnClickListener clickMyPositionListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onMyLocationClick();
        }
    };

    private final OnClickListener selectPoiFromMapListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            autoEdit_keyWord.hideKeyboard();
            // Passes the selection mode and the map bean from the arguments through unchanged. The
            // answer comes back to onFragmentResult with SELECT_POI_FROM_MAP_REQUESTCODE.
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putObject("FetchFor", selectFor);
            bundle.putSerializable("SelectPoiFromMapBean", selectPoiFromMapBean);
            startFragmentForResult(SelectPoiFromMapFragment.class, bundle, SELECT_POI_FROM_MAP_REQUESTCODE);
        }

    };

    /**
     * 本地定位地址
     */
    private void onMyLocationClick() {
        // A null fix from getLocation(5) only shows a toast and returns nothing. Otherwise the POI
        // is built from getCurrentLocation.
        GeoPoint myPosition = LocationProvider.getLocation(5);
        if (myPosition != null) {
            POI poi = PoiFactory.createPoi("我的位置", LocationProvider.getCurrentLocation());
            // In CUSTOM_ADDRESS mode the POI name is replaced by a reverse-geocoded address before
            // returning. Because that query is asynchronous, the dialog opens before its answer
            // can arrive.
            if (mSearchFor == SearchFor.CUSTOM_ADDRESS) {
                getMyLocateAddr(poi);
                showProgressDialog();
            } else {
                completeTask(poi);
            }
        } else {
            ToastHelper.showLongToast("未定位成功...");
        }
    }


    /**
     * 完成任务
     * @param poi 传递对象
     */
    private void completeTask(final POI poi) {
        // Shared exit for every chosen POI: store it under "result_poi" with OK, then close the
        // fragment.
        autoEdit_keyWord.hideKeyboard();
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putObject("result_poi", poi);
        setResult(NodeFragment.ResultType.OK, bundle);
        finishFragment();
    }

    /**
     * 启动搜索
     */
    public void startSearch() {
        // Cleared first so that rejected input leaves it null, which makes the "search_net" result
        // path do nothing.
        mKeyword = null;
        final String key = autoEdit_keyWord.getText().toString();
        String hintkey = autoEdit_keyWord.getHint().toString();
        // Empty or whitespace-only text shows a toast and stops here.
        if (!checkNull(key)) {
            return;
        }
        // Typing exactly the my-location label takes the location path instead of a keyword
        // search, so no history is saved for it.
        if ("我的位置".equals(key)) {
            onMyLocationClick();
            return;
        }
        posSearchView.setVoiceSearch(false);

        mKeyword = key;
        JSONObject jsArg = new JSONObject();
        try {
            jsArg.put("Keyword", key.length() > 0 ? key : hintkey + "-热词");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Each accepted keyword is saved as a history record with rank 0, status 0 and the current
        // time.
        PoiRecord aRecord = new PoiRecord();
        aRecord.setName(key);
        aRecord.setRank(0);
        aRecord.setStatus(0);
        aRecord.setCreatedAt(new Date());
        SearchHistoryManager.getInstance(LocationProvider.getAppContext()).saveRecord(aRecord);

        posSearchView.hideProgress();

        posSearchView.setVoiceSearch(false);
        posSearchView.setClearButtonVisible(true);
        isBtnPerform = false;
        // The helper runs the keyword search; whichever POI the user selects in it is returned
        // through completeTask.
        PoiSearchHelper poiSearchhelper = new PoiSearchHelper(this,
            new PoiSearchHelper.PoiSelectListener()
            {
                @Override
                public void onPoiSelected(POI poi) {
                    completeTask(poi);
                }

            });
        poiSearchhelper.setKeyword(mKeyword);
        poiSearchhelper.setDialogTitle(mTitle);
        poiSearchhelper.search(key, key, null, true, false);
    }

    /**
     * 获取我的位置
     * @param poi 传递对象
     */
    private void getMyLocateAddr(final POI poi) {
        // Re-reads the fix and returns early, without any callback, if it is now unavailable.
        GeoPoint myPosition = LocationProvider.getLocation(5);
        if (myPosition == null) {
            return;
        }

        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        // LatLonPoint takes latitude first, unlike GeoPoint.
        LatLonPoint latLonPoint = new LatLonPoint(myPosition.getLatitude(), myPosition.getLongitude());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint);
        query.setShowPoi(true);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
        {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The dialog is dismissed on every answer, before the result is examined.
                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
                // Only result code 0 with a non-empty formatted first address finishes the task.
                // Any other outcome leaves the fragment open with no message.
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddressList() != null
                        && result.getRegeocodeAddressList().size() > 0) {

                        RegeocodeAddress address = result.getRegeocodeAddressList().get(0);
                        if (!TextUtils.isEmpty(address.getFormatAddress())) {
                            String addressName = address.getFormatAddress();
                            poi.setName(addressName);
                            completeTask(poi);
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

            }

        });
        // 要求异步返回
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 搜索结果
     * @param result PoiRecord
     */
    public void onDropdownItemClicked(PoiRecord result) {
        if (result == null) {
            return;
        }

        // Complete records become a POI directly: description becomes the id, city the ad code,
        // and street plus phone, trimmed, the address. For example, street "Main St " and an empty
        // phone give "Main St". The record is re-saved with status 0 and the current time to
        // refresh it in history.
        if (SearchHistoryManager.isComplete(result)) {
            POI poi = PoiFactory.createPoi(result.getName(), new GeoPoint().setLonLat(result.getLatitude(),
                result.getLongitude()));
            poi.setId(result.getDescription());

            poi.setAdCode(result.getCity());
            poi.setAddr((result.getStreet() + result.getPhone()).trim());

            result.setStatus(0);
            result.setCreatedAt(new Date());
            SearchHistoryManager.getInstance(LocationProvider.getAppContext()).saveRecord(result);

            completeTask(poi);
        } else {
            // Incomplete records run a keyword search on the current field text; the record's
            // score is kept in tipType.
            isBtnPerform = true;
            tipType = result.getScore();
            startSearch();
        }
    }

    /**
     * Returns true only for usable text. For "  " the first check passes, but trimming gives an
     * empty string, so a toast is shown and false is returned.
     */
    private boolean checkNull(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.showLongToast(getString(R.string.act_search_error_empty));
            return false;
        } else if (keyword != null && TextUtils.isEmpty(keyword.trim())) {
            ToastHelper.showLongToast(getString(R.string.act_search_error_empty));
            return false;
        }
        return true;
    }

    /**
     * 展示加载中对话框
     */
    public void showProgressDialog() {
        // Reused across calls; the message is reset each time in case it changed.
        if (progressDlg == null) {
            progressDlg = new LoadingDialog(getActivity(), "请稍候...", "");
        }
        progressDlg.setMessage("请稍候...");
        progressDlg.setCancelable(true);
        progressDlg.show();
    }

    private final OnClickListener startSearchListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            startSearch();
        }

    };


    /**
     * 处理启动
     */
    private void processIntent(View view) {
        // Without arguments every field keeps its default and the my-location button keeps its
        // layout visibility.
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        if (bundle != null) {
        if (bundle.containsKey("route_type")) {
            Object routeTypeO = bundle.getObject("route_type");
            if (routeTypeO != null && routeTypeO instanceof RouteType) {
                routeType = ((RouteType) routeTypeO).getName();
            }
        }

            // A missing "search_for" defaults to 1, meaning DEFAULT_POI.
            int tempInt = bundle.getInt("search_for", 1);

            if (tempInt == 1) {
                mSearchFor = SearchFor.DEFAULT_POI;
            } else if (tempInt == 2) {
                mSearchFor = SearchFor.CUSTOM_ADDRESS;
            } else if (tempInt == 3) {
                mSearchFor = SearchFor.QUICK_NAVI;
            }
            // Null when "selectedfor" is absent; it is passed as-is to the map-pick screen.
            this.selectFor = (SelectPoiFromMapFragment.SelectFor) bundle.getObject("selectedfor");

            if (bundle.getBoolean("isHideMyPosition", false)) {
                View mylocation = view.findViewById(R.id.mylocation);
                mylocation.setVisibility(View.GONE);
            } else {
                View mylocation = view.findViewById(R.id.mylocation);
                mylocation.setVisibility(View.VISIBLE);
            }

            strHint = bundle.getString("hint");
            // The dialog title is the hint with every occurrence of the input word replaced by the
            // confirm word; other hints are used unchanged.
            if (strHint != null && strHint.contains("输入")) {
                mTitle = strHint.replace("输入", "确认");
            } else {
                mTitle = strHint;
            }

            if (bundle.containsKey("SelectPoiFromMapBean")) {
                selectPoiFromMapBean = (SelectPoiFromMapBean) bundle.getSerializable("SelectPoiFromMapBean");
            }
            mKeyword = bundle.getString("keyword");
        }
    }

    /**
     * @param requestCode 1为地图获取
     * @param resultType OK
     * @param bundle NodeFragmentBundle
     */
    @Override
    public void onFragmentResult(final Class<? extends NodeFragment> targetFragmentClass, final int requestCode,
                                 final NodeFragment.ResultType resultType, final NodeFragmentBundle bundle) {
        // Only OK results with a bundle are handled here; every result, handled or not, still
        // reaches super at the end.
        if (NodeFragment.ResultType.OK.equals(resultType) && bundle != null) {
            // "searchResult" is checked first, whatever the request code, and is returned the same
            // way as the other POI results.
            if (bundle.containsKey("searchResult")) {
                // 地址搜索获取的结果
                POI poi = (POI) bundle.getObject("searchResult");
                NodeFragmentBundle result = new NodeFragmentBundle();
                result.putObject("result_poi", poi);
                setResult(NodeFragment.ResultType.OK, result);
                finishFragment();
            } else if (requestCode == SELECT_POI_FROM_MAP_REQUESTCODE
                    && bundle.containsKey(SelectPoiFromMapFragment.SELECT_POI_FROM_MAP_EXTRADATA_RESULT_KEY)) {
                // 从地图选点的返回的结果
                POI poi = (POI) bundle.getObject(SelectPoiFromMapFragment.SELECT_POI_FROM_MAP_EXTRADATA_RESULT_KEY);
                NodeFragmentBundle result = new NodeFragmentBundle();
                result.putObject("result_poi", poi);
                setResult(NodeFragment.ResultType.OK, result);
                finishFragment();
            } else if (requestCode == SHOW_SEARCH_RESULT_REQ_CODE) {
                if (bundle.containsKey("result_poi")) {
                    // 地址搜索获取的结果
                    POI poi = (POI) bundle.getObject("result_poi");
                    NodeFragmentBundle result = new NodeFragmentBundle();
                    result.putObject("result_poi", poi);
                    setResult(NodeFragment.ResultType.OK, result);
                    finishFragment();
                } else if (bundle != null && bundle.containsKey("keyword")) {
                    // The new keyword is written into the field first, because startSearch reads
                    // its text from there.
                    String strKeyword = bundle.getString("keyword");
                    autoEdit_keyWord.setText(strKeyword);
                    isBtnPerform = false;
                    startSearch();
                } else if (bundle != null && bundle.containsKey("search_net") && bundle.getBoolean("search_net")) {
                    // Repeats the search only if an earlier startSearch accepted a keyword.
                    if (!TextUtils.isEmpty(mKeyword)) {
                        autoEdit_keyWord.setText(mKeyword);
                        isBtnPerform = false;
                        startSearch();
                    }
                }
            }
        }
        super.onFragmentResult(targetFragmentClass, requestCode, resultType, bundle);
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // Guarded because the field is set only once onNodeCreateView has run.
        if (autoEdit_keyWord != null) {
            autoEdit_keyWord.hideKeyboard();
        }

    }

}
