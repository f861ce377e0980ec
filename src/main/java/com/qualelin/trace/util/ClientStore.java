/*
 * Wraps one private preferences file behind a single instance built from the application context.
 * Puts go to one shared editor and stay pending until commit, so get does not see them before
 * then.
 */
package com.qualelin.trace.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务保存客户端配置用的 SharedPreferences。put 的值为 null 时删除该键，commit 后才写入。
 */
public class ClientStore {
    private static ClientStore instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ClientStore(Context context) {
        preferences = context.getSharedPreferences("trace_client", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static synchronized ClientStore getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton holds no activity.
            instance = new ClientStore(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    public void commit() {
        // commit writes to disk on the calling thread and also makes the pending puts visible to
        // get.
        editor.commit();
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }
}
