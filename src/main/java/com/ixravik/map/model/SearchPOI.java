package com.ixravik.map.model;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.model.template.PoiLayoutTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A POI with per-module layout templates, a recommend flag, child geometry POIs and point, line or
 * area coordinates.
 */
public interface SearchPOI extends POI {

	/**
	 * The map is keyed by module, and getTemplateDataMap() reads it back.
	 */
	public void setTemplateDataMap(Map<Integer, PoiLayoutTemplate> poiTem); 
	
	/*****
	 * Getting Poi data of each module.
	 * 
	 * @return the template data of Poi, keyed by module
	 */
	public Map<Integer, PoiLayoutTemplate> getTemplateDataMap() ;
	
	
	/**
	 * 获取当前Poi的推荐标志位
	 */
	public int getRecommendFlag();
	
	
	/**
	 * 设置Poi的子几何数据
	 * 
	 * @param childPois
	 */
	public void setGeoChildPois(Collection<? extends POI> childPois);
	
	
	/**
	 * 存储点线面坐标数据的接口
	 */
	public void setCoords(ArrayList<ArrayList<GeoPoint>> coords);
	
	
}
