/*
 * Maps one record type to a database table: the table name, the values to insert, and one row read
 * back from a cursor.
 */
package com.qualelin.trace.net;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 一张表的名字、一行的写入值和从游标读出一行。
 */
public interface TableMapper {

    String getTableName();

    ContentValues toContentValues();

    Object readRow(Cursor cursor);
}
