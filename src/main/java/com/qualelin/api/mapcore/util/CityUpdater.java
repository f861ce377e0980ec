package com.qualelin.api.mapcore.util;

import android.content.Context;

import com.qualelin.api.maps.offlinemap.OfflineCityInfoManager;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import java.io.File;
import java.util.ArrayList;

/**
 * 后台检查服务器上的城市列表版本；有新列表时下载它，并把已下载而版本变了的城市标为有新版本（7）。
 */
public class CityUpdater {
    private Context context;

    public CityUpdater(Context context) {
        this.context = context;
    }

    public void start() {
        OfflineCityInfoManager.checkVersionAndDownJson(context, new OfflineCityInfoManager.DownCityListJsonListener() {
            @Override
            public void done() {
                try {
                    String json = Utility.readOfflineSD(new File(AppUtil2.getOfflinePath(context) + "offlineMap.data"));
                    ArrayList<DownloadTask> changed = new ArrayList<DownloadTask>();
                    OfflineDbHelper dbHelper = OfflineDbHelper.getInstance(context);
                    for (OfflineMapProvince province : OfflineUtil.parseProvinces(json)) {
                        for (OfflineMapCity city : province.getCityList()) {
                            String version = dbHelper.getDataVersion(city.getAdcode());
                            if (version.length() > 0 && !version.equals(city.getVersion())) {
                                DownloadTask task = new DownloadTask(city, context);
                                task.status = 7;
                                changed.add(task);
                            }
                        }
                    }
                    OfflineMapManager2.getInstance(context).updateFromVerify(changed);
                } catch (Exception e) {
                    ErrorLogger.logException(e, "CityUpdater", "done");
                }
            }

            @Override
            public void fail() {
                OfflineUtil.logDebug("city list download failed");
            }
        });
    }
}
