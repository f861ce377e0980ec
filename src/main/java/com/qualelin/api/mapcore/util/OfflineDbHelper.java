/*
 * Wraps one SQLite database of download rows, shared per application context through getInstance.
 * Every public method is synchronized on the instance. Rows stay one per adcode only because
 * saveTask deletes before it inserts. Reads turn rows into DownloadTask objects through
 * UpdateItemTable.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 离线地图下载库：下载记录表 update_item，每个adcode一行。
 */
public class OfflineDbHelper {
    private static final String DB_NAME = "offlineDbV4.db";
    private static OfflineDbHelper instance;
    private Context context;
    private DatabaseHelper helper;

    /**
     * 每个应用一个实例。
     */
    public static synchronized OfflineDbHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance; with the same context the
        // existing helper is reused.
        if (instance == null || instance.context != app) {
            instance = new OfflineDbHelper(app);
        }
        return instance;
    }

    private OfflineDbHelper(Context context) {
        this.context = context;
        // The version 1 here matches Schema.getVersion().
        helper = new DatabaseHelper(context, DB_NAME, null, 1, new Schema());
    }

    /**
     * 全部下载记录。
     */
    public synchronized ArrayList<DownloadTask> loadUploadTasks() {
        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        UpdateItemTable table = new UpdateItemTable();
        // All columns are read, and a row that parseCursor turns into null is skipped.
        Cursor cursor = helper.getReadableDatabase().query(table.getTableName(), null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            UpdateItem item = table.parseCursor(cursor);
            if (item != null) {
                tasks.add(new DownloadTask(item));
            }
        }
        cursor.close();
        return tasks;
    }

    /**
     * 写入一条下载记录，替换同一adcode的旧记录。
     */
    public synchronized void saveTask(DownloadTask task) {
        UpdateItemTable table = new UpdateItemTable();
        table.setItem(task.toUpdateItem());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first keeps one row per adcode, and the row gets a new _id on each save.
        db.delete(table.getTableName(), "mAdcode=?", new String[]{task.getAdcode()});
        db.insert(table.getTableName(), null, table.getContentValues());
    }

    /**
     * 删掉这个adcode的下载记录。
     */
    public synchronized void removeCityRecord(String adcode) {
        // Deletes every row for the adcode; an unknown adcode changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(new UpdateItemTable().getTableName(), "mAdcode=?", new String[]{adcode});
    }

    /**
     * 已下载数据的版本；没有记录时为""。
     */
    public synchronized String getDataVersion(String adcode) {
        Cursor cursor = helper.getReadableDatabase().query(new UpdateItemTable().getTableName(),
                new String[]{"version"}, "mAdcode=?", new String[]{adcode}, null, null, null);
        String version = "";
        // A null version column is treated like a missing row and gives "".
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            version = cursor.getString(0);
        }
        cursor.close();
        return version;
    }

    static class Schema implements DbSchema {
        @Override
        public String getTableName() {
            return "update_item";
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            // mAdcode has no unique constraint, so one row per adcode holds only through saveTask.
            db.execSQL("CREATE TABLE IF NOT EXISTS update_item (_id integer primary key autoincrement, "
                    + "title TEXT, url TEXT, mAdcode TEXT, fileName TEXT, version TEXT, lLocalLength INTEGER, "
                    + "lRemoteLength INTEGER, localPath TEXT, mIndex INTEGER, isProvince INTEGER, "
                    + "mCompleteCode INTEGER, mCityCode TEXT, mState INTEGER)");
        }

        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
