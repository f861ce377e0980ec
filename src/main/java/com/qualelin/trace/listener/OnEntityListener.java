package com.qualelin.trace.listener;

import com.qualelin.trace.module.TraceLocation;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.entity.EntityCloumnResult;
import com.qualelin.trace.module.response.entity.EntityResult;

/**
 * 实时上报的回调函数
 * 
 * 
 */
public abstract class OnEntityListener {

	/**
	 * 
	 * 请求失败
	 * 
	 * @param result
	 *            错误信息
	 */

	public abstract void onRequestFailedCallback(Result result);

	/*
	 * 
	 * 新增 entity回调。 entity新增成功的回调
	 * 
	 * 
	 * @param resut
	 */
	public void onAddEntityCallback(Result resut) {

	}

	/*
	 * 
	 * 更新 entity回调。 entity更新成功的回调
	 * 
	 * 
	 * @param result
	 */

	public void onUpdateEntityCallback(Result result) {

	}

	/*
	 * 
	 * 删除 entity回调。 entity删除请求操作成功的回调
	 * 
	 * 
	 * @param result
	 */
	public void onDeleteCallback(Result result) {

	}

	/**
	 * 
	 * 添加 Entity 列回调。 Entity 列添加成功的回调
	 * 
	 * @param result
	 *            添加 Entity 列的结果
	 */
	public void onAddEntityColumn(Result result) {

	}

	/**
	 * 
	 * 查询 Entity 列回调。 Entity 列查询成功的回调
	 * 
	 * @param columnResult
	 *            Entity 列的查询结果
	 * 
	 * @see EntityCloumnResult
	 */
	public void onQueryEntityColumn(EntityCloumnResult columnResult) {

	}

	/**
	 * 
	 * listEntity请求回调。
	 * 
	 * @param entityResult
	 *            entity最新点描述信息
	 */
	public void onListEntityCallback(EntityResult entityResult) {

	}

	/**
	 * 删除 Entity 列的回调。
	 * 
	 * @param result
	 *            删除 Entity 列的结果
	 */
	public void onDeleteEntityColumn(Result result) {

	}

	/**
	 * 定位回调函数
	 * 
	 * @param location
	 *            自定义的定位封装类
	 * 
	 */
	public void onReceiveLocation(TraceLocation location) {

	}
}
