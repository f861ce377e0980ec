/*
 * Encodes latitude and longitude as geohash strings by alternately halving the longitude and
 * latitude ranges, packing five bits into each base-32 character. Cells around a hash are found by
 * stepping one cell at a time with adjacentHash, which uses the border and neighbor lookup tables
 * in GeoHashTables.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

public class GeoHash {
  private static final char[] geohashChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's',
    't', 'u', 'v', 'w', 'x', 'y', 'z'};
  private static final int[] bitMasks = {16, 8, 4, 2, 1};

  public static final String encode(double lat, double lon) {
    // Six characters give 30 bits, 15 each for longitude and latitude.
    return encodeWithPrecision(lat, lon, 6);
  }

  public static final String encodeWithPrecision(double lat, double lon, int precision) {
    StringBuilder hashBuilder = new StringBuilder();
    // The first bit comes from longitude. Example: for lon 10, mid is 0 and 10 > 0, so bit 16 is
    // set and the range narrows to [0, 180].
    boolean isEven = true;
    double[] lonRange = {-180.0D, 180.0D};
    double[] latRange = {-90.0D, 90.0D};
    int char_bits = 0;
    int bit_pos = 0;
    while (hashBuilder.length() < precision) {
      double mid;
      if (isEven) {
        mid = (lonRange[0] + lonRange[1]) / 2.0D;
        // A value exactly on the midpoint falls into the lower half.
        if (lon > mid) {
          char_bits |= bitMasks[bit_pos];
          lonRange[0] = mid;
        } else {
          lonRange[1] = mid;
        }
      } else {
        mid = (latRange[0] + latRange[1]) / 2.0D;
        if (lat > mid) {
          char_bits |= bitMasks[bit_pos];
          latRange[0] = mid;
        } else {
          latRange[1] = mid;
        }
      }
      isEven = !isEven;
      // After five bits (bit_pos 0 to 4) the accumulated value, 0 to 31, selects the next
      // character.
      if (bit_pos < 4)
        bit_pos++;
      else {
        hashBuilder.append(geohashChars[char_bits]);
        char_bits = 0;
        bit_pos = 0;
      }
    }
    return hashBuilder.toString();
  }

  public static final String[] neighbors(String hash) {
    // Indexes 0-3 hold the right, bottom, left and top cells, and 4-7 the four diagonal cells.
    // Indexes 8-23 walk the outer ring: they start two cells to the right, go up to the corner,
    // left across the top, down the left side, right along the bottom and back up, covering all 16
    // cells at distance two.
    String[] neighbours = new String[24];
    neighbours[0] = adjacentHash(hash, "right");
    neighbours[1] = adjacentHash(hash, "btm");
    neighbours[2] = adjacentHash(hash, "left");
    neighbours[3] = adjacentHash(hash, "top");
    neighbours[4] = adjacentHash(neighbours[0], "top");
    neighbours[5] = adjacentHash(neighbours[0], "btm");
    neighbours[6] = adjacentHash(neighbours[2], "top");
    neighbours[7] = adjacentHash(neighbours[2], "btm");
    neighbours[8] = adjacentHash(neighbours[0], "right");
    neighbours[9] = adjacentHash(neighbours[8], "top");
    neighbours[10] = adjacentHash(neighbours[9], "top");
    neighbours[11] = adjacentHash(neighbours[10], "left");
    neighbours[12] = adjacentHash(neighbours[11], "left");
    neighbours[13] = adjacentHash(neighbours[12], "left");
    neighbours[14] = adjacentHash(neighbours[13], "left");
    neighbours[15] = adjacentHash(neighbours[14], "btm");
    neighbours[16] = adjacentHash(neighbours[15], "btm");
    neighbours[17] = adjacentHash(neighbours[16], "btm");
    neighbours[18] = adjacentHash(neighbours[17], "btm");
    neighbours[19] = adjacentHash(neighbours[18], "right");
    neighbours[20] = adjacentHash(neighbours[19], "right");
    neighbours[21] = adjacentHash(neighbours[20], "right");
    neighbours[22] = adjacentHash(neighbours[21], "right");
    neighbours[23] = adjacentHash(neighbours[22], "top");
    return neighbours;
  }

  private static final String adjacentHash(String ghash, String direction) {
    String oddEvenBorder;
    String basehash;
    int charNo;

    if (TextUtils.isEmpty(ghash)) return null;
    if (TextUtils.isEmpty(direction)) return null;
    ghash = ghash.toLowerCase(Locale.US);
    char posChar = ghash.charAt(ghash.length() - 1);
    // The parity of the hash length selects which table column applies, since the cell shape
    // alternates with each character.
    oddEvenBorder = (ghash.length() % 2 == 0) ? "odd" : "even";
    basehash = ghash.substring(0, ghash.length() - 1);
    // on a border the parent cell must move as well
    if (GeoHashTables.borders.table.get(direction).get(oddEvenBorder).indexOf(posChar) != -1) {
      // The recursion stops once the prefix is empty, so at the top level the hash moves without
      // carrying into a parent.
      if (!TextUtils.isEmpty(basehash))
        basehash = adjacentHash(basehash, direction);
    }
    // The last character's position in the neighbor string gives the index of the replacement
    // character.
    charNo = GeoHashTables.neighbors.table.get(direction).get(oddEvenBorder).indexOf(posChar);
    return basehash + geohashChars[charNo];
  }
}
