/*
 * Maps UpdateLog to table e. toValues writes dirty, synced and pending as c1, c2 and c3, and
 * parseRow reads them back from cursor columns 1 to 3 as integers, where any nonzero value means
 * true.
 */
package com.qualelin.streetview.storage;

import android.content.ContentValues;
import android.database.Cursor;

public class UpdateLogMapper
  implements DbRecord
{
  private UpdateLog log = null;

  /**
   * Any error while reading is printed and yields null.
   */
  public UpdateLog parseRow(Cursor cursor)
  {
    UpdateLog updateLog = null;
    try {
      int dirtyValue = cursor.getInt(1);
      int syncedValue = cursor.getInt(2);
      int pendingValue = cursor.getInt(3);

      boolean dirty = dirtyValue != 0;
      boolean synced = syncedValue != 0;
      boolean pending = pendingValue != 0;
      updateLog = new UpdateLog();

      updateLog.setDirty(dirty);
      updateLog.setPending(pending);
      updateLog.setSynced(synced);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return updateLog;
  }

  public String getTable() {
    return "e";
  }

  public void setLog(UpdateLog log) {
    this.log = log;
  }

  public ContentValues toValues() {
    ContentValues values = null;
    try {
      // setLog must come first; without a log, no values are produced.
      if (this.log == null) {
        return null;
      }

      values = new ContentValues();
      // Android binds a Boolean as 1 or 0, which parseRow's nonzero test reads back.
      values.put("c1", Boolean.valueOf(this.log.getDirty()));
      values.put("c2", Boolean.valueOf(this.log.getSynced()));
      values.put("c3", Boolean.valueOf(this.log.getPending()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return values;
  }

  public Object fromCursor(Cursor cursor) {
    return parseRow(cursor);
  }
}
