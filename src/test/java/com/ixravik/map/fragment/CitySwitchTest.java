/*
 * Opens the city switch page over a map activity built without the login guide or an intent. It
 * filters the city list by typed text and picks the first child row. The home map must then be
 * back on top with its camera at the city's centre and zoom, and a toast must confirm the switch.
 * The main looper is idled after each step so fragment changes and posted work run before the next
 * one.
 */
package com.ixravik.map.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.settings.fragment.secondary.SwitchCityNodeFragment;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.qualelin.api.maps.model.CameraPosition;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class CitySwitchTest {

    /** A city picked for the main map brings the map page back, moved to the city's centre and level. */
    @Test
    public void pickedCityMovesTheMap() throws Exception {
        LocalServer.start();
        // Unlike MapScreenTest, the activity is built with no intent and without going through the
        // guide; @Config makes MapApplication the application it runs under.
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NodeFragmentBundle args = new NodeFragmentBundle();
        args.putInt(SwitchCityNodeFragment.SWITCH_CITY_FOR, 1);
        // The page is started from whatever fragment is on top, with SWITCH_CITY_FOR set to 1 in
        // its arguments.
        map.getFragmentContainer().getLastFragment().startFragment(SwitchCityNodeFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();
        NodeFragment page = map.getFragmentContainer().getLastFragment();
        ((EditText) page.getView().findViewById(R.id.search_text)).setText("guangzhou");
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.ex_city_list);
        // getPackedPositionForChild(0, 0) packs group 0, child 0, and getFlatListPosition turns
        // that into the row index performItemClick expects. The click passes a null view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(map.getFragmentContainer().getLastFragment() instanceof FirstFragment);
        CameraPosition camera = map.getMapHolder().getMapController().getCameraPosition();
        // The zoom must be exactly 12, with a tolerance of 0, while the centre is allowed 1e-4
        // degrees.
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(23.125178, camera.target.latitude, 1e-4);
        assertEquals(113.280637, camera.target.longitude, 1e-4);
        assertEquals("已切换至广州市", ShadowToast.getTextOfLatestToast());
    }
}
