/*
 * Persists a LogRecord's two flags in the private SharedPreferences file trace_log_record, and
 * gives null until one has been saved.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存 LogRecord。readRecord/saveRecord 与 load/save 是同一操作的两个名字；从未保存时读出 null。
 */
public class LogDatabase {
    private SharedPreferences preferences;

    public LogDatabase(Context context) {
        preferences = context.getSharedPreferences("trace_log_record", Context.MODE_PRIVATE);
    }

    public LogRecord readRecord() {
        // saveRecord always writes firstRun, so its absence means nothing was ever saved.
        if (!preferences.contains("firstRun")) {
            return null;
        }
        LogRecord record = new LogRecord();
        record.setFirstRun(preferences.getBoolean("firstRun", true));
        // These true defaults match LogRecord's field defaults.
        record.setUploadPending(preferences.getBoolean("uploadPending", true));
        return record;
    }

    public void saveRecord(LogRecord record) {
        // commit writes to disk before returning, on the calling thread.
        preferences.edit().putBoolean("firstRun", record.isFirstRun())
                .putBoolean("uploadPending", record.isUploadPending()).commit();
    }

    public LogRecord load() {
        return readRecord();
    }

    public void save(LogRecord record) {
        saveRecord(record);
    }
}
