package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps a row of one table to an object and back.
 */
public interface DbTable {
  Object fromCursor(Cursor cursor);

  ContentValues getContentValues();

  String getTableName();
}
