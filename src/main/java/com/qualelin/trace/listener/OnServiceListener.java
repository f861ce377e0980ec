package com.qualelin.trace.listener;

import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.data.DataResult;

/**
 * 
 * 各种服务上报的回调函数
 * 
 *
 */ 
public abstract class OnServiceListener {


/**
* 
* 请求失败
* 
* 
* @param result 错误信息
*/

public abstract void onRequestFailedCallback(Result result);
    /**
     *  请求成功的回调函数
     * @param dataResult 返回的数据
     */
	public void onRequestSucessCallback(DataResult dataResult){
		
	}


}
