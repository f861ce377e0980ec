package com.qualelin.trace.module.response.entity;

import java.util.Map;

/**
 * 实时位置所带的自定义属性列，键为列名。
 */
public class TrackColumns {
    /**
     * Maps a custom column name to its value. It is stored and returned as given, and is null
     * until set.
     */
    private Map<String, String> stringStringMap;

    public Map<String, String> getStringStringMap() {
        return stringStringMap;
    }

    public void setStringStringMap(Map<String, String> stringStringMap) {
        this.stringStringMap = stringStringMap;
    }
}
