/*
 * Wraps one SharedPreferences file, opened in private mode through the plugin manager's
 * application, with typed getters and setters keyed by enum constants. The file name is the
 * SharePreferenceName constant's name() and each key is a SharePreferenceKeyEnum constant's
 * name(), so renaming a constant changes the stored file or key and leaves existing data behind.
 * Each put opens its own editor and calls apply(), so later gets see the value at once while the
 * disk write runs in the background.
 */
package com.ixravik.map.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordafen.plugin.IMPluginManager;

/**
 * 应用的偏好设置。每个 {@link SharePreferenceName} 是一个偏好文件，
 * 键为 {@link SharePreferenceKeyEnum} 的名字；写入立即生效。
 */
public class MapSharePreference {

	/**
	 * 偏好文件
	 */
	public enum SharePreferenceName {
		/**
		 * Each constant's exact spelling is a file name on disk, so existing constants must keep
		 * their spelling.
		 */
		SharedPreferences, user_setting, base_path, appDownloadUrl, user_route_method_info
	}

	/**
	 * 偏好键
	 */
	public enum SharePreferenceKeyEnum {
		/**
		 * Only name() is persisted, so order does not matter but spelling does; renaming a
		 * constant loses the value saved under the old key.
		 */
		AppInstallDialog, CrossStatus, Date, Disclaimer, Email, FinishName, GetJsonTime, Hotcity,
		IsBackgroundDownload, IsDownload, IsForceUpdateApp, LockMapAngle, Mobile, NaviMapMode, NaviModeSet,
		NeedForceUpdateVersion, NextShowImageIndex, Perspective, Pwd, SPLAHS_JSON, ShowzoomBtn, SoundMode,
		UpdateApp, UpdateDesc, UpdateMapName, UpdateMapUrl, UpdateUrl, UpdateUseApp, VersionCode, X, Y, Z,
		agree_navi_declare, app_uct, car_method, guide_map_show, id, ignore_login, is3DMode,
		is_first_start_app, is_login, last_route_type, mapProgress, mapVersion, map_base_path,
		offline_data_storage, offline_data_storage_sdcard, qucik_login, rseat, satellite, screenon,
		showAccurate, streetview, track_guide, track_pause, traffic, updateFileName, wifiAutoUpdateEnabled,
		wifiAutoUpdateOfflineMapEnabled
	}

	private final SharedPreferences mPreferences;

	public MapSharePreference(SharePreferenceName name) {
		mPreferences = IMPluginManager.getApplication().getSharedPreferences(name.name(), Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	/**
	 * Returns a new editor on each call; several changes made on one editor are stored together
	 * when it is committed or applied once.
	 */
	public SharedPreferences.Editor edit() {
		return mPreferences.edit();
	}

	/**
	 * 把尚未写入磁盘的修改同步写入。
	 */
	public void commit() {
		// Runs commit on a fresh editor that carries no changes of its own; it blocks the calling
		// thread and its boolean result is discarded.
		mPreferences.edit().commit();
	}

	/**
	 * Returns defValue when the key is absent; if the key holds a value of another type,
	 * SharedPreferences throws ClassCastException, and the same holds for the int and string
	 * getters.
	 */
	public boolean getBooleanValue(SharePreferenceKeyEnum key, boolean defValue) {
		return mPreferences.getBoolean(key.name(), defValue);
	}

	public void putBooleanValue(SharePreferenceKeyEnum key, boolean value) {
		mPreferences.edit().putBoolean(key.name(), value).apply();
	}

	public int getIntValue(SharePreferenceKeyEnum key, int defValue) {
		return mPreferences.getInt(key.name(), defValue);
	}

	public void putIntValue(SharePreferenceKeyEnum key, int value) {
		mPreferences.edit().putInt(key.name(), value).apply();
	}

	public String getStringValue(SharePreferenceKeyEnum key, String defValue) {
		return mPreferences.getString(key.name(), defValue);
	}

	public void putStringValue(SharePreferenceKeyEnum key, String value) {
		mPreferences.edit().putString(key.name(), value).apply();
	}
}
