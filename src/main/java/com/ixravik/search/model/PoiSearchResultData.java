/*
 * Holds one POI search result state: an accumulated POI list, an optional address-mark POI, paging
 * counters, focus indices and bus or route suggestion lists. setPoiResults appends pages of
 * results or replaces them, getDownloadPoiPage turns the list size into a count of 10-item pages,
 * and getPoiResultWithGeo slices one such page, putting the address-mark POI first on page 1.
 * clearData and reset both return most fields to their defaults, and reset also clears conditions,
 * cities and view-city flags and raises isReset, which setReset can lower again. Both parse
 * methods and save or restore do no work, and hasData always reports true.
 */
package com.ixravik.search.model;

import android.net.Uri;
import android.os.Bundle;

import com.ixravik.map.model.IPoiSearchResult;
import com.ixravik.map.model.POI;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.PoiSearchUrlWrapper;

public class PoiSearchResultData implements IPoiSearchResult {
    public static final int DEFAULT_TQUERY = 0;
    private String key;
    /**
     * No method in this class changes errorCode or errorMessage, so getErrorCode always returns 1
     * and getErrorMessage always returns an empty string.
     */
    private int errorCode = 1;
    private String errorMessage = "";
    private int searchType = 0;
    private int searchPage;
    private ArrayList<Condition> conditionsData;
    private Condition condition;
    /**
     * Holds one of the POI_SHOW_TYPE_ constants below, and reset puts it back to NONE.
     */
    private int poiShowType = POI_SHOW_TYPE_NONE;
    public static final int POI_SHOW_TYPE_NONE = 0;
    public static final int POI_SHOW_TYPE_GEO = 1;
    public static final int POI_SHOW_TYPE_POI = 2;
    private long adCode;
    private String searchName = null;
    /**
     * The list fields declared final are emptied in place by clearData and reset and never
     * replaced, so a list a caller got earlier from getWordSuggestion stays the live list.
     */
    private final ArrayList<String> wordSuggest = new ArrayList<String>(0);
    private final ArrayList<POI> cities = new ArrayList<POI>(0);

    private PoiSearchUrlWrapper wrapper;
    @Override
    public int getPoiShowType() {
        return poiShowType;
    }

    @Override
    public void setPoiShowType(int poiShowType) {
        this.poiShowType = poiShowType;
    }

    private boolean isLocSelf = false;

    @Override
    public boolean isLocSelf() {
        return isLocSelf;
    }

    /**
     * POIs accumulate here across pages and are read back in slices of 10 by getPoiResultWithGeo.
     */
    private ArrayList<POI> poiResults = new ArrayList<POI>();

    private POI addressMarkPoi = null;

    /**
     * Total page count as set by setTotalPoiPage, which is separate from the downloaded-page count
     * worked out from poiResults.
     */
    private int poiPage = 1;

    private int poiTotalSize = 0;
    
    private int curPoiPage = 1;

    /** focus poi index */
    private int focusedPoiIndex = 0;

    /**
     * -1 means no child is focused, and both clearData and reset restore that value.
     */
    private int childFocusIndex = -1;

    private ArrayList<Bus> busResults = new ArrayList<Bus>(0);

    private String cityCode = "";

    /** index of the focused bus station */
    private int focus_station_index = -1;
    public int is_current_city = 0;
    public int is_view_city = 0;
    public String target_view_city = "";

    /** bus route result */
    private final ArrayList<String> startWordSuggestions = new ArrayList<String>(0);
    private final ArrayList<String> endWordSuggestions = new ArrayList<String>(0);
    private final ArrayList<POI> startPois = new ArrayList<POI>(0), endPois = new ArrayList<POI>(0);
    private final ArrayList<POI> startCities = new ArrayList<POI>(0), endCities = new ArrayList<POI>(0);
    private int endTypeForRoute = DEFAULT_TQUERY;

    private boolean isReset = true;


    @Override
    public Class<PoiSearchResultData> getClassType() {
        return PoiSearchResultData.class;
    }


    @Override
    public int getEndTypeForRoute() {
        return endTypeForRoute;
    }
    
    /** number of pages of 10 results already downloaded */
    @Override
    public int getDownloadPoiPage(){
        // Ceiling division by 10, for example 25 results give (25 + 9) / 10 = 3 pages, and an
        // empty or null list gives 1, so page 1 is always in range.
        return poiResults != null && poiResults.size() > 0 ? (poiResults.size() + 10 -1 ) / 10 : 1;
    }

    @Override
    public ArrayList<POI> getPoiResults() {
      return poiResults;
    }

    @Override
    public ArrayList<POI> getPoiResultWithGeo(int curPage) {
        // The address-mark POI only counts for page 1, so a later page with no POIs still returns
        // null or an empty list.
        boolean hasGeo = addressMarkPoi != null && curPage == 1;
        if ((poiResults == null || poiResults.size() == 0) && ! hasGeo) {
            return null;
        }
        // Pages outside 1 to the downloaded-page count return null.
        if (curPage <= 0 || curPage > getDownloadPoiPage()) {
            return null;
        }
        ArrayList<POI> result = new ArrayList<POI>();
        // For page 3 of 25 POIs, start is 20 and end is 29, which is clamped to 24, so the length
        // is 5, and end becomes 25 as the exclusive subList bound, giving items 20 to 24.
        int start = (curPage - 1) * 10;
        int end = start + 10 - 1;
        // Any exception is logged and the list built so far is returned instead of the exception
        // being raised.
        try {
            end = end > poiResults.size() - 1 ? poiResults.size() - 1 : end;
            int length = end - start + 1;
            
            // With no POIs but an address-mark POI, end goes from -1 to 0, so the subList step is
            // skipped and only the address-mark POI is returned.
            if (length > 0 || hasGeo) {
                if (curPage == 1 && addressMarkPoi != null) {
                    // This changes the shared addressMarkPoi object every time page 1 is built,
                    // not a copy of it.
                    addressMarkPoi.setIconId(140);
                    result.add(addressMarkPoi);
                }
                end = end + 1;
                if (end > 0) {
                    result.addAll(poiResults.subList(start, end));
                }
                
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    @Override
    public void setPoiResults(ArrayList<POI> results, boolean isClearExistPoiResults) {
        // Recreates the list if it is null, so the addAll below has a target.
        if (poiResults == null) {
            poiResults = new ArrayList<POI>();
        }
        if (isClearExistPoiResults) {
            poiResults.clear();
        }
        // results must be non-null, because ArrayList.addAll throws on a null collection.
        poiResults.addAll(results);
    }

    /**
     * Unlike reset, this leaves poiShowType, the conditions, startCities and endCities, the city
     * flags and isReset as they are.
     */
    public void clearData() {
        focusedPoiIndex = 0;
        childFocusIndex = -1;
        wordSuggest.clear();
        cities.clear();
        isLocSelf = false;
        poiResults.clear();
        addressMarkPoi = null;
        poiPage = 1;
		curPoiPage = 1;
        poiTotalSize = 0;
        busResults.clear();
        cityCode = "";
        focus_station_index = -1;
        startWordSuggestions.clear();
        endWordSuggestions.clear();
        startPois.clear();
        endPois.clear();
        endTypeForRoute = DEFAULT_TQUERY;
    }

    @Override
    public void reset() {
        // Conditions are cleared in place only when they exist, and no method here ever creates
        // them.
        poiShowType = POI_SHOW_TYPE_NONE;
        if (conditionsData != null) {
            conditionsData.clear();
        }
        if (condition != null) {
            condition.clear();
        }

        focusedPoiIndex = 0;
        childFocusIndex = -1;
        wordSuggest.clear();
        cities.clear();
        isLocSelf = false;
        poiResults.clear();
        poiPage = 1;
		curPoiPage = 1;
        poiTotalSize = 0;
        busResults.clear();
        cityCode = "";
        focus_station_index = -1;
        startCities.clear();
        endCities.clear();
        startWordSuggestions.clear();
        endWordSuggestions.clear();
        startPois.clear();
        endPois.clear();
        endTypeForRoute = DEFAULT_TQUERY;
        is_current_city = 0;
        is_view_city = 0;
        target_view_city = "";
        addressMarkPoi = null;

        // Marks the state as fresh until a caller lowers it through setReset.
        isReset = true;
    }

    @Override
    public void setFocusStationIndex(int focusStationIndex) {
        this.focus_station_index = focusStationIndex;
    }

    @Override
    public int getFocusedPoiIndex() {
        return focusedPoiIndex;
    }

    @Override
    public void setFocusedPoiIndex(int index) {
        this.focusedPoiIndex = index;
    }

    @Override
    public String getSearchKeyword(){
        return searchName;
    }

    @Override
    public void setSearchKeyword(String keywork){
        searchName = keywork;
    }

    @Override
    public int getCurPoiPage() {
        return curPoiPage;
    }
    @Override
    public void setCurPoiPage(int pager) {
        curPoiPage = pager;
    }
    @Override
    public void setTotalPoiSize(int size) {
        poiTotalSize = size;
    }
    @Override
    public int getTotalPoiSize() {
        return poiTotalSize;
    }
    @Override
    public int getTotalPoiPage() {
        // Returns the stored total page count, not the page count derived from the downloaded
        // POIs.
        return poiPage;
    }
    
    @Override
    public void setTotalPoiPage(int pager) {
        poiPage = pager;
    }
    @Override
    public ArrayList<String> getWordSuggestion() {
        return wordSuggest;
    }
    @Override
    public ArrayList<Condition> getConditions() {
        return conditionsData;
    }
    @Override
    public Condition getCondition() {
        return condition;
    }
    @Override
    public boolean isReset() {
        return isReset;
    }
    @Override
    public void setReset(boolean isReset) {
        this.isReset = isReset;

    }
    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public void setAdCode(long adcode) {
        this.adCode = adcode;
    }

    @Override
    public long getAdCode() {
        return adCode;
    }

    @Override
    public int getFocusStationIndex() {
        return focus_station_index;
    }

    /**
     * Always reports true, whatever the lists hold.
     */
    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public Bundle parse(Uri uri) {
        Bundle bundle = new Bundle();

        return bundle;
    }

    @Override
    synchronized public boolean parse(JSONObject json) {
        // always be true
        return true;
    }

    @Override
    public void saveData() {

    }

    @Override
    public void restoreData() {

    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }
    @Override
    public void setSearchPage(int page) {
        searchPage = page;
    }
    @Override
    public int getErrorCode() {
        return errorCode;
    }
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
    @Override
    public void setFocusChildIndex(int index) {
        childFocusIndex = index;
    }
    @Override
    public int getFocusChildIndex() {
        return childFocusIndex;
    }
    @Override
    public void setRequest(PoiSearchUrlWrapper rawWrapper) {
        wrapper = rawWrapper;
    }
    @Override
    public PoiSearchUrlWrapper getRequest() {
        return wrapper;
    }
    /**
     * No method here assigns searchType, so this always returns 0.
     */
    @Override
    public int getSearchType() {
        return searchType;
    }
}
