/*
 * Untyped row mapping: the values to insert, an object from a cursor row, and the table name.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 一张表的行与对象之间的转换。
 */
interface TableEntity {
    ContentValues getContentValues();

    Object createFromCursor(Cursor cursor);

    String getTableName();
}
