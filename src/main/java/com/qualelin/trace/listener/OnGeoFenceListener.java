package com.qualelin.trace.listener;

import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.fence.AlarmResult;
import com.qualelin.trace.module.response.fence.FenceCreateResult;
import com.qualelin.trace.module.response.fence.FenceResult;
import com.qualelin.trace.module.response.fence.HisAlarmResult;

/**
 * 地理围栏的回调函数
 * 
 * 
 */
public abstract class OnGeoFenceListener {

	/**
	 * 
	 * 请求失败
	 * 
	 * @param result
	 *            错误信息
	 */

	public abstract void onRequestFailedCallback(Result result);


   /**
    * 删除围栏回调函数
    * @param result
    */
	public void onDeleteFenceCallback(Result result) {

	}

	/**
	 * 
	 * 更新围栏回调函数
	 * @param result
	 */
	public void onUpdateFenceCallback(Result result) {

	}

   /**
    * 创建圆形围栏回调
    * @param result
    */
	public void onCreateCircularFenceCallback(FenceCreateResult result) {

	}

	/**
	 * 
	 * 创建多边形围栏回调函数
	 * @param result
	 */
	public void onCreateVertexesFenceCallback(FenceCreateResult result) {

	}

	/**
	 * 
	 * 查询监测状态回调函数
	 * @param result
	 */
	public void onQueryMonitoredStatusCallback(AlarmResult result) {

	}

	/**
	 * 
	 * 获取围栏列表回调函数
	 * @param result
	 */
	public void onQueryFenceListCallback(FenceResult result) {

	}

	/**
	 * 
	 * 查询历史围栏警告信息回调函数
	 * @param result
	 */
	public void onQueryHistoryAlarmCallback(HisAlarmResult result) {

	}
}
