/*
 * Keeps one row of UpdateLog flags in the database. updateLog opens the database if needed,
 * queries every row through UpdateLogMapper, then inserts when there is none and otherwise updates
 * with the condition 1=1. Failures, including a failed open, go to ErrorLogger and are printed,
 * never thrown.
 */
package com.qualelin.streetview.storage;

import android.content.Context;

import java.util.List;

public class UpdateLogManager
{
  private UpdateLogDatabase db = null;
  private Context context;

  public UpdateLogManager(Context context)
  {
    this.context = context;
    // The open may fail and leave db null; updateLog then retries it on each call.
    this.db = openDb(this.context);
  }

  private UpdateLogDatabase openDb(Context context)
  {
    try {
      return new UpdateLogDatabase(context, LogConfig.getDbSchema());
    } catch (Throwable e) {
      ErrorLogger.logException(e, "UpdateLogDB", "getDB");
      e.printStackTrace();
      return null;
    }
  }

  public void updateLog(UpdateLog updateLog) {
    try {
      if (updateLog == null) {
        return;
      }
      if (this.db == null) {
        this.db = openDb(this.context);
      }
      UpdateLogMapper item = new UpdateLogMapper();
      item.setLog(updateLog);

      List list = this.db.query("1=1", new UpdateLogMapper());

      // The table holds a single row: insert it once, update it afterwards
      if ((list == null) || (list.size() == 0)) {
        this.db.insert(item);
      }
      else
        this.db.update("1=1", item);
    }
    catch (Throwable e) {
      ErrorLogger.logException(e, "UpdateLogDB", "updateLog");
      e.printStackTrace();
    }
  }
}
