/*
 * Drives FenceManager with synthetic location fixes and reads back the broadcasts it sends through
 * the fence's PendingIntent, each as fence id and event code. Each test adds fences, feeds fixes
 * in order and then compares the list of events. Robolectric's shadow application records that
 * list in the order the broadcasts were sent. Every fix lies due north of one centre, so only its
 * distance and accuracy vary.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.ixravik.api.fence.Fence;
import com.ixravik.api.location.IMLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FenceManagerTest {

    private Application app;
    private FenceManager manager;
    private PendingIntent intent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new FenceManager(app);
        // The intent is mutable so that extras can be filled in when it is sent; events() reads
        // fenceid and event from those extras.
        intent = PendingIntent.getBroadcast(app, 0, new Intent("fence"), PendingIntent.FLAG_MUTABLE);
    }

    /** A fix about northOfCentre metres north of the fence centre (39.9, 116.4). */
    private IMLocation fix(double northOfCentre, float accuracy) {
        Location l = new Location("gps");
        // 111195 metres are taken as one degree of latitude to turn the offset into degrees; the
        // longitude stays at the centre's.
        l.setLatitude(39.9 + northOfCentre / 111195.0);
        l.setLongitude(116.4);
        l.setAccuracy(accuracy);
        return new IMLocation(l);
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // A sent intent without an event extra shows as 0.
            events.add(sent.getStringExtra("fenceid") + ":" + sent.getIntExtra("event", 0));
        }
        return events;
    }

    /** The accuracy widens the radius, capped at 500 m; events come only on a change. */
    @Test
    public void enteredAndLeft() {
        // The mask 1 | 2 selects the two codes expected below; the fence with -1 as its last
        // argument still reports, unlike the one given a past time in the other test.
        manager.addFence(intent, new Fence("f1", 39.9, 116.4, 100, 1 | 2, 0, -1));
        manager.onLocationChanged(fix(150, 80));   // within 100 + 80
        // Still inside, so no second enter event.
        manager.onLocationChanged(fix(20, 10));
        manager.onLocationChanged(fix(650, 800));  // beyond 100 + 500
        // Still outside, so no second leave event.
        manager.onLocationChanged(fix(700, 10));
        // Traced: 150 m against 100 + 80 = 180 gives enter (1); 650 m against 100 + min(800, 500)
        // = 600 gives leave (2).
        assertEquals(List.of("f1:1", "f1:2"), events());
    }

    @Test
    public void dwellRepeatsWhileInsideAndExpiredFenceIsSilent() throws Exception {
        // The mask is 4 alone, so no enter event is sent; three fixes inside give only two dwell
        // events, so the first fix sends none.
        manager.addFence(intent, new Fence("dwell", 39.9, 116.4, 100, 4, 1, -1));
        // Its expiry time is already past, so it sends nothing even though its mask asks for all
        // three events.
        manager.addFence(intent, new Fence("old", 39.9, 116.4, 100, 1 | 2 | 4, 1, System.currentTimeMillis() - 1));
        manager.onLocationChanged(fix(0, 10));
        Thread.sleep(5);
        manager.onLocationChanged(fix(0, 10));
        Thread.sleep(5);
        manager.onLocationChanged(fix(0, 10));
        assertEquals(List.of("dwell:4", "dwell:4"), events());
    }
}
