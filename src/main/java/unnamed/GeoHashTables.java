/*
 * Each nested class fills its table once, when it loads, by passing a flat array to build.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Geohash 邻格和边界查找表：方向（right/left/top/btm）到末位字符位置奇偶（odd/even）到字符串。
 * 末位字符的下标从 0 起算，偶数下标时经度位多于纬度位。
 */
public class GeoHashTables {

  private static Map<String, Map<String, String>> build(String[] rows) {
    Map<String, Map<String, String>> table = new HashMap<>();
    // Strings are read in groups of three: direction, even string, odd string. An array whose
    // length is not a multiple of three throws ArrayIndexOutOfBoundsException on its last group.
    for (int i = 0; i < rows.length; i += 3) {
      Map<String, String> byParity = new HashMap<>();
      byParity.put("even", rows[i + 1]);
      byParity.put("odd", rows[i + 2]);
      table.put(rows[i], byParity);
    }
    return table;
  }

  public static class neighbors {
    public static final Map<String, Map<String, String>> table = build(new String[]{
      "right", "p0r21436x8zb9dcf5h7kjnmqesgutwvy", "bc01fg45238967deuvhjyznpkmstqrwx",
      "left", "14365h7k9dcfesgujnmqp0r2twvyx8zb", "238967debc01fg45kmstqrwxuvhjyznp",
      "top", "bc01fg45238967deuvhjyznpkmstqrwx", "p0r21436x8zb9dcf5h7kjnmqesgutwvy",
      "btm", "238967debc01fg45kmstqrwxuvhjyznp", "14365h7k9dcfesgujnmqp0r2twvyx8zb"});
  }

  /**
   * Looked up as borders.table.get("right").get("even").
   */
  public static class borders {
    public static final Map<String, Map<String, String>> table = build(new String[]{
      "right", "prxz", "bcfguvyz",
      "left", "028b", "0145hjnp",
      "top", "bcfguvyz", "prxz",
      "btm", "0145hjnp", "028b"});
  }
}
