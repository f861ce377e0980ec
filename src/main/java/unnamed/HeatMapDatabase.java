package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The heat map's cells on disk: one row per geohash cell with its visit count.
 */
public class HeatMapDatabase {
  private static HeatMapDatabase instance;
  private SQLiteOpenHelper helper;

  private HeatMapDatabase() {
  }

  public static synchronized HeatMapDatabase getInstance() {
    if (instance == null) {
      instance = new HeatMapDatabase();
    }
    return instance;
  }

  private synchronized SQLiteDatabase open(Context context) {
    if (helper == null) {
      helper = new SQLiteOpenHelper(context.getApplicationContext(), "heatmap.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
          db.execSQL("CREATE TABLE heatmap (geohash TEXT PRIMARY KEY, x TEXT, num INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
      };
    }
    return helper.getWritableDatabase();
  }

  /**
   * Counts one more visit to the cell; x and time take the latest values.
   */
  public void updateHeatMap(Context context, String geoHashKey, String x, long time) {
    SQLiteDatabase db = open(context);
    db.execSQL("INSERT OR IGNORE INTO heatmap (geohash, x, num, time) VALUES (?, ?, 0, ?)",
            new Object[]{geoHashKey, x, time});
    db.execSQL("UPDATE heatmap SET num = num + 1, x = ?, time = ? WHERE geohash = ?",
            new Object[]{x, time, geoHashKey});
  }

  /**
   * Hands every stored cell back to HeatMapCache, which keeps it in memory only.
   */
  public void loadHeatMap(Context context) {
    Cursor cursor = open(context).rawQuery("SELECT geohash, x, num, time FROM heatmap", null);
    try {
      while (cursor.moveToNext()) {
        HeatMapCache.getInstance().recordVisit(context, cursor.getString(0), cursor.getString(1),
                cursor.getInt(2), cursor.getLong(3), false);
      }
    } finally {
      cursor.close();
    }
  }
}
