package unnamed;

/**
 * A geohash cell visited often, as HeatMapCache.getHotSpots returns it.
 */
public class HotSpot {
  private String key;
  private long time;
  private int visitCount;
  private String x;

  public HotSpot(String key, long time, int visitCount, String x) {
    this.key = key;
    this.time = time;
    this.visitCount = visitCount;
    this.x = x;
  }

  public int getVisitCount() {
    return visitCount;
  }
}
