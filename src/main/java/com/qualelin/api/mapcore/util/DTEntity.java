/*
 * Maps download entries between rows of the update_item table and DTInfo objects that wrap an
 * UpdateItem. select builds a new DTInfo from the cursor's current row, while toContentValues
 * turns the DTInfo last passed to setLogInfo into column values, so setLogInfo must come first.
 * getAdcodeStr builds a WHERE fragment keyed on the mAdcode column.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class DTEntity implements SQlEntity<DTInfo> {
    /**
     * Holds the entry to be written; it stays null until setLogInfo is called, and toContentValues
     * reads it by reference at call time.
     */
    private DTInfo dtInfo = null;

    DTEntity() {
    }

    @Override
    public DTInfo select(Cursor cursor) {
        // Reads one row at the cursor's current position; any Throwable raised while reading is
        // printed and the method falls through to return null, so callers get null rather than an
        // exception.
        try {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String adcode = cursor.getString(cursor.getColumnIndex("mAdcode"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            long lLocalLength = cursor.getLong(cursor.getColumnIndex("lLocalLength"));
            long lRemoteLength = cursor.getLong(cursor.getColumnIndex("lRemoteLength"));
            String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            int index = cursor.getInt(cursor.getColumnIndex("mIndex"));
            // Only a stored 1 counts as a province; 0 or any other integer reads as false,
            // matching the 1 or 0 that toContentValues writes.
            boolean isProvince = cursor.getInt(cursor.getColumnIndex("isProvince")) == 1;
            int mCompleteCode = cursor.getInt(cursor.getColumnIndex("mCompleteCode"));
            String mCityCode = cursor.getString(cursor.getColumnIndex("mCityCode"));
            int mState = cursor.getInt(cursor.getColumnIndex("mState"));
            UpdateItem item = new UpdateItem();
            item.setCity(title);
            item.setUrl(url);
            item.setAdcode(adcode);
            item.setDataFileTempPath(fileName);
            item.setVersion(version);
            item.setLocalSize(lLocalLength);
            item.setSize(lRemoteLength);
            item.setLocalPath(localPath);
            item.setIndex(index);
            item.setIsSheng(isProvince);
            item.setCompleteCode(mCompleteCode);
            item.setCode(mCityCode);
            item.state = mState;
            return new DTInfo(item);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = null;
        try {
            if (null == this.dtInfo) {
                return null;
            }
            // If a getter throws after this point, the catch returns the map holding only the
            // columns put so far.
            contentValues = new ContentValues();
            contentValues.put("title", this.dtInfo.getCity());
            contentValues.put("url", this.dtInfo.getUrl());
            contentValues.put("mAdcode", this.dtInfo.getAdcode());
            contentValues.put("fileName", this.dtInfo.getDataFileTempPath());
            contentValues.put("version", this.dtInfo.getVersion());
            contentValues.put("lLocalLength", Long.valueOf(this.dtInfo.getLocalSize()));
            contentValues.put("lRemoteLength", Long.valueOf(this.dtInfo.getRemoteLength()));
            contentValues.put("localPath", this.dtInfo.getLocalPath());
            contentValues.put("mIndex", Integer.valueOf(this.dtInfo.getIndex()));
            contentValues.put("isProvince", Integer.valueOf(this.dtInfo.isSheng() ? 1 : 0));
            contentValues.put("mCompleteCode", Integer.valueOf(this.dtInfo.getCompleteCode()));
            contentValues.put("mCityCode", this.dtInfo.getCode());
            contentValues.put("mState", Integer.valueOf(this.dtInfo.getState()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    @Override
    public void setLogInfo(DTInfo dtInfo) {
        this.dtInfo = dtInfo;
    }

    @Override
    public String getTableName() {
        return "update_item";
    }

    /**
     * For example, ab'c gives mAdcode='ab''c'; a null argument becomes the text null through
     * String.valueOf, giving mAdcode='null'.
     */
    public static String getAdcodeStr(String str) {
        // single quotes are doubled so the value stays inside the SQL literal
        return "mAdcode='" + String.valueOf(str).replace("'", "''") + "'";
    }
}
