/*
 * Parsing comes before saving, so a list that fails to parse throws QualelinException and is never
 * written. A failed write is only logged, and the parsed provinces are still returned.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import com.qualelin.api.maps.QualelinException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把从服务器取得的城市列表存为 offlineMap.data，并解析出省份与城市。
 */
public class CityListLoader {
    private Context context;
    private String data;

    public CityListLoader(Context context, String data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the context that the next execute uses to find the offline directory.
     */
    public void attach(Context context) {
        this.context = context;
    }

    public Object execute() throws QualelinException {
        // Null data returns null without parsing or touching the saved file.
        if (data == null) {
            return null;
        }
        Object provinces;
        try {
            provinces = OfflineUtil.parseProvinces(data);
        } catch (Exception e) {
            throw new QualelinException("解析失败 - " + e.getMessage());
        }
        FileOutputStream out = null;
        try {
            // Overwrites any earlier offlineMap.data; CityUpdater reads this file back.
            out = new FileOutputStream(new File(AppUtil2.getOfflinePath(context) + "offlineMap.data"));
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            ErrorLogger.logException(e, "CityListLoader", "execute");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, "CityListLoader", "execute");
            }
        }
        return provinces;
    }
}
