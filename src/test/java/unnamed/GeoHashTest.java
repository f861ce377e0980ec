/*
 * Checks GeoHash encoding against a known point, checks that precision 0 gives an empty string,
 * and checks that neighbors() returns the 24 cells of the 5 by 5 block around a hash in a fixed
 * order. The expected neighbours are not written out as strings. They are computed by encoding the
 * centre of the hash's cell moved by whole cell widths and heights.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GeoHashTest {

    @Test
    public void encodesKnownPoint() {
        assertEquals("u4pruy", GeoHash.encode(57.64911, 10.40744));
        assertEquals("u4pruydqqv", GeoHash.encodeWithPrecision(57.64911, 10.40744, 10));
        assertEquals("", GeoHash.encodeWithPrecision(57.64911, 10.40744, 0));
    }

    /** Each neighbour is the cell that holds the centre of the hash moved by whole cells. */
    @Test
    public void neighboursAreTheCellsAround() {
        for (int precision : new int[]{5, 6}) {
            double lat = 39.988334, lon = 116.475022;
            String hash = GeoHash.encodeWithPrecision(lat, lon, precision);
            // Each character carries 5 bits, and longitude takes the extra bit when the total is
            // odd: precision 5 gives 13 longitude and 12 latitude bits, precision 6 gives 15 and
            // 15.
            int lonBits = (precision * 5 + 1) / 2, latBits = precision * 5 / 2;
            // Cell width and height in degrees; at precision 6 both are 360 or 180 divided by
            // 32768.
            double w = 360 / Math.pow(2, lonBits), h = 180 / Math.pow(2, latBits);
            // Cell centre: the index of the cell that holds the point, plus a half, scaled back to
            // degrees.
            double clon = (Math.floor((lon + 180) / w) + 0.5) * w - 180;
            double clat = (Math.floor((lat + 90) / h) + 0.5) * h - 90;
            String[] n = GeoHash.neighbors(hash);
            // Each offset is {east, north} in whole cells: first east, south, west and north, then
            // the four corners, then the outer ring of 16 going anticlockwise from due east.
            int[][] offsets = {{1, 0}, {0, -1}, {-1, 0}, {0, 1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1},
                {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {-1, 2}, {-2, 2}, {-2, 1}, {-2, 0}, {-2, -1},
                {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}, {2, -1}};
            for (int i = 0; i < offsets.length; i++) {
                assertEquals("cell " + i, GeoHash.encodeWithPrecision(clat + offsets[i][1] * h,
                        clon + offsets[i][0] * w, precision), n[i]);
            }
        }
        // An empty hash gives null entries rather than an exception.
        assertNull(GeoHash.neighbors("")[0]);
    }
}
