/*
 * Holds a bit set that says which map overlay controls may be shown. It pushes every change to the
 * IMMap it was given through resetViewState, which reads the set back via isViewEnable. A null map
 * only skips that refresh.
 */
package com.ixravik.map.core;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public class MapCustomizeManager {

	public static final int VIEW_ALL = -1;
	public static final int VIEW_DEFAULT = -65;
	/**
	 * The initial viewFlags is VIEW_SPECIFIC. In two's complement, -449 has every bit set except
	 * bits 6 to 8, so by default VIEW_MAP_RQBXY_SEARCH, VIEW_MAP_TRACK and VIEW_MAP_STREETVIEW are
	 * off and the others are on.
	 */
	public static final int VIEW_SPECIFIC = -449;

	public static final int VIEW_GPS = 1 << 0;
	public static final int VIEW_ZOOM = 1 << 2;
	public static final int VIEW_TRAFFIC_LAYOUT = 1 << 3;
	public static final int VIEW_MAPLAYER_SWITCH = VIEW_TRAFFIC_LAYOUT << 1;
	public static final int VIEW_TRAFFIC_CONDITION = VIEW_MAPLAYER_SWITCH << 1;
	public static final int VIEW_MAP_RQBXY_SEARCH = VIEW_TRAFFIC_CONDITION << 1;
	public static final int VIEW_MAP_TRACK = VIEW_MAP_RQBXY_SEARCH << 1;
	public static final int VIEW_MAP_STREETVIEW = VIEW_MAP_TRACK << 1;

	// 控制界面上的部件的显示与隐藏
	private int viewFlags = VIEW_SPECIFIC;


	private IMMap map;

	public MapCustomizeManager(IMMap map) {
		super();
		this.map = map;
	}

	/**
	 * 使能某个或组视窗
	 *
	 * @param flags
	 *            指定的视窗的位组合（借助MapCustomizeManager的成员变量来描述）
	 */
	public void enableView(int flags) {
		viewFlags = viewFlags | flags;
		if (map != null) {
			map.resetViewState();
		}
	}

	/**
	 * 禁止某个或组视窗
	 * 
	 * @param flags
	 *            指定的视窗的位组合（借助MapCustomizeManager的成员变量来描述）
	 */
	public void disableView(int flags) {
		// Clears only the given bits. For example, disableView(VIEW_GPS) clears bit 0 and leaves
		// all the others.
		viewFlags = viewFlags & ~flags;
		if (map != null) {
			map.resetViewState();
		}
	}

	/**
	 * 判断某个视窗是否使能
	 * 
	 * @param viewFlag
	 *            视窗位（借助MapCustomizeManager的成员变量来描述）
	 * @return true-使能; false-禁用
	 */
	public boolean isViewEnable(int viewFlag) {
		return (viewFlag & viewFlags) > 0;
	}

	/**
	 * 恢复地图视窗的显示状态
	 */
	public void resume() {
		if (map != null) {
			map.resetViewState();
		}
	}

}
