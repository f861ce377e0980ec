/*
 * Runs the map's keyword search screen. onNodeCreateView inflates the layout and wires
 * PosSearchView, the search and back buttons and an icon grid. onViewCreated and each new launch
 * bundle then call initData, which reads the bundle's "hint" and "keyWord", looks up the map
 * center for PosSearchView and rebuilds the grid. A typed keyword goes through onClick, check and
 * startSearch, which save it to history and hand it to SearchDispatcher; a picked suggestion
 * arrives in onSubmitClicked, and a grid icon opens the more-categories fragment or starts a
 * nearby search. The view fields set in onNodeCreateView must exist before initData or any search
 * method runs.
 */
package com.ixravik.search.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.search.model.AroundSearchInfo;
import com.ixravik.search.nearby.fragment.AroundSearchFromMoreFragment;
import com.ixravik.search.widget.AutoCompleteEdit;
import com.ixravik.search.widget.PosSearchView;
import com.qualelin.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

import unnamed.AdCodeManager;
import unnamed.AroundIconAdapter;
import unnamed.ErrorLogger;
import unnamed.LocationProvider;
import unnamed.PoiRecord;
import unnamed.SearchDispatcher;
import unnamed.SearchHistoryManager;

public class SearchFragment extends MapNodeFragment implements
        View.OnClickListener, LaunchMode.launchModeSingleTask {

    /**
     * Page id handed to PosSearchView both through setFromPage and through init, so both calls
     * carry the same value.
     */
    private final int PAGE = 11102;

    private PosSearchView posSearchView;

    private AutoCompleteEdit autoEdit_keyWord; // 关键字输入框

    private Button bt_search; // 搜索按钮
    private View bt_voice; // 语音搜索按钮

    private ImageButton bt_SearchBack;
    private GridView gv_icon;

    private LinearLayout ll_search_his_container;
    private LinearLayout ll_gridLayout;

    private Rect searchRect;
    private ScrollView scrollview_main;
    private String dialog_title;
    private int iconCount;
    /**
     * Replaced on every setGridData call and read by IconClickListener by grid position, so index
     * i here matches cell i of the adapter.
     */
    private ArrayList<AroundSearchInfo.IconArea> iconAreas = new ArrayList<AroundSearchInfo.IconArea>();
    /**
     * Sentinel used as name, display name and search name of the last grid cell; jumpFragment
     * compares the cell's name against it to open the more-categories page instead of searching.
     */
    private final String ICON_MORE = "更多";

    private View rootView;

    public SearchFragment() {
    }

    /**
     * Handles a suggestion picked in PosSearchView: the box is filled with the record's name even
     * when the record is disabled, but only an enabled record starts a search.
     */
    public synchronized void onSubmitClicked(PoiRecord record) {
        if (record == null) {
            return;
        }

        // Raised before setText because setText runs the edit's text-change handling at once, so
        // the flag is already set when PosSearchView sees the new text.
        posSearchView.skipSuggest = true;
        autoEdit_keyWord.setText(record.getName());
        CharSequence text = autoEdit_keyWord.getText();
        // Moves the cursor to the end of the inserted name; the Spannable check skips text types
        // that cannot carry a selection.
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
        if (!record.isEnabled()) {
            return;
        }
        // A record not yet known to history by name and id goes through startSearch, which builds
        // and saves a fresh history record; a known one is dispatched directly and then re-saved
        // with a new timestamp.
        if (!SearchHistoryManager.hasNameAndId(record)) {
            String newKeyWord = record.getName();
            if (!check(newKeyWord)) {
                return;
            }
            // Positional mapping: the title becomes startSearch's name, the city becomes
            // filterCategory, and filterKey is null.
            startSearch(newKeyWord, posSearchView.isVoiceSearch(),
                    record.getTitle(), record.getCity(), null, record);
        } else {
            new SearchDispatcher(this, record.getName(),
                    0).startSearch(record.getDescription(),
                    searchRect, 1,
                    record.getName(), record.getCity(),
                    record.getTitle(), record);

            // Refreshing the creation time before saving keeps the history entry current for the
            // record that was just reused.
            record.setCreatedAt(new Date());
            SearchHistoryManager.getInstance(LocationProvider.getAppContext()).saveRecord(record);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bt_search) {
            // Keyword choice: typed text wins when present; with an empty box the hint is
            // searched, unless the hint is the default around-search prompt, in which case the
            // empty text is kept and check rejects it with a toast.
            String curInputContent = autoEdit_keyWord.getText().toString();
            String hint = autoEdit_keyWord.getHint().toString();
            String newKeyWord;
            if (curInputContent.length() > 0 || hint.equals(getResources().getString(R.string.act_search_arround_bar))) {
                newKeyWord = curInputContent;
            } else {
                newKeyWord = hint;
            }

            if (!check(newKeyWord)) {
                return;
            }
            posSearchView.hideProgress(); // 隐藏进度条
            // The keyword doubles as the display name, and the search is always reported as
            // non-voice.
            startSearch(newKeyWord, false, newKeyWord);
            posSearchView.setVoiceSearch(false);
            posSearchView.setClearButtonVisible(true);
        } else if (v == bt_SearchBack) { //返回按钮

            LocationProvider.goBack();
        }
    }

    /**
     * Convenience form with no category filter, filter key or source record.
     */
    public void startSearch(String _keyWord, boolean isVoiceSearch,
                              String name) {
        startSearch(_keyWord, isVoiceSearch, name, null, null, null);
    }

    public void startSearch(String _keyWord, boolean isVoiceSearch,
                              String name, String filterCategory, String filterKey,
                              PoiRecord searchKeyResultRecord) {
        // Any non-empty keyword, even all spaces, shows the clear button and enables the search
        // button; an empty one leaves them unchanged.
        if (!_keyWord.equals("")) {
            posSearchView.setClearButtonVisible(true);
            bt_search.setEnabled(true);
        }
        // Builds a new history record whose name and title are both the keyword, with rank, score
        // and status zeroed, and saves it before the search starts.
        PoiRecord record = new PoiRecord();
        record.setName(_keyWord);
        record.setTitle(_keyWord);
        record.setRank(0);
        record.setScore(0);
        record.setStatus(0);
        record.setCreatedAt(new Date());

         // 保存历史搜索
        SearchHistoryManager.getInstance(LocationProvider.getAppContext()).saveRecord(
                record);
        posSearchView.setVoiceSearch(false);

        new SearchDispatcher(this, _keyWord, 0)
                .searchInRect(searchRect, isVoiceSearch,
                        1,
                        name,
                        TextUtils.equals(filterCategory, "000000") ? filterCategory : null,
                        TextUtils.isEmpty(filterKey) ? null : filterKey,
                        searchKeyResultRecord);
    }

    /**
     * Returns false and shows an error toast only for a non-null keyword that is blank after
     * trimming, for example "  "; null passes and returns true.
     */
    private boolean check(String _keyWord) {
        if (_keyWord != null && _keyWord.trim().length() == 0) {
            ToastHelper.showToast(getContext().getResources().getString(
                    R.string.act_search_error_searchcontempty));
            return false;
        }
        return true;
    }

    @Override
    public void onNodeStart() {
        super.onNodeStart();
        // The history list is shown each time the node starts, not only on first creation.
        posSearchView.showHistory();
    }

    @Override
    public void onNodeStop() {
        super.onNodeStop();
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // On resume the keyword box takes focus and its cursor is placed after the last character.
        autoEdit_keyWord.requestFocus();
        CharSequence text = autoEdit_keyWord.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    @Override
    public void onNodePause() {
        super.onNodePause();
        // The keyboard is hidden whenever the node pauses, so it does not stay open over the next
        // page.
        posSearchView.hideKeyboard();
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载整个UI
        rootView = inflater.inflate(R.layout.search_layout, null);
        posSearchView = (PosSearchView) rootView.findViewById(R.id.search_search_layout);
        posSearchView.setIsSearchFragment(true);

        ll_gridLayout = (LinearLayout) rootView.findViewById(R.id.temp);
        scrollview_main = (ScrollView) rootView.findViewById(R.id.main_scroll_view);
        scrollview_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag moves hide the soft keyboard, and only while some view in the activity
                // has focus; a failure in the input manager is logged and ignored.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService
                                (Activity.INPUT_METHOD_SERVICE);
                        try {
                            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

        bt_search = (Button) rootView.findViewById(R.id.btn_search);
        bt_voice = rootView.findViewById(R.id.btn_voicesearch);

        // The voice button starts hidden and the search button starts disabled until startSearch
        // or PosSearchView enables it.
        bt_voice.setVisibility(View.GONE);
        bt_search.setEnabled(false);
        bt_SearchBack = (ImageButton) rootView.findViewById(R.id.btn_search_back);
        ll_search_his_container = (LinearLayout) rootView.findViewById(R.id.search_his_container);

        bt_SearchBack.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        bt_voice.setOnClickListener(this);

        // The keyword box lives inside PosSearchView, so it is looked up there rather than in
        // rootView.
        autoEdit_keyWord = (AutoCompleteEdit) posSearchView.findViewById(R.id.search_text);

        posSearchView.setInputSuggestType("poi|bus|busline");
        posSearchView.setSearchButton(bt_search);
        posSearchView.setFromPage(PAGE);
        posSearchView.setFragment(this);
        posSearchView.setPosSearchViewEventListener(new PosSearchView.SearchViewListener() {
            @Override
            public void onItemPicked(PoiRecord poiRecord) {
                onSubmitClicked(poiRecord);
            }

            @Override
            public void onTyping() {
            }

            @Override
            public void onInputCleared() {
            }

            // When search becomes possible, the voice button is animated out and the search button
            // animated in, each only if it is in the opposite state.
            @Override
            public void onSearchEnabled() {
                if (bt_voice.getVisibility() == View.VISIBLE) {
                    bt_voice.startAnimation(posSearchView.hideRightAnim);
                    bt_voice.setVisibility(View.GONE);
                }
                if (bt_search.getVisibility() == View.GONE) {
                    bt_search.startAnimation(posSearchView.showLeftAnim);
                    bt_search.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSearchDisabled() {
                if (bt_voice.getVisibility() == View.GONE) {
                    bt_voice.startAnimation(posSearchView.showRightAnim);
                    bt_voice.setVisibility(View.GONE);
                }
                // When search is no longer possible, a showing search button is animated out and
                // hidden.
                if (bt_search.getVisibility() == View.VISIBLE) {
                    bt_search.startAnimation(posSearchView.hideLeftAnim);
                    bt_search.setVisibility(View.GONE);
                }
            }
        });
        autoEdit_keyWord.setText("");
        // Eight icon cells split into four columns, giving two rows of four.
        iconCount = 8;
        gv_icon = (GridView) rootView.findViewById(R.id.around_icon_grid);
        gv_icon.setNumColumns(iconCount / 2); // 定义每行放4个格子
        gv_icon.setOnItemClickListener(new IconClickListener());
        return rootView;
    }

    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle nodeFragmentBundle) {
        super.onNewNodeFragmentBundle(nodeFragmentBundle);
        // A relaunch of this single-task node with new arguments reruns initData, so the screen is
        // rebuilt from the latest bundle.
        initData();
    }

    /**
     * Rebuilds the screen from the launch bundle: citycode and PosSearchView setup, then the
     * keyword and hint, then grid visibility, and finally the grid contents, which are rebuilt
     * even without a bundle.
     */
    private void initData() {

        NodeFragmentBundle nodeFragmentBundle = getNodeFragmentArguments();
        if (nodeFragmentBundle != null) {
            GeoPoint currentCenter = null;
            if (getMapHolder() != null) {
                LatLng latLng = getMapHolder().getMapCenter();
                // GeoPoint takes longitude first, so currentCenter.x is longitude and
                // currentCenter.y latitude, the order used by getAdcode below.
                currentCenter = new GeoPoint(latLng.longitude, latLng.latitude);
            }
            String citycode = "";
            try {
                // If the lookup throws, for example when no map center could be read, the error is
                // logged and citycode keeps its initial value, which is still passed to init.
                citycode = "" + AdCodeManager.getInstance().getAdCode().getAdcode(currentCenter.x, currentCenter.y);
                posSearchView.setCitycode(citycode);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            posSearchView.setContainer(ll_search_his_container);
            posSearchView.init(this, currentCenter, citycode, 0,
                    "poi|bus|busline", PAGE);
            autoEdit_keyWord.setText("");
            posSearchView.setShowVoiceBtn(false);
            dialog_title = nodeFragmentBundle.getString("hint");
            String input = nodeFragmentBundle.getString("keyWord");

            // A non-empty "keyWord" is placed in the box with suggestions skipped; otherwise the
            // box stays empty.
            if (!TextUtils.isEmpty(input)) {

                posSearchView.skipSuggest = true;
                autoEdit_keyWord.setText(input);
                if (input.equals("我的位置")
                        || input.equals("地图指定位置")) { // 这两种情况，输入框应该是全选状态

                    autoEdit_keyWord.selectAll();
                } else {
                    CharSequence text = autoEdit_keyWord.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection((Spannable) text, text.length());
                    }
                }
            }
            posSearchView.bindViews(gv_icon, ll_search_his_container, rootView.findViewById(R.id.history_tip_img));

            String strHint = "" + getResources().getString(R.string.act_search_arround_bar);

            autoEdit_keyWord.setHint(strHint);
            // With no keyword the category grid is shown; with a keyword it is hidden, so results
            // for the given text are not mixed with the icon shortcuts.
            if (TextUtils.isEmpty(input)) {
                autoEdit_keyWord.setText("");
                gv_icon.setVisibility(View.VISIBLE);
            } else {

                posSearchView.skipSuggest = true;
                autoEdit_keyWord.setText(input);
                gv_icon.setVisibility(View.GONE);
            }
        } else {

            // Without a launch bundle only the grid wrapper is made visible; PosSearchView is not
            // initialised here.
            if (ll_gridLayout != null) {
                ll_gridLayout.setVisibility(View.VISIBLE);
            }
        }

        setGridData();
    }

    // ctroller通知无数据
    public void showNoSearchData(String keyWord) {
        if (posSearchView != null) {
            posSearchView.showNoResultTip(keyWord);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDetach() {
        // Clears focus in PosSearchView before the fragment leaves its activity, while the view is
        // still attached.
        if (posSearchView != null) {
            posSearchView.clearFocus();
        }
        super.onDetach();
    }

    @Override
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * 显示iconGrid的数据
     */
    private void setGridData() {
        // Builds the eight cells by index; cell i here is shown at grid position i. Each
        // searchName joins several place categories with "|", so one tap searches all of them at
        // once.
        iconAreas = new ArrayList<AroundSearchInfo.IconArea>();
        for (int i = 0; i < iconCount; i++) {
            AroundSearchInfo.IconArea iconArea = new AroundSearchInfo.IconArea();
            if (i == 0) {
                iconArea.displayName = "美食";
                iconArea.name = "美食";
                iconArea.searchName = "中餐厅" + "|" + "外国餐厅" + "|" + "快餐厅" + "|" + "休闲餐饮场所" + "|" + "咖啡厅" + "|" + "茶艺馆" + "|" + "冷饮店" + "|" + "糕饼店" + "|" + "甜品店";

            } else if (i == 1) {
                iconArea.displayName = "酒店";
                iconArea.name = "酒店";
                iconArea.searchName = "酒店" + "|" + "旅馆招待所" + "|" + "青年旅舍" ;
            } else if (i == 2) {
                iconArea.displayName = "娱乐";
                iconArea.name = "娱乐";
                iconArea.searchName = "娱乐场所" + "|" + "影剧院相关" + "|" + "休闲场所" + "|" + "运动场所" + "|" + "度假村";

            } else if (i == 3) {
                iconArea.name = "医院";
                iconArea.displayName = "医院";
                iconArea.searchName = "医院";

            } else if (i == 4) {
                iconArea.name = "景点";
                iconArea.displayName = "景点";
                iconArea.searchName = "公园广场" + "|" + "风景名胜";

            } else if (i == 5) {
                iconArea.name = "银行";
                iconArea.displayName = "银行";
                iconArea.searchName = "银行";

            } else if (i == 6) {
                iconArea.name = "公交地铁";
                iconArea.displayName = "公交地铁";
                iconArea.searchName = "公交地铁";
            } else if (i == 7) {
                iconArea.name = ICON_MORE;
                iconArea.displayName = ICON_MORE;
                iconArea.searchName = ICON_MORE;
            }
            iconAreas.add(iconArea);
        }
        // A new adapter is set on every call, so a relaunch does not append duplicate cells.
        gv_icon.setAdapter(new AroundIconAdapter(getContext(), iconAreas));
    }

    /**
     * 设置搜索关键字
     */
    public void setSearchKeyWord(String tip_content) {
        autoEdit_keyWord.setText(tip_content);
    }

    /**
     * iconGrid item的listener
     *
     */
    class IconClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the current list are ignored.
            if (iconAreas.size() <= position) {
                return;
            }
            AroundSearchInfo.IconArea iconArea = iconAreas.get(position);
            if (iconArea != null) {
                String searchName = iconArea.searchName;
                String actionType = iconArea.actionType;
                String pageUrl = iconArea.url;
                // The cell's name, not its display name, is passed as the title, which
                // jumpFragment compares with ICON_MORE.
                jumpFragment(searchName, actionType, pageUrl, iconArea.name);
            }
        }
    }


    /**
     * 跳转下一个Fragment
     *
     * @param searchName 搜索名字
     * @param actionType 搜索action_type
     * @param url	   跳转url
     * @param title 搜索name
     */
    private void jumpFragment(String searchName, String actionType, String url, String title) {
        // The last cell opens the more-categories fragment and passes this class's simple name as
        // "from_page"; every other cell runs a nearby search.
        if (ICON_MORE.equals(title)) {
            NodeFragmentBundle fragmentBundle = new NodeFragmentBundle();
            fragmentBundle.putString("from_page", SearchFragment.class.getSimpleName());
            startFragment(AroundSearchFromMoreFragment.class, fragmentBundle);
        } else {
            // 获取定位中心
            GeoPoint geoPoint = null;
            // The search center is the last location fix when getLastLocation(5) returns one,
            // otherwise the current map center; with neither, geoPoint stays null and is still
            // passed on.
            if (LocationProvider.getLastLocation(5) != null) {
                geoPoint = LocationProvider.getLastPoint();
            } else {
                if (getMapHolder() != null) {
                    LatLng latLng = getMapHolder().getMapCenter();
                    geoPoint = new GeoPoint(latLng.longitude, latLng.latitude);
                }
            }

            // The cell name becomes the dispatcher's keyword, while the "|" separated category
            // list is what is searched around the point.
            new SearchDispatcher(this, title, 0)
                    .searchNearby(geoPoint, searchName, 0,
                            null);
        }

    }

    public void OnConfigurationChanged(int orientation) {
    }
}
