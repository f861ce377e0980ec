/*
 * Maps adcode and file-name pairs between the update_item_file table and ItemFile objects. select
 * reads both columns from the cursor's current row, toContentValues writes the ItemFile set by
 * setLogInfo, and both static helpers build the same escaped mAdcode WHERE fragment.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class DTFileEntity implements SQlEntity<ItemFile> {
    private ItemFile fileInfo = null;

    DTFileEntity() {
    }

    @Override
    public ItemFile select(Cursor cursor) {
        // Any Throwable while reading the row is printed and turned into a null result.
        try {
            return new ItemFile(cursor.getString(cursor.getColumnIndex("mAdcode")), cursor.getString(cursor.getColumnIndex("file")));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = null;
        try {
            // Returns null until setLogInfo has supplied a non-null ItemFile.
            if (null == this.fileInfo) {
                return null;
            }
            contentValues = new ContentValues();
            contentValues.put("mAdcode", this.fileInfo.getAdcode());
            contentValues.put("file", this.fileInfo.getFile());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    @Override
    public void setLogInfo(ItemFile dtFileInfo) {
        this.fileInfo = dtFileInfo;
    }

    @Override
    public String getTableName() {
        return "update_item_file";
    }

    public static String adcodeStr(String str) {
        // single quotes are doubled so the value stays inside the SQL literal
        return "mAdcode='" + String.valueOf(str).replace("'", "''") + "'";
    }

    /**
     * Returns exactly the same string as adcodeStr; for example, x'y gives mAdcode='x''y'.
     */
    public static String adcodeWhere(String str) {
        return "mAdcode='" + String.valueOf(str).replace("'", "''") + "'";
    }
}
