/*
 * Maps rows of one named table to and from T through ContentValues and Cursor.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 一张表的行与T之间的转换。
 */
interface SQlEntity<T> {
    ContentValues toContentValues();

    T select(Cursor cursor);

    void setLogInfo(T info);

    String getTableName();
}
