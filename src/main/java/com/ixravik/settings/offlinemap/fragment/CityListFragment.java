/*
 * Offline-map city page: an expandable province list with multi-select batch download, plus a
 * search box that filters cities by name into a second list. Both adapters receive cHandler and
 * report row actions as messages. The callback handles some of these itself (reset, select-all
 * label) and forwards the rest to the owning TabFragment (single download, batch, start, pause).
 * Download progress, update results, removals and network changes arrive through the BaseFragment
 * hooks and go out to every DownloadCallback in the adapter's cityViews map. Data comes from
 * tabFragment.baseDataManager, so the paths that read it need the instance built with the
 * TabFragment constructor.
 */
package com.ixravik.settings.offlinemap.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.ixravik.map.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import unnamed.CityExpandAdapter;
import unnamed.CityInfo;
import unnamed.CitySearchAdapter;
import unnamed.DownloadCallback;

public class CityListFragment extends BaseFragment implements View.OnClickListener {
    private ExpandableListView allOfflineMapList;
    private TextView tv_startdown;
    private CityExpandAdapter cityAdapter;
    private CitySearchAdapter offlineSearchAdapter;
    private View ll_mutichoice;
    private TextView choose_all_or_no, choose_cancel;
    private TextView tv_mutichoice;
    /**
     * Mirrors the select-all label: true means every city is checked and the label offers to
     * cancel them all.
     */
    private boolean isAllSelect = false;
    private EditText et_search_text;
    private ImageButton ib_search_clear;
    private View recommend_container;
    private View title_search_result;
    private ListView search_map_list;
    /**
     * Latest search results; onDownload updates these objects in place so the search list shows
     * live progress.
     */
    private List<CityInfo> searchOfflineChild;
    private View view_title_mutichoice;

    /**
     * Supplies baseDataManager and the download actions; it stays null under the no-argument
     * constructor.
     */
    private TabFragment tabFragment;

    public CityListFragment() {
    }

    public CityListFragment(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Leaves multi-select mode before loading the province groups, so every reload
                // starts outside edit mode.
                case CITY_INIT_MESSAGE: {
                    chooseCancle();
                    cityAdapter.setGroups(tabFragment.baseDataManager.provinceGroups);
                }
                break;

                case CITY_ALL_CHECK_MESSAGE: {
                    // obj carries a Boolean from the adapter saying whether all cities are now
                    // checked; the label then offers the opposite action.
                    boolean isAll = (boolean) msg.obj;
                    if (isAll) {
                        isAllSelect = true;
                        choose_all_or_no.setText("全部取消");
                    } else {
                        isAllSelect = false;
                        choose_all_or_no.setText("全部选择");
                    }
                }
                break;

                case CITY_SINGLE_CLICK_MESSAGE: {
                    // Single-city messages carry the city name in obj.
                    String cityName = (String) msg.obj;
                    tabFragment.singleClick(cityName);
                }
                break;
                case CITY_PITCH_CLICK_MESSAGE: {
                    tabFragment.pitch();
                }
                break;
                case CITY_PITCH_CANCLE: {
                    chooseCancle();
                }
                break;
                case CITY_SINGLE_SEARCH_START: {
                    String cityName = (String) msg.obj;
                    tabFragment.startItem(cityName);
                }
                break;
                case CITY_SINGLE_SEARCH_PAUSE: {
                    String cityName = (String) msg.obj;
                    tabFragment.pauseItem(cityName);
                }

                break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Field initializers run in textual order, so callback above is set before this Handler is
     * built; messages run on the looper of the constructing thread.
     */
    Handler cHandler = new Handler(callback);

    /**
     * Message codes used by CityExpandAdapter and CitySearchAdapter, which receive cHandler in
     * init.
     */
    public static final int CITY_INIT_MESSAGE = 0;
    public static final int CITY_ALL_CHECK_MESSAGE = 1;
    public static final int CITY_SINGLE_CLICK_MESSAGE = 2;
    public static final int CITY_PITCH_CLICK_MESSAGE = 3;
    public static final int CITY_PITCH_CANCLE = 4;
    public static final int CITY_SINGLE_SEARCH_START = 5;
    public static final int CITY_SINGLE_SEARCH_PAUSE = 6;

    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_offline_province_listview, container, false);
        //初始化View
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDownload(int s, int p, String cityName) {
        // Events that arrive before init has built the adapter are dropped.
        if (cityAdapter == null) {
            return;
        }
        // Each registered row callback gets the state and progress and decides for itself whether
        // cityName concerns it.
        Collection<DownloadCallback> callbacks = cityAdapter.cityViews.values();
        for (DownloadCallback callback : callbacks) {
            if (callback == null)
                continue;
            callback.onCityProgress(s, p, cityName);
        }
        // Search results are patched only while that list is visible. Matching is exact on
        // cityName: for example, onDownload(s, 40, name) sets progress 40 on every result with
        // that name, then the adapter is refreshed.
        if (searchOfflineChild != null && search_map_list.getVisibility() == View.VISIBLE) {
            for (CityInfo city : searchOfflineChild) {
                if (city.cityName.equals(cityName)) {
                    city.setState(s);
                    city.setProgress(p);
                }
            }
            offlineSearchAdapter.setCities(searchOfflineChild);
        }
    }

    @Override
    public void onCheckUpdate(boolean u, String cityName) {
        if (cityAdapter == null) {
            return;
        }
        Collection<DownloadCallback> callbacks = cityAdapter.cityViews.values();
        for (DownloadCallback callback : callbacks) {
            if (callback == null)
                continue;
            callback.onResult(u, cityName);
        }
        if (offlineSearchAdapter == null) {
            return;
        }
    }

    @Override
    public void onRemove(boolean success, String cityCode, String cityName) {
        if (cityAdapter == null) {
            return;
        }
        Collection<DownloadCallback> callbacks = cityAdapter.cityViews.values();
        for (DownloadCallback callback : callbacks) {
            if (callback == null)
                continue;
            callback.onResultDetail(success, cityCode, cityName);
        }
        if (offlineSearchAdapter == null) {
            return;
        }
    }

    @Override
    public void reloadCityList() {
        // Reloading runs the same handler-driven reset and regrouping as the initial load.
        loadDataComplete();
    }

    private void init(View view) {
        view_title_mutichoice = view.findViewById(R.id.title_mutichoice);
        tv_mutichoice = (TextView) view.findViewById(R.id.mutichoice);

        ll_mutichoice = view.findViewById(R.id.ll_mutichoice);
        choose_all_or_no = (TextView) view.findViewById(R.id.choose_all_or_no);
        choose_cancel = (TextView) view.findViewById(R.id.choose_cancel);

        allOfflineMapList = (ExpandableListView) view.findViewById(R.id.province_download_list);
        allOfflineMapList.setGroupIndicator(null);// 去掉图标
        allOfflineMapList.setDivider(null);//去除分割线

        tv_startdown = (TextView) view.findViewById(R.id.tv_startdown);

        ib_search_clear = (ImageButton) view.findViewById(R.id.search_clear);
        et_search_text = (EditText) view.findViewById(R.id.search_text);
        title_search_result = view.findViewById(R.id.title_search_result);
        recommend_container = view.findViewById(R.id.recommend_container);
        search_map_list = (ListView) view.findViewById(R.id.search_map_list);

        // Passing cHandler lets rows report clicks back as the message codes above instead of
        // calling this fragment directly.
        cityAdapter = new CityExpandAdapter(this.getActivity(), cHandler);

        allOfflineMapList.setAdapter(cityAdapter);
        allOfflineMapList.setGroupIndicator(null);
        tv_mutichoice.setOnClickListener(this);
        choose_all_or_no.setOnClickListener(this);
        choose_cancel.setOnClickListener(this);
        tv_startdown.setOnClickListener(this);
        ib_search_clear.setOnClickListener(this);

        // The start-download button is shown only in multi-select mode.
        tv_startdown.setVisibility(View.GONE);

        offlineSearchAdapter = new CitySearchAdapter(this.getActivity(), cHandler);
        search_map_list.setAdapter(offlineSearchAdapter);

        et_search_text.addTextChangedListener(new SearchTextWatcher());

    }

    @Override
    public void loadDataComplete() {
        // Posting instead of calling directly lets this run from any thread, while the UI work
        // happens on the handler's thread.
        Message m = cHandler.obtainMessage();
        m.what = CITY_INIT_MESSAGE;
        m.sendToTarget();
    }

    @Override
    public void pageSwitch(int position) {
        {
            // Any page switch triggers a full list refresh, whatever the position.
            Message m = cHandler.obtainMessage();
            m.what = CITY_INIT_MESSAGE;
            m.sendToTarget();
        }
    }

    @Override
    public void needRresh() {
        {
            Message m = cHandler.obtainMessage();
            m.what = CITY_INIT_MESSAGE;
            m.sendToTarget();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Turns the broadcast into the current network state and forwards it.
        int netState = NetworkUtil.getCheckNetWork(context);
        onNetChanged(netState);
    }

    @Override
    public void onNetChanged(int free) {
        if (cityAdapter == null) {
            return;
        }
        Collection<DownloadCallback> callbacks = cityAdapter.cityViews.values();
        for (DownloadCallback callback : callbacks) {
            if (callback == null)
                continue;
            callback.onStateChanged(free);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_all_or_no:
                // Flips the selection and applies it to every city; the label always names the
                // action the next tap will perform.
                if (isAllSelect) {
                    isAllSelect = false;
                    cityAdapter.setAllChecked(isAllSelect);
                    choose_all_or_no.setText("全部选择");
                } else {
                    isAllSelect = true;
                    cityAdapter.setAllChecked(isAllSelect);
                    choose_all_or_no.setText("全部取消");
                }
                break;
            case R.id.choose_cancel:
                chooseCancle();
                break;

            case R.id.mutichoice:
                // Enters edit mode: the multi-select button is replaced by the select-all and
                // cancel controls, and the start button appears.
                tv_mutichoice.setVisibility(View.GONE);
                ll_mutichoice.setVisibility(View.VISIBLE);
                choose_all_or_no.setText("全部选择");
                cityAdapter.setEditMode(true);
                tv_startdown.setVisibility(View.VISIBLE);
                break;
            case R.id.search_clear:
                // Clearing the text fires the watcher, which restores the full list through
                // hideClearButton.
                clearSearchEdit();
                hideInputPanel();
                break;
            case R.id.tv_startdown:
                // Shows the loading dialog before the batch work starts on its thread.
                final Message message = baseHandler.obtainMessage();
                message.what = DIALOG_SHOW_MESSAGE;
                message.obj = "正在处理批量下载...";
                message.sendToTarget();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the UI thread. The UI changes afterwards go through cHandler
                        // and baseHandler so they run on the handler thread: first multi-select is
                        // closed, then the dialog is dismissed.
                        cityAdapter.downloadSelected(tabFragment.baseDataManager.offlineMapManager);
                        cHandler.sendEmptyMessage(CITY_PITCH_CANCLE);
                        Message m = baseHandler.obtainMessage();
                        m.what = DIALOG_DIMISS_MESSAGE;
                        m.sendToTarget();
                    }
                }).start();
                break;
        }
    }

    /**
     * Resets every multi-select control and the select-all flag; it is also reached through
     * CITY_INIT_MESSAGE and CITY_PITCH_CANCLE.
     */
    public void chooseCancle() {
        tv_mutichoice.setVisibility(View.VISIBLE);
        ll_mutichoice.setVisibility(View.GONE);
        tv_startdown.setVisibility(View.GONE);
        cityAdapter.setEditMode(false);
        isAllSelect = false;
    }

    @Override
    public void itemDowloadingClick(String oflineCode) {

    }

    @Override
    public void onDismissProgressDlg() {

    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            // A trailing newline or carriage return is stripped, so "abc\n" becomes "abc". setText
            // fires this watcher again with the stripped text, and afterwards this call continues
            // and searches with the same text.
            if (temp.length() > 0 && (temp.toCharArray()[temp.length() - 1] == '\n' || temp.toCharArray()[temp.length() - 1] == '\r')) {
                temp = temp.substring(0, temp.length() - 1);
                et_search_text.setText(temp);
            }

            // Every change reruns the search; empty text matches every key, because any string
            // contains the empty string.
            searchOfflineChild = doSearch(et_search_text.getText().toString());
            // Text watcher callbacks arrive on the UI thread, so runOnUiThread runs this update
            // immediately.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    offlineSearchAdapter.setCities(searchOfflineChild);
                    search_map_list.setVisibility(View.VISIBLE);
                }
            });
            // Switches between the search view and the full list depending on whether any text
            // remains.
            hideClearButton(et_search_text.getText().toString());
        }

    }

    /**
     * Case-sensitive substring match on the map keys. Results follow the map's iteration order,
     * and a missing map gives null rather than an empty list.
     */
    public List<CityInfo> doSearch(String keywords) {
        List<CityInfo> result = new ArrayList<>();
        Map<String, CityInfo> hashMap = tabFragment.baseDataManager.cityInfoMap;

        if (hashMap == null)
            return null;

        System.out.println("通过Map.entrySet遍历key和value");
        for (Map.Entry<String, CityInfo> entry : hashMap.entrySet()) {
            System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());

            if (entry.getKey().contains(keywords)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private void hideClearButton(String temp) {
        // Empty text returns to the full province list and hides the search parts; any text hides
        // the list and the multi-select title.
        if (TextUtils.isEmpty(temp)) {
            ib_search_clear.setVisibility(View.GONE);
            title_search_result.setVisibility(View.GONE);
            recommend_container.setVisibility(View.GONE);
            view_title_mutichoice.setVisibility(View.VISIBLE);
            allOfflineMapList.setVisibility(View.VISIBLE);
        } else {
            ib_search_clear.setVisibility(View.VISIBLE);
            recommend_container.setVisibility(View.VISIBLE);
            view_title_mutichoice.setVisibility(View.GONE);
            allOfflineMapList.setVisibility(View.GONE);
        }
    }

    private void clearSearchEdit() {
        et_search_text.setText("");

    }

    /**
     * Hides the soft keyboard attached to the search field's window.
     */
    private void hideInputPanel() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_search_text.getWindowToken(), 0);
    }

}
