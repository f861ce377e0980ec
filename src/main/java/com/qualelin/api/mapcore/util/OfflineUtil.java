/*
 * Groups the offline-map helpers. parseProvinces builds the province and city models from the list
 * JSON and records its version. getDataDir and getTempFile give the locations that the downloader
 * and DownloadTask share, and deleteAll removes files recursively.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.util.Log;

import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图的城市列表解析、数据文件位置与日志。
 */
public class OfflineUtil {
    private static final String TAG = "OfflineMap";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 解析城市列表（offlineMap.data 的内容）：
     * {"status":0,"result":{"version":..,"provinces":[{"name","code","adcode","jianpin","pinyin",
     * "cities":[{"name","code","adcode","jianpin","pinyin","url","size","version","md5"}]}]}}。
     * 列表的版本记为当前数据版本 {@link OfflineMapManager2#dataVersion}。
     */
    public static List<OfflineMapProvince> parseProvinces(String json) throws JSONException {
        // The top-level "status" is not checked here, and a body without "result" throws
        // JSONException.
        JSONObject result = new JSONObject(json).getJSONObject("result");
        List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
        JSONArray array = result.getJSONArray("provinces");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName(p.getString("name"));
            // Keys read with optString may be absent and become "". Keys read with getString or
            // getLong are required and throw when missing.
            province.setProvinceCode(p.optString("code"));
            province.setAdcode(p.optString("adcode"));
            province.setJianpin(p.optString("jianpin"));
            province.setPinyin(p.optString("pinyin"));
            ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
            JSONArray cityArray = p.getJSONArray("cities");
            for (int j = 0; j < cityArray.length(); j++) {
                JSONObject c = cityArray.getJSONObject(j);
                OfflineMapCity city = new OfflineMapCity();
                city.setCity(c.getString("name"));
                city.setCode(c.optString("code"));
                city.setAdcode(c.getString("adcode"));
                city.setJianpin(c.optString("jianpin"));
                city.setPinyin(c.optString("pinyin"));
                city.setUrl(c.getString("url"));
                city.setSize(c.getLong("size"));
                city.setVersion(c.optString("version"));
                city.setMd5(c.getString("md5"));
                cities.add(city);
            }
            province.setCityList(cities);
            provinces.add(province);
        }
        // Set only after every province has parsed, so a JSONException leaves the version
        // unchanged. A list without "version" keeps the old value.
        OfflineMapManager2.dataVersion = result.optString("version", OfflineMapManager2.dataVersion);
        return provinces;
    }

    /**
     * 省份不再是完整下载：删掉省份目录里留下的数据。
     */
    public static void saveProvinceFile(String code, Context context) throws IOException {
        File dir = getDataDir(context, code);
        // A missing directory is not an error; only a failed delete throws.
        if (dir.exists() && !deleteAll(dir)) {
            throw new IOException("cannot delete " + dir);
        }
    }

    /**
     * 城市数据解压到的目录。
     */
    static File getDataDir(Context context, String adcode) {
        // The adcode is appended to the offline path with no separator added.
        return new File(AppUtil2.getOfflinePath(context) + adcode);
    }

    /**
     * 下载中的临时文件，以数据的校验值命名，数据变了就不会接着旧文件续传。
     */
    static File getTempFile(Context context, String md5) {
        // Built the same way: the checksum and ".tmp" are appended with no separator.
        return new File(AppUtil2.getOfflinePath(context) + md5 + ".tmp");
    }

    /**
     * Deletes depth-first and ignores the children's results. A child left behind makes the
     * parent's delete fail, so false still shows it.
     */
    static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Returns true when the file is gone, including when it never existed: for a missing path
        // listFiles() gives null, delete() gives false and exists() gives false.
        return file.delete() || !file.exists();
    }
}
