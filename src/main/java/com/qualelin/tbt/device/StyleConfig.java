/*
 * Each setStyleFilePath call replaces the shared instance and reloads colors from the JSON file.
 * Readers use the static colors map, which stays null when no usable file is given.
 */
package com.qualelin.tbt.device;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 导航界面的自定义样式。样式文件是一个 JSON 对象，键为 naviMainText、naviActionText、
 * naviDisAndTime、bottomText、dividingLine、topInfoBackgroud、bottomInfoBackgroud，值为颜色（#RRGGBB）。
 */
public class StyleConfig {

    public static StyleConfig instance;
    public static Map<String, String> colors;

    private String styleFilePath;

    /**
     * 读取样式文件；文件不存在或无法解析时不使用自定义颜色
     */
    public static void setStyleFilePath(String path) {
        instance = new StyleConfig();
        instance.styleFilePath = path;
        // Cleared before reading, so a missing or broken file drops the colors of an earlier call
        // instead of keeping them.
        colors = null;
        if (TextUtils.isEmpty(path) || !FileStore.exists(path)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(FileStore.readFile(path));
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            // Assigned only after every key is copied, so colors never holds a half-filled map.
            colors = map;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
