/*
 * Checks how NmeaFix judges a fix from a GGA sentence and a second sentence that carries the
 * position. A checksum mismatch in the position sentence makes the fix invalid and leaves the
 * latitude at 0. A GGA reporting only four satellites also makes the fix invalid, but the position
 * is still parsed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NmeaFixTest {

    private static final String FIX = "$GPXYZ,1,2,3,39.9042,116.4074,1*79";
    private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

    @Test
    public void validFixGivesPosition() {
        NmeaFix fix = new NmeaFix(null, GGA, null, FIX);
        assertTrue(fix.isValid());
        assertEquals(39.9042, fix.getLatitude(), 1e-9);
        assertEquals(116.4074, fix.getLongitude(), 1e-9);
    }

    @Test
    public void badChecksumOrFewSatellitesIsInvalid() {
        // One digit changes while the checksum stays, so the position sentence fails its check.
        NmeaFix corrupt = new NmeaFix(null, GGA, null, FIX.replace("39.9042", "39.9043"));
        assertFalse(corrupt.isValid());
        assertEquals(0.0, corrupt.getLatitude(), 0);

        // The satellite count drops from 08 to 04 and the checksum is recomputed to match, so only
        // the count makes this fix invalid.
        String fourSatellites = "$GPGGA,123519,4807.038,N,01131.000,E,1,04,0.9,545.4,M,46.9,M,,*4B";
        NmeaFix weak = new NmeaFix(null, fourSatellites, null, FIX);
        assertFalse(weak.isValid());
        assertEquals(39.9042, weak.getLatitude(), 1e-9);
    }
}
