/*
 * Drives the navigation instance from getInstance through route calculation, simulated guidance
 * and recalculation after leaving the route, with routes served by the local server. setUp
 * registers the recorder and tearDown destroys the navigator; calculate is the shared first step
 * and returns the path after one "success".
 */
package com.qualelin.api.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.QualelinNaviPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualelinNaviTest {

    // About 1.4 km due east along a parallel in Beijing.
    static final NaviLatLng START = new NaviLatLng(39.9, 116.40);
    /**
     * 0.0165 degrees of longitude at latitude 39.9 is about 1405 m, the length
     * driveRouteBetweenTwoPoints expects.
     */
    static final NaviLatLng END = new NaviLatLng(39.9, 116.4165);

    QualelinNavi navi;
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty recorder.
     */
    NaviRecorder recorder = new NaviRecorder();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() {
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        navi = QualelinNavi.getInstance(RuntimeEnvironment.getApplication());
        navi.addQualelinNaviListener(recorder);
    }

    @After
    public void tearDown() {
        navi.destroy();
    }

    void waitFor(String event, int count) throws InterruptedException {
        waitFor(recorder, event, count);
    }

    /** Runs the main looper until the recorder has seen the event count times (the route comes over HTTP). */
    static void waitFor(NaviRecorder recorder, String event, int count) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.count(event) < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Up to 500 polls of 10 ms; the count must be exact, so a surplus also fails, and the
        // message lists every event seen.
        assertEquals(recorder.events.toString(), count, recorder.count(event));
    }

    QualelinNaviPath calculate() throws Exception {
        assertTrue(navi.calRoute(Arrays.asList(START), new ArrayList<NaviLatLng>(), Arrays.asList(END),
                PathPlanningStrategy.DRIVING_DEFAULT, false));
        waitFor("success", 1);
        return navi.getNaviPath();
    }

    @Test
    public void driveRouteBetweenTwoPoints() throws Exception {
        // An online strategy cannot be calculated offline.
        assertFalse(navi.calRoute(Arrays.asList(START), Arrays.asList(END), PathPlanningStrategy.DRIVING_DEFAULT, true));
        QualelinNaviPath path = calculate();
        assertEquals(END.getLongitude(), path.getEndPoint().getLongitude(), 1e-9);
        assertEquals(1, path.getStepsCount());
        assertEquals(1405, path.getAllLength(), 5);
        // The time is the length driven at 40 km/h, 11.1 m/s: 1405 m gives about 126 s.
        assertEquals(path.getAllLength() / (40 / 3.6), path.getAllTime(), 1);
    }

    @Test
    public void emulatorGuidesToArrival() throws Exception {
        calculate();
        navi.setEmulatorNaviSpeed(150);
        assertTrue(navi.startNavi(QualelinNavi.EmulatorNaviMode));
        // At 150 km/h, 41.7 m/s, the 1405 m route takes about 34 s, so 60 s of looper time covers
        // arrival and the end of emulation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList("success", "start", "arrive", "endEmulator"), recorder.events);
        assertTrue(recorder.texts.get(0), recorder.texts.get(0).endsWith("米后到达目的地"));
        int first = recorder.infos.get(0).getPathRetainDistance();
        int last = recorder.infos.get(recorder.infos.size() - 1).getPathRetainDistance();
        assertTrue(first + " > " + last, first > last && last < 50);
    }

    @Test
    public void offRouteRecalculatesFromTheCar() throws Exception {
        calculate();
        assertTrue(navi.startNavi(QualelinNavi.GPSNaviMode));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.905);
        fix.setLongitude(116.405);
        // The fix is 0.005 degrees north of the east-west route, roughly 550 m off it.
        navi.setGPSInfo(1, fix);
        waitFor("success", 2);
        // The order must be success, start, yaw and then the second success, and the new path
        // starts at the fix's latitude, that is, from the car.
        assertEquals("yaw", recorder.events.get(2));
        assertEquals(39.905, navi.getNaviPath().getStartPoint().getLatitude(), 1e-9);
    }
}
