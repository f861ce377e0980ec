package com.albetor.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps between runs (CPU samples, the WebP probe result), in shared preferences.
 */
public final class KeyValueStore {

    private static final String PREFS_NAME = "albetor_sdk";
    private static final String KEY_WSG_SUPPORT = "wsg_support";

    private final SharedPreferences prefs;

    public KeyValueStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public final int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Stored under "wsg_support", where TunnelConfigBuilder reads it back as an index.
     */
    public final void setWebpSupport(int value) {
        prefs.edit().putInt(KEY_WSG_SUPPORT, value).apply();
    }
}
