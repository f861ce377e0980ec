package com.qualelin.streetview.truevision;

import com.qualelin.streetview.moudle.StationInfoEx;

import java.util.List;

/**
 * Listener for street view loading: start, per-station results, image progress, completion,
 * cancellation, errors and location changes.
 */
public interface TruevisionCallback
{
	/**
	 * 开始载入数据
	 */
	void onStart();

	/**
	 * 错误
	 */
	void onError(int nErrID, String message, int level);

	/**
	 * 数据载入完成
	 * 
	 * @param nStationSize
	 *            载入的街景数据数量
	 */
	void onStationsLoaded(int nStationSize,List<StationInfoEx> vList);
	/**
	 * 街景数据载入完成
	 */
	void onFinish();
	/**
	 * Reports one loaded station.
	 */
	public void onStationLoaded(StationInfoEx station);

	/**
	 * 图片加载进度
	 * 
	 * @param state
	 *            图片是否加载完成
	 * @param percent
	 *            当前加载百分比
	 * @param bitmapId
	 *            图片id
	 */
	void onProgress(boolean state, int percent, int bitmapId);

	/**
	 * 取消街景数据载入
	 */
	void onCancel();

	/**
	 * 位置改变
	 */
	void onLocationChanged(boolean state, int MsgId, int nErrCode);

}
