/*
 * Checks the splash ad against the local server across two starts. SplashImageManager.refresh
 * fetches the ad data, and a non-empty GetJsonTime preference is taken as the sign that it has
 * been saved. LoginGuideActivity is then built, and its splash image and countdown button are
 * checked.
 */
package com.ixravik.settings.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SplashImageManager;

/** The splash ad: fetched from flashscreen_url on one start, shown with its countdown on the next. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void adFetchedOnceThenShownOnNextStart() throws Exception {
        LocalServer.start();
        MapSharePreference prefs = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // The first-start flag is cleared before the refresh, so the manager sees a start that is
        // not the first one.
        prefs.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is_first_start_app, false);
        new SplashImageManager().refresh();
        // Polls at most 50 times, 100 ms apart, so it gives up after about 5 s; the assertions
        // below then report whatever the fetch reached.
        for (int i = 0; i < 50 && prefs.getStringValue(MapSharePreference.SharePreferenceKeyEnum.GetJsonTime, "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        // One second of main-looper time lets the activity's posted work set the splash background
        // and the button text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(guide.findViewById(R.id.iv_splash).getBackground());
        assertTrue(((Button) guide.findViewById(R.id.bt_count)).getText().toString().startsWith("跳过"));
    }
}
