/*
 * Checks the path a location fix takes from Android's LocationManager through the Locator to its
 * registered receivers and into LocationProvider's shared stores. Before each test, both location
 * permissions are granted, the shadow LocationManager is kept to switch providers and feed fixes,
 * and the provider is released so no earlier fix remains. Statuses the Locator reports are
 * collected in order by a callback that ignores errors.
 */
package com.ixravik.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nordafen.library.Callback;
import com.nordafen.plugin.IMPluginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import unnamed.LocationProvider;

@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    /**
     * Filled by the receiver in the order the Locator reports, so comparing whole lists checks
     * both which statuses came and how many.
     */
    private final List<Locator.Status> statuses = new ArrayList<Locator.Status>();
    private ShadowLocationManager locationManager;

    private final Callback<Locator.Status> receiver = new Callback<Locator.Status>() {
        @Override
        public void callback(Locator.Status result) {
            statuses.add(result);
        }

        @Override
        public void error(Throwable ex, boolean callbackError) {
        }
    };

    @Before
    public void setUp() {
        // IMPluginManager.getApplication serves as the app context. Granting before every test
        // leaves provider state as the only thing the tests change.
        shadowOf(IMPluginManager.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) IMPluginManager.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Clears the fix an earlier test left behind, so getLatestLocation starts out null.
        LocationProvider.instance.release();
    }

    @Test
    public void fixFromLocationManagerReachesReceiversAndIsKeptForTheNextRun() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Locator locator = LocationProvider.instance.getLocator();
        // With no fix since the release, getLatestLocation with argument 5 returns null.
        assertNull(LocationProvider.getLatestLocation(5));
        // getLatestPosition still gives a value without a fix; this is the default position's
        // longitude.
        assertEquals(116.475022, LocationProvider.getLatestPosition().getLongitude(), 1e-5); // default position

        // registerReceiver accepts null as its second argument. onResume starts listening, which
        // is what lets the simulated fix below reach the receiver.
        locator.registerReceiver(receiver, null);
        locator.onResume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.4737);
        fix.setLatitude(31.2304);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);
        // Idling the main looper runs the callbacks queued by the simulated fix before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Locator.Status.ON_LOCATION_OK), statuses);
        assertEquals(121.4737, LocationProvider.getLatestLocation(5).getLongitude(), 1e-5);
        // LocationHolder holds the same fix, checked with a tighter 1e-9 tolerance.
        assertEquals(31.2304, LocationProvider.LocationHolder.getInstance().getLastLocation().getLatitude(), 1e-9);

        locator.onDestroy();
        LocationProvider.instance.release();
        // After the release the latest fix is gone, yet getLatestPosition returns the last fix's
        // latitude rather than the default, so the position outlives the release.
        assertNull(LocationProvider.getLatestLocation(5));
        assertEquals(31.2304, LocationProvider.getLatestPosition().getLatitude(), 1e-5);
    }

    @Test
    public void noEnabledProviderReportsFailure() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Locator locator = LocationProvider.instance.getLocator();
        locator.registerReceiver(receiver, null);
        locator.onResume();
        // With both providers off, onResume reports failure at once, without any looper idling,
        // and exactly one status is reported.
        assertEquals(List.of(Locator.Status.ON_LOCATION_FAIL), statuses);
    }
}
