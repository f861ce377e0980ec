package unnamed;

import android.location.Location;

import com.ixravik.aps.api.model.LmapLoc;

public class GeoUtils {

  /**
   * Metres between the points {lat1, lon1, lat2, lon2}.
   */
  public static float distance(double[] points) {
    float[] results = new float[1];
    Location.distanceBetween(points[0], points[1], points[2], points[3], results);
    return results[0];
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  /**
   * Time stamp of a record, in milliseconds.
   */
  public static long getTimestamp() {
    return System.currentTimeMillis();
  }

  /**
   * A fix at 0,0 or outside the lat/lon ranges is no fix.
   */
  public static boolean isValidLocation(LmapLoc loc) {
    if (loc == null) return false;
    double lat = loc.getLatitude();
    double lon = loc.getLongitude();
    if (lat == 0 && lon == 0) return false;
    return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
  }
}
