/*
 * Listens for connectivity broadcasts. On network code 1 with Wi‑Fi auto-update on, it re-reads
 * the stored background flag and resumes the app download through owner. Offline city updates are
 * then requested on every broadcast.
 */
package com.ixravik.settings.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordafen.library.util.NetworkUtil;
import com.ixravik.map.util.MapSharePreference;

class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Must be set before the first broadcast, because every path through onReceive dereferences
	 * it.
	 */
	UpdateMapTotalVersion owner;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (NetworkUtil.getCheckNetWork(context) == 1) {
			if (owner.isWifiAutoUpdateEnabled()) {
				owner.backgroundDownload = owner.preference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsBackgroundDownload, false);
				if (owner.backgroundDownload) {
					owner.startBackgroundDownload(3);
				}
			}
		}

		owner.updateOfflineCities();
	}

}
