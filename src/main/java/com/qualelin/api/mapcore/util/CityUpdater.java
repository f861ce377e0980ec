/*
 * start hands OfflineCityInfoManager.checkVersionAndDownJson a callback. On done, it rereads
 * offlineMap.data from disk, indexes its cities by adcode and compares each stored record's
 * version with the list's. The flagged tasks go as one batch to
 * OfflineMapManager2.updateFromVerify, even when the batch is empty.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import com.qualelin.api.maps.offlinemap.OfflineCityInfoManager;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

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
                    HashMap<String, OfflineMapCity> cities = new HashMap<String, OfflineMapCity>();
                    for (OfflineMapProvince province : OfflineUtil.parseProvinces(json)) {
                        for (OfflineMapCity city : province.getCityList()) {
                            // A duplicate adcode keeps the city parsed last.
                            cities.put(city.getAdcode(), city);
                        }
                    }
                    // 只看下载完成的城市记录（省份记录没有校验值）
                    ArrayList<DownloadTask> changed = new ArrayList<DownloadTask>();
                    for (DownloadTask record : OfflineDbHelper.getInstance(context).loadUploadTasks()) {
                        OfflineMapCity city = cities.get(record.getAdcode());
                        // A finished record at version 1 whose city the list gives as version 2 is
                        // flagged; records still downloading, or whose adcodes are absent from the
                        // list, are skipped.
                        if (record.status == 4 && record.getMd5().length() > 0 && city != null
                                && !city.getVersion().equals(record.getVersion())) {
                            // Built from the list's city rather than from the stored record.
                            DownloadTask task = new DownloadTask(city, context);
                            task.status = 7;
                            changed.add(task);
                        }
                    }
                    OfflineMapManager2.getInstance(context).updateFromVerify(changed);
                } catch (Exception e) {
                    // Any failure, such as an unreadable file or a parse error, is logged and
                    // nothing is sent.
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
