/*
 * A string-keyed map of parameters passed between pages. Values are stored as given; the typed
 * getters fall back to a default when the key is missing or holds another type, and putting an
 * existing key replaces its value.
 */
package com.nordafen.library.container;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 页面之间传递的参数包，可以直接保存任意对象的引用（不做序列化）。
 */
public class NodeFragmentBundle {

    private final HashMap<String, Object> mMap = new HashMap<String, Object>();

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    public void putObject(String key, Object value) {
        mMap.put(key, value);
    }

    public Object getObject(String key) {
        return mMap.get(key);
    }

    public void putSerializable(String key, Serializable value) {
        mMap.put(key, value);
    }

    public Serializable getSerializable(String key) {
        // A non-null value that is not Serializable makes this cast throw ClassCastException.
        return (Serializable) mMap.get(key);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        // Any non-null value comes back through toString; for example, putInt("n", 5) then
        // getString("n") gives "5".
        Object value = mMap.get(key);
        return value == null ? null : value.toString();
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        // Only a stored Integer counts. putString("n", "5") followed by getInt("n") gives 0, not
        // 5.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        // Only a stored Boolean counts; the string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
