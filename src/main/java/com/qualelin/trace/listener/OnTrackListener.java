/*
 * Callback base for track column and history-track requests: subclasses must implement the failure
 * callback, while every other hook has an empty default body, so a caller overrides only the
 * results it needs.
 */
package com.qualelin.trace.listener;

import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.TrackCloumnResult;
import com.qualelin.trace.module.response.track.TrackResult;

import java.util.Map;

/**
 * 
 * 轨迹查询以及动态属性回调
 * 
 *
 */
public abstract class OnTrackListener {


/**
* 
* 请求失败
* 
* 
* @param result 错误信息
*/

public abstract void onRequestFailedCallback(Result result);


    public void onQueryTrackColumn(TrackCloumnResult columnResult){
    	
    }
    
    // 查询历史轨迹
   public  void  onQueryHistoryTrackCallback(TrackResult trackResult){
	   
   }
   
   public void onDeleteTrackColumn(Result result) {
		
	}
   
   public void onAddTrackColumn(Result result) {
		
	}
   
   //请求成功的回调
    public void onRequestSucessCallback(String result){
	   
   }
   /**
    * 
    * 获取动态属性的回调函数
    * 
    */
    public Map onTrackAttrCallback(){
    	// The default supplies no map; a subclass overrides this to return one.
    	return null;
    }
}
