/*
 * Maps ItemFile records, each an adcode paired with a file value, to and from rows of the
 * update_item_file table. Rows are read through createFromCursor, and getContentValues writes
 * whatever record setItemFile last stored. The static helpers build adcode selections for this
 * table.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class UpdateItemFileTable implements TableEntity {
    private ItemFile itemFile = null;

    @Override
    public Object createFromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    public ItemFile parseCursor(Cursor cursor) {
        try {
            // Reads the cursor's current row by column name; any failure is printed and returns
            // null.
            return new ItemFile(cursor.getString(cursor.getColumnIndex("mAdcode")), cursor.getString(cursor.getColumnIndex("file")));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = null;
        try {
            // Returns null when no record is set; if a put fails after allocation, the partly
            // filled values are returned.
            if (this.itemFile == null) {
                return null;
            }
            values = new ContentValues();
            values.put("mAdcode", this.itemFile.getAdcode());
            values.put("file", this.itemFile.getFile());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return values;
    }

    public void setItemFile(ItemFile itemfile) {
        this.itemFile = itemfile;
    }

    public static String adcodeWhere(String adcode) {
        // Quotes are doubled so the value cannot end the SQL literal.
        return "mAdcode='" + (adcode == null ? null : adcode.replace("'", "''")) + "'";
    }

    /**
     * Builds the same clause as adcodeWhere, with quotes doubled; the file column plays no part in
     * the condition.
     */
    public static String adcodeFileWhere(String adcode) {
        return "mAdcode='" + (adcode == null ? null : adcode.replace("'", "''")) + "'";
    }

    @Override
    public String getTableName() {
        return "update_item_file";
    }
}
