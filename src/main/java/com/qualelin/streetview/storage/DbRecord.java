/*
 * Maps one record type to a table: toValues gives the row to write, and fromCursor reads one back.
 */
package com.qualelin.streetview.storage;

import android.content.ContentValues;
import android.database.Cursor;

public abstract interface DbRecord<T>
{
  public abstract String getTable();

  public abstract ContentValues toValues();

  public abstract T fromCursor(Cursor cursor);
}
