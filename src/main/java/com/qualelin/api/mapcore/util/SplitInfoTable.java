/*
 * Maps SplitInfo records to and from rows of the update_item_download_info table. createFromCursor
 * reads the cursor's current row by column name. For writing, setSplitInfo must be called first,
 * and getContentValues then turns the held record into column values. adcodeWhere builds the
 * selection that picks rows by adcode.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class SplitInfoTable implements TableEntity {
    private SplitInfo splitInfo = null;

    @Override
    public Object createFromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    public SplitInfo parseCursor(Cursor cursor) {
        try {
            String adcode = cursor.getString(cursor.getColumnIndex("mAdcode"));
            int fileLength = cursor.getInt(cursor.getColumnIndex("fileLength"));
            int splitter = cursor.getInt(cursor.getColumnIndex("splitter"));
            int startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
            return new SplitInfo(adcode, fileLength, splitter, startPos, cursor.getInt(cursor.getColumnIndex("endPos")));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = null;
        try {
            // Returns null when no record is set; if a put fails after the ContentValues was
            // created, the partly filled values are still returned.
            if (this.splitInfo == null) {
                return null;
            }
            values = new ContentValues();
            values.put("mAdcode", this.splitInfo.getAdcode());
            values.put("fileLength", Long.valueOf(this.splitInfo.getFileLength()));
            values.put("splitter", Integer.valueOf(this.splitInfo.getSplitter()));
            values.put("startPos", Long.valueOf(this.splitInfo.getStartPos()));
            values.put("endPos", Long.valueOf(this.splitInfo.getEndPos()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return values;
    }

    public void setSplitInfo(SplitInfo splitinfo) {
        this.splitInfo = splitinfo;
    }

    /**
     * Example: adcode a'b gives mAdcode='a''b', and a null adcode gives mAdcode='null'.
     */
    public static String adcodeWhere(String adcode) {
        // Quotes are doubled so the value cannot end the SQL literal.
        return "mAdcode='" + (adcode == null ? null : adcode.replace("'", "''")) + "'";
    }

    @Override
    public String getTableName() {
        return "update_item_download_info";
    }
}
