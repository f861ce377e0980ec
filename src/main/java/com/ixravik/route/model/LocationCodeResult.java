package com.ixravik.route.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Per-segment traffic status keyed by segment id; res_stat 0 marks success before res_hash is
 * read.
 */
public class LocationCodeResult implements Serializable {
	/**
	 * 路况情况  用map保存每一个路段的情况 路段Id为key 路段的状态为value
	 */
	public HashMap<String, SegLocationCodeStatus> res_hash = new HashMap<String, SegLocationCodeStatus>();
	/**
	 * 返回码 ： 0 : 正确  1:错误（包含所有错误 不细分）
	 */
	public int res_stat;
	/**
	 * 出错消息
	 */
	public String res_msg;
	/**
	 * 返回时间
	 */
	public int res_time;
}
