package com.ixravik.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.login.LoginGuideActivity;
import com.nordafen.library.container.NodeFragment;
import com.qualelin.api.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LocationProvider;
import unnamed.LoginPrefs;

/** The app's start to the home map, a map control, the long-press bubble and the page routing. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** As a first-time user: splash, guide skipped, "continue as guest". */
    private static MapFragmentActivity startAsGuest() {
        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        guide.findViewById(R.id.bt_count).performClick();
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.tv_to_see).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return map;
    }

    private static NodeFragment top(MapFragmentActivity map) {
        ShadowLooper.idleMainLooper();
        return map.getFragmentContainer().getLastFragment();
    }

    @Test
    public void launcherReachesHomeMapAsGuest() {
        MapFragmentActivity map = startAsGuest();
        assertTrue(top(map) instanceof FirstFragment);
        assertTrue(LoginPrefs.isIgnoreLogin(map));
    }

    @Test
    public void trafficButtonTurnsTrafficOnAndKeepsIt() {
        MapFragmentActivity map = startAsGuest();
        map.getMapHolder().getTrafficConditionsView().performClick();
        assertTrue(new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.traffic, false));
        assertTrue(map.getMapHolder().getMapController().isTrafficEnabled());
    }

    @Test
    public void longPressShowsBubbleWithAddressFromServer() throws Exception {
        MapFragmentActivity map = startAsGuest();
        FirstFragment home = (FirstFragment) top(map);
        home.onMapLongClick(new LatLng(39.9139, 116.4107));
        TextView name = (TextView) home.getView().findViewById(R.id.text_name);
        for (int i = 0; i < 50 && !name.getText().toString().contains("王府井"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("北京市东城区王府井大街255号", name.getText().toString());
        // the bubble's route button opens the route page with the point as its end
        home.getView().findViewById(R.id.search_route).performClick();
        assertEquals("com.ixravik.route.RouteFragment", top(map).getClass().getName());
    }

    @Test
    public void actionsAndDeepLinkOpenTheirPages() {
        MapFragmentActivity map = startAsGuest();
        LocationProvider.startIntent(new Intent("com.search.Search"));
        assertEquals("com.ixravik.search.fragment.SearchFragment", top(map).getClass().getName());
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidishowmap://openFeature/MY_LOCATION"));
        link.putExtra("owner", "from_owner");
        map.solveSchema(link);
        assertTrue(top(map) instanceof FirstFragment);
    }
}
