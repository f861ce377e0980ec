package com.ixravik.settings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixravik.map.MapApplication;
import com.ixravik.map.intent.IntentController;
import com.ixravik.map.util.MapSharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Checks that a normal start on the map starts UserGuideService with guide page 1. The first run
 * of the service with that intent clears the guide_map_show preference and keeps running. A second
 * run, after the preference has been cleared, stops itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class UserGuideServiceTest {

    /** A normal start on the map starts the map guide, which is due once: the next start stops at once. */
    @Test
    public void mapGuideIsDueOnlyAtTheFirstNormalStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IntentController(activity).onNormalStart();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(UserGuideService.class.getName(), started.getComponent().getClassName());
        // The extra's default here is 0, so a 1 shows that the controller put the page id into the
        // intent.
        assertEquals(1, started.getIntExtra("guidepage_id", 0));

        UserGuideService first = Robolectric.buildService(UserGuideService.class, started).create().startCommand(0, 1).get();
        // The default passed here is true, so reading false shows that the service itself wrote
        // the flag.
        assertFalse(new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.guide_map_show, true));
        // The first run must not stop itself; nothing has been stopped yet.
        assertNull(shadowOf(first).getNextStoppedService());

        // Same intent, different start id; the preference cleared by the first run is what makes
        // this run stop.
        UserGuideService again = Robolectric.buildService(UserGuideService.class, started).create().startCommand(0, 2).get();
        assertEquals(UserGuideService.class.getName(), shadowOf(again).getNextStoppedService().getComponent().getClassName());
    }
}
