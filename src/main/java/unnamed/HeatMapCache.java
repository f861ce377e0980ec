/*
 * Singleton in-memory heat map keyed by geohash cell. Each entry is a JSON object holding the
 * payload x, the last time, and a visit count under "num". recordLocation turns a location into a
 * six-character geohash and records one visit, which is also written to HeatMapDatabase.
 * getHotSpots returns the busy cells sorted by visit count. load reads the database once until
 * reset is called. Every public entry point except reset does nothing unless
 * SdkSettings.heatMapEnabled is set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ixravik.aps.api.model.LmapLoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONObject;

public class HeatMapCache {
  private Hashtable<String, JSONObject> cache = new Hashtable<String, JSONObject>();
  private boolean loaded = false;

  public synchronized void recordVisit(Context context, String geoHashKey, String x, int visit, long time, boolean writeToDb) {
    if (context == null) return;
    if (TextUtils.isEmpty(geoHashKey)) return;
    if (SdkSettings.heatMapEnabled) {
      JSONObject jsonObject = this.cache.get(geoHashKey);
      if (jsonObject == null) {
        jsonObject = new JSONObject();
      }
      try {
        jsonObject.put("x", x);
        jsonObject.put("time", time);
        // For a known cell the new visits are added to the stored count, while a new cell starts
        // at the given visit count. Example: num 3 plus visit 1 gives 4.
        if (this.cache.containsKey(geoHashKey)) {
          jsonObject.put("num", jsonObject.getInt("num") + visit);
        } else {
          jsonObject.put("num", visit);
        }
      } catch (Throwable e) {
        ErrorLog.logException(e, "HeatMap", "update1");
      }

      this.cache.put(geoHashKey, jsonObject);
      if (writeToDb) {
        try {
          HeatMapDatabase.getInstance().updateHeatMap(context, geoHashKey, x, time);
        } catch (Throwable e) {
          ErrorLog.logException(e, "HeatMap", "update");
        }
      }
    }
  }

  public synchronized void recordLocation(Context context, String x, LmapLoc loc) {
    if (!GeoUtils.isValidLocation(loc)) return;
    if (context == null) return;
    if (SdkSettings.heatMapEnabled) {
      String geoKey = null;
      // Once the cache holds more than 500 cells, only locations falling in cells already present
      // are recorded, and new cells are dropped.
      if (this.cache.size() > 500) {
        geoKey = GeoHash.encode(loc.getLatitude(), loc.getLongitude());
        if (!this.cache.containsKey(geoKey))
          return;
      }
      if (geoKey == null) {
        geoKey = GeoHash.encode(loc.getLatitude(), loc.getLongitude());
      }
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("key", x);
        jsonObject.put("lat", loc.getLatitude());
        jsonObject.put("lon", loc.getLongitude());
        // The payload stored as x is a JSON string with the key, lat and lon.
        recordVisit(context, geoKey, jsonObject.toString(), 1, GeoUtils.getTimestamp(), true);
      } catch (Throwable e) {
        ErrorLog.logException(e, "HeatMap", "update");
      }
    }
  }

  public synchronized ArrayList<HotSpot> getHotSpots() {
    ArrayList<HotSpot> hotSpots = new ArrayList<HotSpot>();
    if (this.cache.isEmpty()) return hotSpots;
    // This refers to the same table; the loop iterates over a separate list of its keys, under
    // this method's lock.
    Hashtable<String, JSONObject> cacheCopy = this.cache;
    ArrayList<String> keysCopy = new ArrayList<String>(cacheCopy.keySet());
    for (String key : keysCopy) {
      try {
        JSONObject jsonObject = cacheCopy.get(key);
        int visits = jsonObject.getInt("num");
        String x = jsonObject.getString("x");
        long time = jsonObject.getLong("time");

        // Only cells with at least 120 visits count as hot spots.
        if (visits >= 120) {
          hotSpots.add(new HotSpot(key, time, visits, x));
        }
      } catch (Throwable e) {
        ErrorLog.logException(e, "HeatMap", "hot");
      }
    }
    Collections.sort(hotSpots, new Comparator() {
      @Override
      public int compare(Object b1, Object b2) {
        return compareHotSpots((HotSpot) b1, (HotSpot) b2);
      }

      public int compareHotSpots(HotSpot hotSpot1, HotSpot hotSpot2) {
        // Subtracting the first count from the second sorts by visit count, highest first.
        return hotSpot2.getVisitCount() - hotSpot1.getVisitCount();
      }
    });
    keysCopy.clear();
    return hotSpots;
  }

  private static HeatMapCache instance;

  private HeatMapCache() {
  }

  public static synchronized HeatMapCache getInstance() {
    if (instance == null) {
      instance = new HeatMapCache();
    }
    return instance;
  }

  private void clearCache() {
    if (!this.cache.isEmpty()) {
      this.cache.clear();
    }
  }

  public void load(Context context) {
    if (SdkSettings.heatMapEnabled) {
      if (!loaded) {
        GeoUtils.currentTimeMillis();
        try {
          HeatMapDatabase.getInstance().loadHeatMap(context);
        } catch (Throwable e) {
          ErrorLog.logException(e, "HeatMap", "loadDB");
        }
        // The flag is set even when loading threw, so no retry happens until reset clears it.
        loaded = true;
      }
    }
  }


  public void reset() {
    // Clears the singleton's cells and allows the next load call to read the database again.
    HeatMapCache.getInstance().clearCache();
    loaded = false;
  }
}
