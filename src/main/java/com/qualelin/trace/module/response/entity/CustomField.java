/*
 * Wraps a map of string keys to string values; the getter returns the stored map itself, which is
 * null until set.
 */
package com.qualelin.trace.module.response.entity;

import java.util.Map;

public class CustomField {
    Map<String, String> customFiledMap = null;

    public Map<String, String> getCustomFiledMap() {
        return customFiledMap;
    }

    public void setCustomFiledMap(Map<String, String> customFiledMap) {
        this.customFiledMap = customFiledMap;
    }
}
