/*
 * Turns the offline map SDK's province and city records into rows for a grouped download list, and
 * passes download, pause, resume and delete requests to the SDK's OfflineMapManager.
 * refreshProvinces must run first, because it fills cityInfoMap, the per-city CityInfo records
 * that later methods look up by city name. Three build methods then make the idle, downloading and
 * downloaded sections from those records and the SDK's own lists. refreshDisplayList joins the
 * sections under header rows into displayList. Action methods call the SDK, copy its state and
 * progress back into the matching CityInfo, and some of them rebuild displayList.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.nordafen.library.model.GeoPoint;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 离线地图下载与管理
 */
public class OfflineMapDownloadManager {

    /**
     * Index 0 holds the group for the merged key "全国概要图+直辖市" and index 1 the "港澳" group, and each
     * later entry is another province's group; either of the first two slots stays null when no
     * province maps to it.
     */
    public List<CityGroup> provinceGroups = new ArrayList<CityGroup>();
    /**
     * Maps a city name to its CityInfo for the city matching the last known location and for the
     * overview map; clearLists does not empty it, so entries persist across refreshes.
     */
    private Map<String, CityInfo> localCityMap = new HashMap<String, CityInfo>();
    /**
     * 未下载前的列表数据
     */
    private List<CityGroup> idleProvinceGroups = new ArrayList<CityGroup>();
    /**
     * 1.正在下载的城市集合
     */
    private List<CityGroup> downloadingGroups = new ArrayList<CityGroup>();
    /**
     * 1.下载后的省级分组数据
     */
    private List<CityGroup> downloadedGroups = new ArrayList<CityGroup>();
    /**
     * 1.Show展示列表
     */
    public List<CityGroup> displayList = new ArrayList<CityGroup>();
    /**
     * 各城市数据集合(未下载,下载中,已下载)
     */
    public Map<String, CityInfo> cityInfoMap = new HashMap<String, CityInfo>();
    public OfflineMapManager offlineMapManager;

    public OfflineMapDownloadManager(Context context, OfflineMapManager.OfflineMapDownloadListener downloadListener){
        this.offlineMapManager = new OfflineMapManager(context, downloadListener);
    }

    /**
     * Leaves localCityMap and the three section lists untouched; refreshProvinces rebuilds those
     * separately.
     */
    public void clearLists(){
        provinceGroups.clear();
        cityInfoMap.clear();
    }

    /**
     * Groups the SDK's cities by key. A province that provinceType marks as the overview map or a
     * municipality uses the merged key, Hong Kong and Macau share "港澳", and any other province
     * keeps its own name. A null or empty province list returns at once and leaves all earlier
     * data in place.
     */
    public void refreshProvinces(){
        Map<String, Long> sizeMap = new HashMap<String, Long>();
        Map<String, List<CityInfo>> groupMap = new HashMap<String, List<CityInfo>>();
        List<OfflineMapProvince> provinceList = offlineMapManager.getOfflineMapProvinceList();
        if(provinceList == null || provinceList.size() == 0) {
            return;
        }

        clearLists();
        // The two placeholders reserve slots 0 and 1, so the merged and "港澳" groups come first
        // whatever the HashMap iteration order.
        provinceGroups.add(null);
        provinceGroups.add(null);
        for(int i = 0; i < provinceList.size(); i++) {
            OfflineMapProvince province = provinceList.get(i);
            String key = province.getProvinceName();
            int type = provinceType(key);
            if (type > 1){
                key = "全国概要图+直辖市";
            } else if (type >= 0 && type <= 1){
                key = "港澳";
            }
            List<CityInfo> cities = groupMap.get(key);
            if(cities == null) {
                cities = new ArrayList<CityInfo>();
            }
            // The group size adds up the provinces' getSize values, not the sizes of the cities
            // kept below.
            Long groupSize = sizeMap.get(key);
            if(groupSize == null) {
                groupSize = 0l;
            }
            Long modelSize = province.getSize();
            groupSize += modelSize;

            GeoPoint point = LocationProvider.getLastLocation();
            List<CityInfo> subCities = new ArrayList<CityInfo>();
            for(int s = 0; s < province.getCityList().size(); s++) {
                OfflineMapCity city = province.getCityList().get(s);
                // Cities whose name contains "香港" go into no list at all; a city with a null name
                // passes this check and is stored under a null key.
                if (city.getCity()==null||!city.getCity().contains("香港")){
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setCityName(city.getCity());
                    cityInfo.setSize(city.getSize());
                    cityInfo.setState(city.getState());
                    cityInfo.setProgress(city.getcompleteCode());
                    // Stores the group key rather than the SDK province name; buildDownloadedList
                    // later regroups downloaded cities by this value.
                    cityInfo.setProvinceName(key);
                    subCities.add(cityInfo);
                    cityInfoMap.put(city.getCity(),cityInfo);
                    if(point != null){
                        String currentCity = point.getCity();
                        if (currentCity != null && currentCity.equals(city.getCity())){
                            localCityMap.put(currentCity, cityInfo);
                        }
                    }
                }
            }

            // Type 2 is the overview map, whose province has exactly one city; that city goes to
            // the front of the merged group and is also added to localCityMap, so the idle list
            // can offer it.
            if(type == 2) {
                cities.addAll(0, subCities);
                localCityMap.put(subCities.get(0).cityName, subCities.get(0));
            } else {
                cities.addAll(subCities);
            }
            groupMap.put(key, cities);
            sizeMap.put(key, groupSize);
        }

        if(groupMap.size() > 0) {
            Set<String> keys = groupMap.keySet();
            for(String key : keys) {
                List<CityInfo> cities = groupMap.get(key);
                CityGroup group = new CityGroup();
                group.setGroupName(key);
                group.setCities(cities);
                group.setSize(sizeMap.get(key));

                if (key.equals("全国概要图+直辖市")){
                    provinceGroups.set(0, group);
                } else if (key.equals("港澳")){
                    provinceGroups.set(1, group);
                } else {
                    provinceGroups.add(group);
                }
            }
        }

        buildAllProvinceGroup();
        buildDownloadingList();
        buildDownloadedList();
        refreshDisplayList();
    }

    /**
     * Builds the idle list shown while nothing is downloading or downloaded. Slot 0 is kept for
     * the overview map, and each other localCityMap entry becomes a type-3 row in HashMap order.
     */
    private void buildAllProvinceGroup(){
        idleProvinceGroups.clear();
        idleProvinceGroups.add(0, null);
        Set<String> set = localCityMap.keySet() ;
        for(String key : set){
            CityInfo city = localCityMap.get(key);
            CityGroup c = new CityGroup();
            c.setType(3);
            c.setGroupName(key);
            c.setSize(city.size);
            c.setState(city.state);
            if (key.equals("全国概要图")){
                idleProvinceGroups.set(0, c);
            } else {
                idleProvinceGroups.add(c);
            }
        }
    }

    /**
     * Copies the SDK's downloading list into type-4 rows and refreshes each city's CityInfo along
     * the way. Each such city, except those skipped for "香港", must already have a CityInfo from
     * refreshProvinces.
     */
    public void buildDownloadingList(){
        downloadingGroups.clear();
        List<OfflineMapCity> downloadingCities = offlineMapManager.getDownloadingCityList();
        if (downloadingCities != null && downloadingCities.size() > 0){
            for (OfflineMapCity city : downloadingCities){
                if (city.getCity()!=null&&city.getCity().contains("香港")){
                    continue;
                }
                CityInfo inner = cityInfoMap.get(city.getCity());
                inner.setState(city.getState());
                inner.setProgress(city.getcompleteCode());

                CityGroup c = new CityGroup();
                c.setType(4);
                c.setSize(inner.size);
                c.setGroupName(city.getCity());
                c.setState(city.getState());
                c.setProgress(city.getcompleteCode());
                // Rows whose state is 0 are inserted at the front, so they come before all others
                // and in reverse SDK order; for example A(0), B(3), C(0) gives C, A, B.
                if (inner.state == 0){
                    downloadingGroups.add(0, c);
                } else {
                    downloadingGroups.add(c);
                }
            }
        }
    }

    /**
     * Groups the SDK's downloaded cities into type-5 rows by the group key stored in each
     * CityInfo, adding up the CityInfo sizes per group.
     */
    public void buildDownloadedList(){
        Map<String, Long> sizeMap = new HashMap<String, Long>();
        downloadedGroups.clear();
        Map<String, List<CityInfo>> groupMap = new HashMap<String, List<CityInfo>>();
        for(OfflineMapCity city : offlineMapManager.getDownloadOfflineMapCityList()){
            String cityName = city.getCity();
            CityInfo inner = cityInfoMap.get(cityName);
            // A downloaded city with no CityInfo ends the method before any group is built, so
            // downloadedGroups stays empty for this pass.
            if (inner == null){
                return;
            }
            // The city name is looked up as a province name; if that finds a single-city province
            // of a listed kind, the key becomes the merged key or "港澳".
            int type = provinceType(cityName);
            String key = inner.provinceName;
            if (type > 1){
                key = "全国概要图+直辖市";
            } else if (type >= 0 && type <= 1){
                key = "港澳";
            }
            List<CityInfo> cities = groupMap.get(key);
            if(cities == null) {
                cities = new ArrayList<CityInfo>();
            }
            Long _size = sizeMap.get(key);
            if(_size == null) {
                _size = 0l;
            }
            Long size = _size + inner.size;

            inner.setState(city.getState());
            if(type == 2) {
                cities.add(0, inner);
            } else {
                cities.add(inner);
            }
            groupMap.put(key, cities);
            sizeMap.put(key, size);
        }

        if(groupMap.size() > 0) {
            // Records whether the merged group is already placed, so that "港澳" goes right after it
            // or to the front. Either HashMap order gives merged, then "港澳", then the rest: if
            // "港澳" comes first it sits at 0, and inserting the merged group at 0 moves it to 1.
            boolean haoughsea = false;
            Set<String> keys = groupMap.keySet();
            for(String key : keys) {
                List<CityInfo> cities = groupMap.get(key);
                CityGroup group = new CityGroup();
                group.setGroupName(key);
                group.setCities(cities);
                group.setType(5);
                group.setSize(sizeMap.get(key));

                if (key.equals("全国概要图+直辖市")){
                    haoughsea = true;
                    downloadedGroups.add(0, group);
                } else if (key.equals("港澳")){
                    if (haoughsea){
                        downloadedGroups.add(1, group);
                    } else {
                        downloadedGroups.add(0, group);
                    }
                } else {
                    OfflineMapProvince province = offlineMapManager.getItemByProvinceName(key);
                    group.setGroupName(province.getProvinceName());
                    downloadedGroups.add(group);
                }
            }
        }
    }

    /**
     * Returns the index in the array below when the named province has exactly one city and that
     * city's name matches an entry, otherwise -1. 0 and 1 are Hong Kong and Macau, 2 is the
     * overview map, and 3 to 6 are the four municipalities. For example, a province whose only
     * city is "上海市" gives 4, which callers map to the merged key.
     */
    public int provinceType(String province){
        String[] cities = {"香港特别行政区", "澳门特别行政区", "全国概要图", "北京市", "上海市", "天津市", "重庆市"};
        OfflineMapProvince item = offlineMapManager.getItemByProvinceName(province);
        if (item == null){
            return -1;
        }
        List<OfflineMapCity> subCities = item.getCityList();
        if (subCities.size() == 1){
            for (int i = 0; i < cities.length; i++){
                String _city = subCities.get(0).getCity();
                if (cities[i].equals(_city)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Types 0, 1 and 2 give the recommended, downloading and downloaded headers; any other value
     * returns a CityGroup with only its default fields.
     */
    private CityGroup createHeader(int type){
        CityGroup header = new CityGroup();
        switch (type){
            case 0:
                header.setType(0);
                header.setGroupName("推荐列表");
                header.setActionText("批量选择");
                break;
            case 1:
                header.setType(1);
                header.setGroupName("正在下载");
                header.setActionText("批量选择");
                break;
            case 2:
                header.setType(2);
                header.setGroupName("下载完成");
                header.setActionText("批量选择");
                break;
        }
        return header;
    }

    /**
     * A city with no CityInfo counts as needing a download; a known city counts only when its
     * state is 5 or 6.
     */
    public boolean needsDownload(String cityName){
        CityInfo city = cityInfoMap.get(cityName);
        if (city == null){
            return true;
        }
        int state = city.state;
        return state == 6 ||
                state == 5;
    }

    /**
     * Sections always come in this order: the recommended header with the idle list, but only
     * while both other sections are empty, then the downloading rows, then the downloaded groups,
     * each under its own header.
     */
    public void refreshDisplayList(){
        LogHelper.logError("@@@", "reFreshDowLoad: ");
        displayList.clear();
        /**
         * 1.未下载
         */
        if (downloadingGroups.size() == 0 && downloadedGroups.size() == 0){
            CityGroup recommen = createHeader(0);
            displayList.add(recommen);
            displayList.addAll(idleProvinceGroups);
        }

        /**
         * 2.正在下载
         */
        if(downloadingGroups.size() > 0){
            CityGroup downloading = createHeader(1);
            displayList.add(downloading);
            displayList.addAll(downloadingGroups);
        }

        /**
         * 3.已经下载
         */
        if(downloadedGroups.size() > 0){
            CityGroup downloaded = createHeader(2);
            displayList.add(downloaded);
            displayList.addAll(downloadedGroups);
        }
    }

    public void startDownload(String cityName){
        // Evaluated before the download call, because that call can change the city's state.
        boolean needDownload = needsDownload(cityName);
        try {
            offlineMapManager.downloadByCityName(cityName);
        } catch (QualelinException e) {
            e.printStackTrace();
        }
        OfflineMapCity city = offlineMapManager.getItemByCityName(cityName);
        CityInfo inner = cityInfoMap.get(cityName);
        // A city missing from cityInfoMap gets a new CityInfo built from the SDK record, with no
        // province name set.
        if(inner == null) {
            inner = new CityInfo();
            inner.setCityName(city.getCity());
            inner.setProgress(city.getcompleteCode());
            inner.setState(city.getState());
            inner.setSize(city.getSize());
        } else {
            inner.setProgress(city.getcompleteCode());
            inner.setState(city.getState());
        }
        cityInfoMap.put(cityName, inner);

        // The new row goes to the front of the downloading section. If it is the first one, all
        // sections are rebuilt from the SDK, and buildDownloadingList replaces this row with rows
        // from the SDK's own list.
        if (needDownload){
            //新增item到下载列表
            CityGroup downloading = new CityGroup();
            downloading.setGroupName(inner.cityName);
            downloading.setType(4);
            downloading.setState(inner.state);
            downloading.setSize(inner.size);
            downloading.setProgress(inner.progress);
            downloadingGroups.add(0, downloading);
            if (downloadingGroups.size() == 1){
                buildAllProvinceGroup();
                buildDownloadingList();
                buildDownloadedList();
            }
        }
        refreshDisplayList();
    }

    public int getDownloadingCount(){
        return downloadingGroups.size();
    }

    /**
     * Uses the same condition as refreshDisplayList: idle rows count only while no downloading or
     * downloaded rows exist.
     */
    public int getIdleProvinceCount(){
        if (downloadingGroups.size() > 0 || downloadedGroups.size() > 0){
            return 0;
        }
        return idleProvinceGroups.size();
    }

    public int getDownloadedCount(){
        return downloadedGroups.size();
    }

    /**
     * Rebuilds every section without reloading provinces, so cityInfoMap must already be filled.
     */
    public void rebuildAll(){
        displayList.clear();
        buildAllProvinceGroup();
        buildDownloadingList();
        buildDownloadedList();
        refreshDisplayList();
    }

    /**
     * Cities with no CityInfo are ignored; the put stores the same object again.
     */
    public void refreshCity(String cityName){
        CityInfo inner = cityInfoMap.get(cityName);
        if (inner == null){
            return;
        }
        OfflineMapCity city = offlineMapManager.getItemByCityName(cityName);
        inner.setState(city.getState());
        inner.setProgress(city.getcompleteCode());
        cityInfoMap.put(cityName, inner);
    }

    /**
     * An SDK error is only printed; the city's CityInfo is still resynced afterwards, and it must
     * already exist.
     */
    public void stopCity(String cityName){
        try {
            offlineMapManager.stopCity(cityName);
        } catch (QualelinException e) {
            e.printStackTrace();
        }
        OfflineMapCity city = offlineMapManager
                .getItemByCityName(cityName);
        CityInfo inner = cityInfoMap.get(cityName);
        inner.setState(city.getState());
        inner.setProgress(city.getcompleteCode());
    }

    /**
     * Uses the same SDK call as startDownload, but adds no row and leaves displayList as it is.
     */
    public void resumeCity(String cityName){
        try {
            offlineMapManager.downloadByCityName(cityName);
        } catch (QualelinException e) {
            e.printStackTrace();
        }
        OfflineMapCity city = offlineMapManager.getItemByCityName(cityName);
        CityInfo inner = cityInfoMap.get(cityName);
        inner.setState(city.getState());
        inner.setProgress(city.getcompleteCode());
    }

    /**
     * header indexes a row in displayList. A child of -1 means that row is a downloading item to
     * drop; otherwise child indexes a city inside a downloaded group, and a group left empty is
     * removed. displayList is then rebuilt and the SDK manager restarted.
     */
    public void deleteCity(String cityName, int header, int child) {
        offlineMapManager.remove(cityName);
        OfflineMapCity city = offlineMapManager.getItemByCityName(cityName);
        CityInfo inner = cityInfoMap.get(cityName);
        inner.setState(city.getState());
        inner.setProgress(city.getcompleteCode());

        if (child == -1){
            CityGroup group = displayList != null &&
                    displayList.size() >= header ? displayList.get(header)
                    : null;
            downloadingGroups.remove(group);

        } else {
            CityGroup group = displayList != null
                    && displayList.size() >= header ? displayList.get(header)
                    : null;
            if (group != null && group.cities != null){
                group.cities.remove(child);
                if(group.cities.size() == 0) {
                    downloadedGroups.remove(group);
                } else {
                    int indxof = downloadedGroups.indexOf(group);
                    downloadedGroups.set(indxof, group);
                }
            }
        }
        refreshDisplayList();
        offlineMapManager.restart();
    }

    /**
     * Finds the downloading row by city name and changes its state and progress in place, but only
     * while that row is in displayList; because displayList holds the same object, the change
     * shows without a rebuild.
     */
    public void updateProgress(String cityName, int state, int progress){
        if(TextUtils.isEmpty(cityName) || displayList == null || displayList.size() == 0) {
            return;
        }
        CityGroup curGroup = null;
        for(int i = 0; i < downloadingGroups.size(); i++){
            CityGroup group = downloadingGroups.get(i);
            if(cityName.equals(group.groupName)) {
                curGroup = group;
                break;
            }
        }
        if(curGroup != null) {
            int index = displayList.indexOf(curGroup);
            if(index >= 0) {
                curGroup.setState(state);
                curGroup.setProgress(progress);
            }
        }
    }

    /**
     * 恢复下载
     */
    public void resumeDownloads(){
        if(downloadingGroups == null || downloadingGroups.size() == 0){
            return;
        }
        for(int i = 0; i < downloadingGroups.size(); i++) {
            CityGroup group = downloadingGroups.get(i);
            // Groups whose cityCount is 104 are skipped, and each of the others is resumed in
            // turn.
            if(group.cityCount != 104) {
                resumeCity(group.groupName);
            }
        }
    }

    public void destroy(){
        if(offlineMapManager != null) {
            offlineMapManager.destroy();
        }
    }
}
