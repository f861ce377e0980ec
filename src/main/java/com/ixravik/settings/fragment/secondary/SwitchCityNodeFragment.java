/*
 * Shows every city from the ad-code data in an expandable list grouped by the first letter of its
 * pinyin, with a frequent-cities group on top, and lets the user filter the list by typing or pick
 * a city. onViewCreated loads and groups the cities, then Initialize wires up the search box, the
 * list adapter and the letter index. Each text change rebuilds allList through doSearch and hands
 * it to ProvinceListAdapter. Picking a city moves its ad code to the front of a four-entry
 * preference list. The page then either returns the city as a result or opens FirstFragment,
 * depending on the SWITCH_CITY_FOR argument.
 */
package com.ixravik.settings.fragment.secondary;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordafen.adcode.AdCity;
import com.nordafen.adcode.AdCityComparator;
import com.nordafen.adcode.AdProvince;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.widget.IndexView;
import com.ixravik.settings.widget.IphoneTreeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.AdCodeManager;
import unnamed.ErrorLogger;
import unnamed.FragmentRegistry;

/**
 * 二级页面-切换城市模块
 */
public class SwitchCityNodeFragment extends NodeFragment implements
        TextWatcher, View.OnClickListener {
    // 通用
    private ImageButton btnBack;
    private final int PAGE_ID = 15;
    private IndexView indexView;
    /**
     * Current grouped list shown by the adapter and the index; doSearch replaces it on every text
     * change, so it holds either the full grouping or the single search group.
     */
    private ArrayList<AdProvince> allList;
    /**
     * Group labels in display order: index 0 is the frequent-cities group, filled from hotCitys,
     * and the rest are matched against the first pinyin letter ignoring case. I, O, U and V are
     * absent, so a city whose pinyin starts with one of them lands in no group of the full list,
     * though search can still find it.
     */
    private final String[] groups = {"常用城市", "A", "B", "C", "D", "E", "F", "G",
            "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X",
            "Y", "Z"};
    // 城市列表
    private ArrayList<AdCity> allLocaList = null; // 完整城市数据

    private ProvinceListAdapter provinceListAdapter;
    private IphoneTreeView provinceList;
    private EditText editSearch;

    private ImageButton btnClear;

    /**
     * Read from SWITCH_CITY_FOR in onViewCreated; SWITCH_CITY_FOR_BACK makes a chosen city a
     * fragment result, and any other value opens FirstFragment instead.
     */
    private int backToWhich = 0;
    public static final String SWITCH_CITY_FOR = "SWITCH_CITY_FOR";
    public static final int SWITCH_CITY_FOR_BACK = 0;
    public static final int SWITCH_CITY_FOR_MAINMAP = 1;

    /**
     * Frequent cities in the order their ad codes appear in the Hotcity preference, at most four;
     * filled once by LoadCityList, so a city saved by saveNewHostCity shows up here only after the
     * page is opened again.
     */
    private ArrayList<AdCity> hotCitys = new ArrayList<AdCity>();

    @Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.setting_basemap_switchcity_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 读取数据
        backToWhich = getNodeFragmentArguments().getInt(SWITCH_CITY_FOR,
                SWITCH_CITY_FOR_BACK);

        // Data has to be loaded before Initialize, which hands allList to the adapter and the
        // index view and expands each of its groups.
        InitCitiesData();
        Initialize(view);
    }

    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle arguments) {
        super.onNewNodeFragmentBundle(arguments);

    }

    /**
     * 地图基本数据处理
     */
    private void InitCitiesData() {
        allLocaList = LoadCityList();
        if (null == allLocaList) {
            this.finishFragment();
            return;
        }
        allList = groupList(allLocaList, false);
    }

    private ArrayList<AdProvince> groupList(ArrayList<AdCity> list,
                                            boolean searching) {
        if (searching) {
            return groupSearchList(list);
        }
        return groupLocalList(list);
    }

    /**
     * Search results go into one unnamed AdProvince, keeping the match order from loadSearchCity;
     * the adapter hides group titles while searching, so the missing name is never shown. An empty
     * match list still yields one empty group.
     */
    private ArrayList<AdProvince> groupSearchList(ArrayList<AdCity> list) {
        ArrayList<AdProvince> newList = new ArrayList<AdProvince>();
        AdProvince province = new AdProvince();
        for (int i = 0; i < list.size(); i++) {
            AdCity city = list.get(i);
            province.getCitiesList().add(city);
        }
        newList.add(province);
        return newList;
    }

    /**
     * Builds one bucket per label in groups, drops each city into the bucket of its pinyin's first
     * letter, then returns only the non-empty buckets in label order. Example: with hot cities
     * loaded and only cities whose pinyin starts with b or s, the result is frequent cities, B, S.
     * A hot city also appears under its own letter, and cities with null pinyin are skipped.
     */
    private ArrayList<AdProvince> groupLocalList(ArrayList<AdCity> list) {
        ArrayList<AdProvince> alList = new ArrayList<AdProvince>();
        for (int i = 0; i < groups.length; i++) {
            AdProvince province = new AdProvince();
            province.SetName(groups[i]);
            alList.add(province);
        }
        // Hot cities keep their preference order; unlike the letter buckets, this bucket is not
        // sorted below.
        alList.get(0).getCitiesList().addAll(hotCitys); // 增加常用城市

        for (int i = 0; i < list.size(); i++) {
            AdCity city = list.get(i);
            String first = city.getPinyin();
            if (first != null) {
                // Pinyin is expected to be non-empty, since substring(0, 1) throws on an empty
                // string.
                first = first.substring(0, 1);
                // Starts at 1 so a city is never matched into the frequent-cities slot, whose
                // label is not a letter.
                for (int j = 1; j < groups.length; j++) {
                    if (groups[j].equalsIgnoreCase(first)) {
                        alList.get(j).getCitiesList().add(city);
                        break;
                    }
                }
            }
        }

        ArrayList<AdProvince> newList = new ArrayList<AdProvince>();
        if (alList.get(0).getCitiesList().size() > 0) {
            newList.add(alList.get(0));
        }
        for (int i = 1; i < alList.size(); i++) {
            ArrayList<AdCity> al = alList.get(i).getCitiesList();
            // Each letter bucket is sorted with AdCityComparator before the empty ones are
            // dropped; the order itself is defined by that class.
            Collections.sort(al, new AdCityComparator());

            if (al.size() > 0) {
                newList.add(alList.get(i));
            }
        }

        return newList;
    }

    /**
     * 列表初始化
     */
    private void Initialize(View view) {
        editSearch = (EditText) view.findViewById(R.id.search_text);
        editSearch.addTextChangedListener(this);
        btnClear = (ImageButton) view.findViewById(R.id.search_clear);
        btnClear.setOnClickListener(this);

        provinceListAdapter = new ProvinceListAdapter(this.getActivity());
        // The adapter takes allList by reference and clears its old list on every later
        // setProvinces call, so each later call must pass a newly built list.
        provinceListAdapter.setProvinces(allList, false);
        provinceList = (IphoneTreeView) view.findViewById(R.id.ex_city_list);
        provinceList.setAdapter(provinceListAdapter);

        LayoutInflater mLayoutInflater = this.getActivity().getLayoutInflater();

        View headerView = mLayoutInflater.inflate(
                R.layout.setting_basemap_switchcity_list_head_item,
                provinceList, false);
        // updateHeaderView writes the group name into this view's
        // basemap_switchcity_indicator_text, so the head layout must contain that view.
        provinceList.setHeaderView(headerView);
        provinceList.setGroupIndicator(null);

        indexView = (IndexView) view.findViewById(R.id.index_view);
        indexView.init(PAGE_ID, 2);
        // The index is bound to the full grouping here and rebound by hideClearButton whenever the
        // search box becomes empty.
        indexView.bindList(this.getActivity(), allList, provinceList);

        // 默认展开
        for (int i = 0; i < allList.size(); i++) {
            // Every group starts expanded; because onGroupClick returns true, no group can then be
            // collapsed, so every city row stays reachable by scrolling.
            provinceList.expandGroup(i);
        }

        provinceList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView,
                                                View view, int i, long l) {
                        return true; // 不可收起
                    }
                });

        provinceList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // Looks the city up in the adapter's current list, so the positions refer
                        // to search results while searching and to the grouped list otherwise.
                        AdCity city = provinceListAdapter.getProvinces()
                                .get(groupPosition).getCitiesList()
                                .get(childPosition);
                        if (city == null) {
                            return false;
                        }

                        hideInputPanel(getActivity());
                        // Saving happens before navigation, so the chosen city is at the front of
                        // the Hotcity preference whichever way the page exits.
                        saveNewHostCity(city);

                        // 点击选择并完成之后，切换到对应的城市地图
                        NodeFragmentBundle nodeFragmentBundle = new NodeFragmentBundle();
                        nodeFragmentBundle.putString("key_action", "action_switch_city");
                        // Coordinates and zoom level are held as strings on AdCity and parsed as
                        // ints here; a non-numeric value throws NumberFormatException out of the
                        // click handler.
                        nodeFragmentBundle.putObject("key_map_center", new GeoPoint(Integer.parseInt(city.getCx()),
                                Integer.parseInt(city.getCy())));
                        nodeFragmentBundle.putInt("key_map_level", Integer.parseInt(city.getLevel()));
                        nodeFragmentBundle.putString("key_area_name", city.getCity());
                        nodeFragmentBundle.putString("key_city_code", city.getCode());
                        nodeFragmentBundle.putString("key_city_adcode", city.getAdCode());

                        if (backToWhich == SWITCH_CITY_FOR_BACK) {
                            SwitchCityNodeFragment.this.setResult(ResultType.OK, nodeFragmentBundle);
                            SwitchCityNodeFragment.this.finishFragment();
                        } else {
                            backToDefaultFrament(nodeFragmentBundle);
                        }

                        return false;
                    }

                });

        btnBack = (ImageButton) view.findViewById(R.id.basemap_switchcity_back);
        btnBack.setOnClickListener(this);
    }

    /**
     * Flattens every province's cities into one list and, in the same pass, picks out the cities
     * whose ad code is in the Hotcity preference. strs has four slots indexed by position in that
     * preference, so hotCitys ends up in preference order, not data order, with unmatched codes
     * left out. Any exception is logged and the cities gathered so far are returned, so the result
     * can be empty or partial.
     */
    public ArrayList<AdCity> LoadCityList() {
        ArrayList<AdCity> location = new ArrayList<AdCity>();
        try {
            ArrayList<AdProvince> provinces = AdCodeManager.getInstance()
                    .getAdCode().getProvinceList();
            int size = provinces.size();
            AdCity[] strs = new AdCity[4];
            for (int i = 0; i < size; i++) {
                ArrayList<AdCity> citys = provinces.get(i).getCitiesList();
                for (int j = 0; j < citys.size(); j++) {
                    AdCity each = citys.get(j);
                    // setHostCity clears hotCitys on each call, so hotCitys must be filled after
                    // this loop, as done below.
                    setHostCity(each, strs);
                    location.add(each);
                }
            }
            for (int i = 0; i < strs.length; i++) {
                if (strs[i] != null) {
                    hotCitys.add(strs[i]);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return location;
    }

    /**
     * Sorts each matching city into one of three buckets by the first rule it meets, and returns
     * pinyin prefix matches, then initial matches, then Chinese-name prefix matches. Only the
     * initial equality test ignores case; the prefix tests are case-sensitive. Example: for key
     * "sh", a city whose initial starts with "sh" goes to firstMatch even if its pinyin also
     * starts with "sh", so it is listed after the pure pinyin matches.
     */
    private ArrayList<AdCity> loadSearchCity(String key) {
        ArrayList<AdCity> al = new ArrayList<AdCity>();
        ArrayList<AdCity> firstMatch = new ArrayList<AdCity>();
        ArrayList<AdCity> pinyinValue = new ArrayList<AdCity>();
        ArrayList<AdCity> chineseValue = new ArrayList<AdCity>();

        for (int i = 0; i < allLocaList.size(); i++) {
            AdCity city = allLocaList.get(i);
            if (city.getInitial().equalsIgnoreCase(key)) {
                firstMatch.add(city);
            } else if (city.getInitial().indexOf(key) == 0) {
                firstMatch.add(city);
            } else if (city.getCity().indexOf(key) == 0) {
                chineseValue.add(city);
            } else if (city.getPinyin() != null && city.getPinyin().indexOf(key) == 0) {
                pinyinValue.add(city);
            }
        }

        al.addAll(pinyinValue);
        al.addAll(firstMatch);
        al.addAll(chineseValue);

        return al;
    }

    /**
     * Feeds the grouped city lists to IphoneTreeView: a group is an AdProvince (a letter bucket or
     * the single search bucket) and a child is an AdCity. The searching flag hides group titles
     * and flattens row backgrounds.
     */
    class ProvinceListAdapter extends BaseExpandableListAdapter implements
            IphoneTreeView.HeaderAdapter {
        private Context context;
        private ArrayList<AdProvince> provinces;
        private boolean searching;

        public ProvinceListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clears the previously held list in place before swapping, so any other reference to that
         * list object sees it emptied; passing the list it already holds would empty that list.
         */
        public void setProvinces(ArrayList<AdProvince> provinces,
                                 boolean searching) {
            if (this.provinces != null) {
                this.provinces.clear();
            }
            this.provinces = provinces;
            this.searching = searching;
        }

        public final ArrayList<AdProvince> getProvinces() {
            return provinces;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return provinces.get(groupPosition).getCitiesList()
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return provinces.get(groupPosition).getCitiesList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinces.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return provinces.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupHeaderType(int groupPosition) {
            return 0;
        }

        @Override
        public void onHeaderStateChanged(int state, int groupPosition) {

        }

        /**
         * The header shows the name of the group at groupPosition.
         */
        @Override
        public void updateHeaderView(View v, int state, int groupPosition,
                                     int childPosition) {
            ((TextView) v
                    .findViewById(R.id.basemap_switchcity_indicator_text))
                    .setText(provinces.get(groupPosition).getName());
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.setting_basemap_switchcity_list_child_item,
                        null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            View divider = convertView
                    .findViewById(R.id.view_switch_city_divider);
            // Rows are recycled, so the divider is reset to visible on each bind before the
            // last-row check below may hide it.
            divider.setVisibility(View.VISIBLE);

            ArrayList<AdCity> citiesList = provinces.get(groupPosition)
                    .getCitiesList();
            AdCity city = citiesList.get(childPosition);
            name.setText(city.getCity());

            if (citiesList != null) {
                // Hides the divider under the last row of each group; the index comes from an
                // equality lookup in the list rather than from childPosition.
                int index = citiesList.indexOf(city);
                if (index >= citiesList.size() - 1) {
                    divider.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.setting_basemap_switchcity_list_group_item,
                        null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(provinces.get(groupPosition).getName());
            // Search results come in one group with no name, so titles are hidden while searching.
            if (searching) {
                name.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);

            }
            return convertView;
        }

        /**
         * Returns 0 for every row while searching. Otherwise it returns 2 for a group's last child
         * and 1 for the others, and 0 when child is -1 for a collapsed group that has rows.
         * Example: a group of three rows gives 1, 1, 2.
         */
        @Override
        public int getChildBackgroundType(int group, int child) {
            if (searching) {
                return 0;
            }
            if (child == getChildrenCount(group) - 1) {
                return 2;
            }
            if (child == -1 && !provinceList.isGroupExpanded(group)) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Stores city in strs at each position where its ad code appears in the comma-separated
     * Hotcity preference, which defaults to four codes. The preference is read again for every
     * city. If a stored list longer than four matches a later entry, the write past the fourth
     * slot throws, and LoadCityList catches and logs it.
     */
    private void setHostCity(AdCity city, AdCity[] strs) {
        hotCitys.clear();
        MapSharePreference pref = new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences);
        String hotStr = pref.getStringValue(
                MapSharePreference.SharePreferenceKeyEnum.Hotcity, "110000,310000,440100,440300");
        String[] arr = hotStr.split(",");
        for (int i = 0; i < arr.length; i++) {
            if (city.getAdCode().equals(arr[i])) {
                strs[i] = city;
            }
        }
    }

    /**
     * Keeps Hotcity as a most-recent-first list of four ad codes. Example with stored A,B,C,D:
     * choosing A changes nothing, choosing C gives C,A,B,D, and choosing a new code E drops D and
     * gives E,A,B,C. The removal, the rebuild and the join below read fixed positions, so the
     * stored list must hold at least four codes.
     */
    public void saveNewHostCity(AdCity city) {
        String adCode = city.getAdCode();
        MapSharePreference pref = new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences);
        String hotStr = pref.getStringValue(MapSharePreference.SharePreferenceKeyEnum.Hotcity,
                "110000,310000,440100,440300");
        String[] array = hotStr.split(",");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(array));
        if (list.contains(adCode)) { // 重复
            if (list.indexOf(adCode) == 0) {
                return;
            }
            // remove(Object) takes out the existing code so that it reappears only once, at the
            // front.
            list.remove(adCode);
            newList(adCode, list);
        } else { // 新添加
            list.remove(3);
            newList(adCode, list);
        }
        hotStr = list.get(0) + "," + list.get(1) + "," + list.get(2) + ","
                + list.get(3);
        pref.putStringValue(MapSharePreference.SharePreferenceKeyEnum.Hotcity, hotStr);
    }

    /**
     * Rebuilds list in place as adCode followed by the first three previous entries; anything past
     * the third entry is dropped, and fewer than three entries throws.
     */
    private void newList(String adCode, ArrayList<String> list) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.addAll(list);
        list.clear(); // 清除数据
        list.add(0, adCode);
        for (int i = 0; i < 3; i++) {
            list.add(i + 1, temp.get(i));
        }
    }

    // 跳转至默认界面
    private void backToDefaultFrament(NodeFragmentBundle nodeFragmentBundle) {
        // Opens FirstFragment with the switch-city bundle instead of returning a result; this page
        // is not finished here.
        this.startFragment(FirstFragment.class, nodeFragmentBundle);
    }

    // 清除搜索内容
    private void clearSearchEdit() {
        // Setting empty text fires afterTextChanged, which restores the full grouping and shows
        // the index again.
        editSearch.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                clearSearchEdit();
                hideInputPanel(getActivity());
                break;

            case R.id.basemap_switchcity_back:
                finishFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Called after doSearch, so allList is already the full grouping when the index is rebound.
     */
    private void hideClearButton(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            btnClear.setVisibility(View.GONE);
            indexView.setVisibility(View.VISIBLE);
            indexView.bindList(getActivity(), allList, provinceList);
        } else {
            btnClear.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.GONE);
        }
    }

    private void hideInputPanel(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it needs Initialize to have assigned editSearch
        // first.
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    /**
     * An empty key regroups the full list, rebuilding the frequent-cities group from hotCitys.
     * Every call replaces the adapter's data, re-expands each group and scrolls back to the top.
     */
    private void doSearch(String key) {
        boolean searching = false;
        if (TextUtils.isEmpty(key)) {
            allList = groupList(allLocaList, false);
            searching = false;
        } else {
            searching = true;
            allList = groupList(loadSearchCity(key), true);
        }

        provinceListAdapter.setProvinces(allList, searching);
        provinceListAdapter.notifyDataSetChanged();
        for (int i = 0; i < allList.size(); i++) {
            provinceList.expandGroup(i);
        }

        provinceList.setSelection(0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String word = s.toString();
        if (word.length() > 0) {
            char c = word.toCharArray()[word.length() - 1];
            if (c == '\n' || c == '\r') { // 去掉末尾的回车换行
                word = word.substring(0, word.length() - 1);
                // setText re-enters this watcher with one trailing character removed, so a text
                // ending in \r\n is stripped over two nested calls, and each level then searches
                // the final text again.
                editSearch.setText(word);
            }
        }
        // Reads the box again rather than using word, since the nested setText may have changed
        // the text further.
        String key = editSearch.getText().toString();
        doSearch(key);
        hideClearButton(editSearch.getText().toString());
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();

        // Unregisters this page from the application registry when it is destroyed, if the
        // registry exists.
        FragmentRegistry app = MapApplication.getConfig();
        if (app != null) {
            app.unregister(this);
        }
    }
}
