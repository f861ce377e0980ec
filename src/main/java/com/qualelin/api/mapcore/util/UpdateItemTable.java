/*
 * Maps UpdateItem records to and from rows of the update_item table, reading and writing the same
 * thirteen columns. To read, it fills an ItemInfo field by field from the cursor's current row and
 * wraps it in an UpdateItem. To write, it copies the getters of the record passed to setItem into
 * a ContentValues keyed by the same column names. adcodeWhere builds the selection for rows of one
 * adcode.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class UpdateItemTable implements TableEntity {
    private UpdateItem item = null;

    @Override
    public Object createFromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    public UpdateItem parseCursor(Cursor cursor) {
        try {
            // Each column is looked up by name, so column order in the query does not matter; a
            // missing column or any other failure is printed and yields null.
            ItemInfo info = new ItemInfo();
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setAdcode(cursor.getString(cursor.getColumnIndex("mAdcode")));
            info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            info.setLocalLength(cursor.getLong(cursor.getColumnIndex("lLocalLength")));
            info.setRemoteLength(cursor.getLong(cursor.getColumnIndex("lRemoteLength")));
            info.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            info.setIndex(cursor.getInt(cursor.getColumnIndex("mIndex")));
            // isProvince is stored as an integer, and only 1 reads as true, so 0 or any other
            // value gives false.
            info.setProvince(cursor.getInt(cursor.getColumnIndex("isProvince")) == 1);
            info.setCompleteCode(cursor.getInt(cursor.getColumnIndex("mCompleteCode")));
            info.setCityCode(cursor.getString(cursor.getColumnIndex("mCityCode")));
            // state is assigned straight to the field rather than through a setter.
            info.state = cursor.getInt(cursor.getColumnIndex("mState"));
            return new UpdateItem(info);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = null;
        try {
            // Returns null if setItem was never called or was given null; if a put fails part way,
            // the values filled so far are returned.
            if (this.item == null) {
                return null;
            }
            values = new ContentValues();
            values.put("title", this.item.getTitle());
            values.put("url", this.item.getUrl());
            values.put("mAdcode", this.item.getAdcode());
            values.put("fileName", this.item.getFileName());
            values.put("version", this.item.getVersion());
            values.put("lLocalLength", Long.valueOf(this.item.getLocalLength()));
            values.put("lRemoteLength", Long.valueOf(this.item.getRemoteLength()));
            values.put("localPath", this.item.getLocalPath());
            values.put("mIndex", Integer.valueOf(this.item.getIndex()));
            // Writes the boolean as 1 or 0, which matches the read side, where only 1 counts as
            // true.
            values.put("isProvince", Integer.valueOf(this.item.isProvince() ? 1 : 0));
            values.put("mCompleteCode", Integer.valueOf(this.item.getCompleteCode()));
            values.put("mCityCode", this.item.getCityCode());
            values.put("mState", Integer.valueOf(this.item.getState()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return values;
    }

    public void setItem(UpdateItem item2) {
        this.item = item2;
    }

    public static String adcodeWhere(String adcode) {
        // Quotes are doubled so the value cannot end the SQL literal.
        return "mAdcode='" + (adcode == null ? null : adcode.replace("'", "''")) + "'";
    }

    @Override
    public String getTableName() {
        return "update_item";
    }
}
