/*
 * Checks that HeatMapCache counts visits per geohash cell and lists a cell as a hot spot only once
 * it reaches 120 visits. It also checks that the counts are stored, so that load() brings them
 * back after reset(). The cache is a shared instance, so the test resets it first to drop counts
 * left by other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.ixravik.aps.api.model.LmapLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeatMapCacheTest {

    private static LmapLoc at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return new LmapLoc(l);
    }

    /** A cell becomes a hot spot at 120 visits; its count is kept on disk and loaded back after a reset. */
    @Test
    public void hotSpotsSurviveReset() {
        Context context = RuntimeEnvironment.getApplication();
        HeatMapCache cache = HeatMapCache.getInstance();
        cache.reset();
        // 119 visits to one cell, one short of the threshold.
        for (int i = 0; i < 119; i++) {
            cache.recordLocation(context, "k", at(39.90421, 116.40741));
        }
        // Two visits far away, which must not count toward the first cell.
        cache.recordLocation(context, "k", at(31.2304, 121.4737));
        cache.recordLocation(context, "k", at(0, 0));
        // At 119 visits no cell qualifies yet.
        assertEquals(0, cache.getHotSpots().size());
        cache.recordLocation(context, "k", at(39.90422, 116.40742)); // same 6-character cell

        // The 120th visit reaches the threshold, so the cell is listed with that count.
        assertEquals(120, cache.getHotSpots().get(0).getVisitCount());
        cache.reset();
        assertEquals(0, cache.getHotSpots().size());
        // No explicit save is called, so the counts load() restores must have been stored by
        // recordLocation itself.
        cache.load(context);
        assertEquals(1, cache.getHotSpots().size());
        assertEquals(120, cache.getHotSpots().get(0).getVisitCount());
    }
}
