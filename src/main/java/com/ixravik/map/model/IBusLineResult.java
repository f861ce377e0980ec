/*
 * Declares a paged search result tied to a city and a keyword. It stores city and area codes, the
 * keyword, filter conditions and word suggestions. It also tracks the current and total page, the
 * total size, and which child, POI or station is focused. Implementations fill themselves either
 * from a Uri, which returns a Bundle, or from a JSONObject, which returns a boolean.
 */
package com.ixravik.map.model;

import android.net.Uri;
import android.os.Bundle;

import com.ixravik.search.model.Condition;

import java.util.ArrayList;

import org.json.JSONObject;

public interface IBusLineResult extends IResultData {
	public void setCityCode(String cityCode);
	
	public String getCityCode();
	
	public void setAdCode(long adCode);
	
	public long getAdCode();
	
	public void setSearchKeyword(String key);
	
	public String getSearchKeyword();
	
	public ArrayList<Condition> getConditions();
	
	public boolean isReset();
	
	public void setReset(boolean isReset);
	
	public ArrayList<String> getWordSuggestion();
	
	public void setCurPoiPage(int curPoiPage);
	
	public int getCurPoiPage();
	
	public void setFocusChildIndex(int index);
	
	public int getFocusChildIndex();
	
	public void setFocusedPoiIndex(int index);
	
	public int getFocusedPoiIndex();
	
	public void setFocusStationIndex(int index);
	
	public int getFocusStationIndex();
	
	public void setTotalPoiPage(int totalPage);
	
	public int getTotalPoiPage();
	
	public void setTotalPoiSize(int totalSize);
	
	public int getTotalPoiSize();
	
	public Bundle parse(Uri uri);
	
	public boolean parse(JSONObject object);
	
	public void setSearchPage(int pager);
}
