/*
 * Acts only through the OfflineMapManager2 singleton. removeTask runs under the city's lock, then
 * file deletion and the state reset follow outside it, and listeners hear of the reset before
 * cancelCity reports.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

/**
 * 删除一个城市的离线数据：停下它的下载，删掉数据目录与临时文件，城市回到未下载，再由
 * OfflineMapManager2.cancelCity 报告删除结果。
 */
public class CityDownloader {
    private Context context;

    public CityDownloader(Context context) {
        this.context = context;
    }

    public void download(CityObject city) {
        OfflineMapManager2 manager = OfflineMapManager2.getInstance(context);
        synchronized (city) {
            manager.removeTask(city);
        }
        manager.deleteCityFiles(city);
        city.setCompleteCode(0);
        city.setCityState(city.removedStatus);
        city.notifyStateChanged();
        manager.cancelCity(city.getCity());
    }
}
