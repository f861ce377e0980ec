/*
 * Contract for a walking-route result. It stores the foot navigation result together with its
 * start and end POIs and a city code, and exposes separate from and to city codes. It also parses
 * raw route bytes, tracks a station count and the focused station, and carries an Intent.
 */
package com.ixravik.route.model;

import android.content.Intent;

import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;

public interface IFootRouteResult extends IRouteResultData{
    OnFootNaviResult getOnFootNaviResult();

    void setOnFootNaviResult(POI startPOI, POI endPOI, OnFootNaviResult onFootNaviResult, String cityCode);

    /** 获取途经station的数量*/
    public int getStationsCount();
    public void setStationsCount(int count);
   
    /** 获得当前的站台*/
    public int getFocusStationIndex();
    public void setFocusStationIndex(int index);
    
    public String getFromCityCode();
    public String getToCityCode();
    public OnFootNaviResult getOnFootPlanResult();
    /** 解析路线数据 */
    boolean parseData(byte[] data);
    
    Intent getArgIntent();
    void setArgIntent(Intent intent);
    
    byte[] getRouteData();
}
