/*
 * Common contract for search and route results: clearing, data checks, type and cache key, saving
 * and restoring.
 */
package com.ixravik.map.model;

import java.io.Serializable;

/**
 * 检索和路线结果的公共部分：清空、是否有数据、结果类型和缓存键、保存与恢复。
 */
public interface IResultData extends Serializable {

	public void reset();

	public boolean hasData();

	public Class<?> getClassType();

	public String getKey();

	public void setKey(String key);

	public void saveData();

	public void restoreData();
}
