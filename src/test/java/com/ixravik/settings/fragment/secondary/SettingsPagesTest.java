/*
 * Runs settings pages inside SettingsHost and inside the full map activity. It checks that a
 * navigation display choice survives a new host, and that a city picked by search is handed back
 * and heads the frequent cities. It also checks that the city list's pinned header follows
 * scrolling, that the rotation lock blocks a two-finger twist, and that the keep-screen-on switch
 * matches the window flag. The map tests start as a guest and reach pages by tapping ids on
 * whichever page is on top. They run frames between taps so each transition finishes first.
 */
package com.ixravik.settings.fragment.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.SettingsHost;
import com.ixravik.settings.widget.IphoneTreeView;
import com.nordafen.adcode.AdProvince;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LoginPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class SettingsPagesTest {

    /** The night mode picked on the navigation display page is there again after the app restarts. */
    @Test
    public void navigationDisplayChoiceIsKeptAcrossRestarts() {
        SettingsHost host = SettingsHost.start();
        NodeFragment page = host.open(NaviMapSettingFragment.class, null);
        // The choice is made, the page is left with back, and the host is finished. A new host
        // that shows the same radio checked proves the choice was stored and not just held by the
        // page.
        UserTap.tap(page.getView().findViewById(R.id.day_mode_b3));
        UserTap.tap(page.getView().findViewById(R.id.title_btn_left));
        shadowOf(Looper.getMainLooper()).idle();
        host.finish();

        SettingsHost again = SettingsHost.start();
        page = again.open(NaviMapSettingFragment.class, null);
        assertTrue(((RadioButton) page.getView().findViewById(R.id.day_mode_b3)).isChecked());
        // car_head_b1 is never tapped, so it is expected to stay checked as it was.
        assertTrue(((RadioButton) page.getView().findViewById(R.id.car_head_b1)).isChecked());
    }

    /** A city found by its pinyin hands its centre and level back to the map and becomes the first frequent city. */
    @Test
    public void pickedCityHandsItsCentreBackAndLeadsTheFrequentCities() {
        SettingsHost host = SettingsHost.start();
        NodeFragmentBundle args = new NodeFragmentBundle();
        // The page is opened in the SWITCH_CITY_FOR_BACK mode, and the pick is read from the root
        // page's result below.
        args.putInt(SwitchCityNodeFragment.SWITCH_CITY_FOR, SwitchCityNodeFragment.SWITCH_CITY_FOR_BACK);
        NodeFragment page = host.open(SwitchCityNodeFragment.class, args);
        ((EditText) page.getView().findViewById(R.id.search_text)).setText("guangzhou");
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.ex_city_list);
        // Group 0, child 0 is turned into a flat list position: the first city listed once the
        // pinyin text has filtered the list. The click passes no view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The result is non-null only if the city page returned OK to the root.
        NodeFragmentBundle city = host.root().result;
        assertEquals("广州市", city.getString("key_area_name"));
        assertEquals("440100", city.getString("key_city_adcode"));
        assertEquals(12, city.getInt("key_map_level"));
        GeoPoint centre = (GeoPoint) city.getObject("key_map_center");
        // A tolerance of 1e-4 degrees allows for rounding in the stored coordinates.
        assertEquals(23.125178, centre.getLatitude(), 1e-4);
        assertEquals(113.280637, centre.getLongitude(), 1e-4);
        // The picked city's code must come first in the comma-separated frequent-city list, ahead
        // of the three that follow it.
        assertEquals("440100,110000,310000,440300", new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences)
                .getStringValue(MapSharePreference.SharePreferenceKeyEnum.Hotcity, ""));
    }

    /** Scrolled to a group of cities, the header pinned above the list names that group. */
    @Test
    public void pinnedHeaderNamesTheGroupAtTheTopOfTheList() throws Exception {
        SettingsHost host = SettingsHost.start();
        NodeFragmentBundle args = new NodeFragmentBundle();
        args.putInt(SwitchCityNodeFragment.SWITCH_CITY_FOR, SwitchCityNodeFragment.SWITCH_CITY_FOR_BACK);
        NodeFragment page = host.open(SwitchCityNodeFragment.class, args);
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.ex_city_list);
        list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        // Frames let the list lay out and draw at the new position before the pinned header is
        // read.
        SettingsHost.frames(host);
        // The private headerView field is read by reflection, and its label must equal the name of
        // group 1's province.
        Field header = IphoneTreeView.class.getDeclaredField("headerView");
        header.setAccessible(true);
        TextView name = ((View) header.get(list)).findViewById(R.id.basemap_switchcity_indicator_text);
        assertEquals(((AdProvince) list.getExpandableListAdapter().getGroup(1)).getName(), name.getText().toString());
    }

    private static MapFragmentActivity mapAsGuest() {
        // Login is skipped before the map activity is built, so it opens as a guest.
        LoginPrefs.setIgnoreLogin(RuntimeEnvironment.getApplication(), true);
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return map;
    }

    /** Taps the views of these ids, each on the page on top at its turn, and returns the page then on top. */
    private static NodeFragment tap(MapFragmentActivity map, int... ids) {
        for (int id : ids) {
            // Each id is looked up on the page on top at that moment, and the following second of
            // frames lets the next page slide in before the next lookup.
            UserTap.tap(map.getFragmentContainer().getLastFragment().getView().findViewById(id));
            SettingsHost.frames(map);
        }
        return map.getFragmentContainer().getLastFragment();
    }

    /** Two fingers put down on either side of the view's centre, turned clockwise by the degrees and lifted. */
    private static void twist(View view, float degrees) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates, the same frame the root view uses to route the
        // events.
        float cx = at[0] + view.getWidth() / 2f, cy = at[1] + view.getHeight() / 2f;
        // Putting pointer index 1 into the action's index bits makes POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // The angle for each event: both fingers go down at 0, move to half and then the full
        // turn, and lift at the full turn. For 30 degrees this gives 0, 0, 15, 30, 30, 30.
        float[] turned = {0, 0, degrees / 2, degrees, degrees, degrees};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // The first DOWN and the last UP carry one pointer. Every event in between carries
            // both fingers.
            int n = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
            double angle = Math.toRadians(turned[i]);
            for (int p = 0; p < n; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                ids[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                points[p] = new MotionEvent.PointerCoords();
                // The fingers sit 100 px on either side of the centre along the angle. At 30
                // degrees finger 1 is at about (+86.6, +50). Screen y grows downward, so a
                // positive angle turns the fingers clockwise.
                points[p].x = cx + (p == 0 ? -100 : 100) * (float) Math.cos(angle);
                points[p].y = cy + (p == 0 ? -100 : 100) * (float) Math.sin(angle);
                points[p].pressure = 1;
            }
            // All events share downTime t and come 20 ms apart. They are sent to the root view so
            // normal dispatch finds the map view.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], n, ids, points, 0, 0,
                    1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    /** From the map's user button: locking rotation stops a two-finger twist, unlocking lets it turn the map. */
    @Test
    public void rotationLockStopsTheTwistAndUnlockLetsItTurnTheMap() {
        MapFragmentActivity map = mapAsGuest();
        View mapView = map.getMapHolder();
        // The same four taps toggle the lock, and three back taps return to the map. The second
        // run below toggles it off again.
        tap(map, R.id.user_image, R.id.user_map_setting, R.id.map_setting, R.id.lock_rotation);
        tap(map, R.id.title_btn_left, R.id.title_btn_left, R.id.title_btn_left_back_user_setting);
        twist(mapView, 30);
        assertEquals(0, map.getMapHolder().getMapController().getCameraPosition().bearing, 0.01);

        tap(map, R.id.user_image, R.id.user_map_setting, R.id.map_setting, R.id.lock_rotation);
        tap(map, R.id.title_btn_left, R.id.title_btn_left, R.id.title_btn_left_back_user_setting);
        twist(mapView, 30);
        // fingers turned clockwise turn the map clockwise: the screen's top now faces 30 degrees west of north
        assertEquals(330, map.getMapHolder().getMapController().getCameraPosition().bearing, 0.5);
    }

    /** On a first visit the keep-screen-on switch shows whether the map's window keeps the screen on; a tap turns both on. */
    @Test
    public void keepScreenOnSwitchMatchesTheWindowOnAFirstVisit() {
        MapFragmentActivity map = mapAsGuest();
        // tap returns the page then on top, and the checkbox is found in that page's view.
        CheckBox box = tap(map, R.id.user_image, R.id.user_map_setting, R.id.map_setting).getView()
                .findViewById(R.id.check_screen_on);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertFalse(box.isChecked());
        assertEquals(0, map.getWindow().getAttributes().flags & keepOn);
        // The tap goes to the screen_on row, not the box, and must turn on both the box and the
        // window flag.
        tap(map, R.id.screen_on);
        assertTrue(box.isChecked());
        assertEquals(keepOn, map.getWindow().getAttributes().flags & keepOn);
    }
}
