package com.ixravik.settings.offlinemap;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.settings.offlinemap.fragment.CityListFragment;
import com.ixravik.settings.offlinemap.fragment.DowloadFragment;
import com.ixravik.settings.offlinemap.fragment.TabFragment;
import com.nordafen.library.container.NodeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CityGroup;
import unnamed.DownloadAdapter;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The offline map pages, opened on the map screen's page stack as the settings page opens them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobsTest {

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The names of the cities that the downloaded tab lists, with their states. */
    private static List<String> downloaded(DownloadAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (CityGroup group : adapter.groups) {
            for (int c = 0; group.cities != null && c < group.cities.size(); c++) {
                names.add(group.cities.get(c).cityName);
            }
        }
        return names;
    }

    @Test
    public void downloadACityFromTheListAndSeeItInTheDownloadedTab() throws Exception {
        LocalServer.start();
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        idle();
        map.getFragmentContainer().getLastFragment().startFragment(TabFragment.class);
        idle();
        NodeFragment tab = map.getFragmentContainer().getLastFragment();
        tab.getView().findViewById(R.id.download_list_text).performClick();
        idle();
        CityListFragment list = (CityListFragment) field(tab, TabFragment.class, "cityListFragment");
        ExpandableListView cities = (ExpandableListView) field(list, CityListFragment.class, "allOfflineMapList");
        cities.getExpandableListAdapter().getChildView(0, 0, false, null, cities).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String city = ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString();
        sheet.findViewById(R.id.ll_downloadmap).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // 非Wi-Fi网络下继续
        idle();

        DowloadFragment down = (DowloadFragment) field(tab, TabFragment.class, "dowloadFragment");
        DownloadAdapter adapter = (DownloadAdapter) ((ExpandableListView) field(down, DowloadFragment.class,
                "downloadList")).getExpandableListAdapter();
        long end = System.currentTimeMillis() + 10000;
        while (!downloaded(adapter).contains(city) && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(downloaded(adapter).toString(), downloaded(adapter).contains(city));
        tab.finishFragment(); // 离开页面时停下共用的下载管理
        idle();
    }
}
