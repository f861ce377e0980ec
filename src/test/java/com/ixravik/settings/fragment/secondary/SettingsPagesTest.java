package com.ixravik.settings.fragment.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.SettingsHost;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class SettingsPagesTest {

    /** The night mode picked on the navigation display page is there again after the app restarts. */
    @Test
    public void navigationDisplayChoiceIsKeptAcrossRestarts() {
        SettingsHost host = SettingsHost.start();
        NodeFragment page = host.open(NaviMapSettingFragment.class, null);
        page.getView().findViewById(R.id.day_mode_b3).performClick();
        page.getView().findViewById(R.id.title_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.finish();

        SettingsHost again = SettingsHost.start();
        page = again.open(NaviMapSettingFragment.class, null);
        assertTrue(((RadioButton) page.getView().findViewById(R.id.day_mode_b3)).isChecked());
        assertTrue(((RadioButton) page.getView().findViewById(R.id.car_head_b1)).isChecked());
    }

    /** A city found by its pinyin hands its centre and level back to the map and becomes the first frequent city. */
    @Test
    public void pickedCityHandsItsCentreBackAndLeadsTheFrequentCities() {
        SettingsHost host = SettingsHost.start();
        NodeFragmentBundle args = new NodeFragmentBundle();
        args.putInt(SwitchCityNodeFragment.SWITCH_CITY_FOR, SwitchCityNodeFragment.SWITCH_CITY_FOR_BACK);
        NodeFragment page = host.open(SwitchCityNodeFragment.class, args);
        ((EditText) page.getView().findViewById(R.id.search_text)).setText("guangzhou");
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.ex_city_list);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        shadowOf(Looper.getMainLooper()).idle();

        NodeFragmentBundle city = host.root().result;
        assertEquals("广州市", city.getString("key_area_name"));
        assertEquals("440100", city.getString("key_city_adcode"));
        assertEquals(12, city.getInt("key_map_level"));
        GeoPoint centre = (GeoPoint) city.getObject("key_map_center");
        assertEquals(23.125178, centre.getLatitude(), 1e-4);
        assertEquals(113.280637, centre.getLongitude(), 1e-4);
        assertEquals("440100,110000,310000,440300", new MapSharePreference(
                MapSharePreference.SharePreferenceName.SharedPreferences)
                .getStringValue(MapSharePreference.SharePreferenceKeyEnum.Hotcity, ""));
    }
}
