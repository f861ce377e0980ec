package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class AppUtil2 {
	/**
	 * 离线地图数据目录（以“/”结尾），城市列表 offlineMap.data 与各城市的数据都在这里；目录建不起来时返回""。
	 */
	public static String getOfflinePath(Context context) {
		File dir = new File(context.getFilesDir(), "offlinemap");
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
