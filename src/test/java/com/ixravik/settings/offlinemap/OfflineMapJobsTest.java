/*
 * Drives the offline map pages the way a user would. openTab starts the local server, builds the
 * map screen and pushes TabFragment on its page stack. The tests then tap rows, menu sheets and
 * dialogs, and read the private fragments and adapters by reflection to see what each tab lists.
 * Background download threads report through the main looper, so every wait idles that looper
 * while sleeping in real time. Each test ends with finishFragment, which stops the shared download
 * manager before the next test opens the page again.
 */
package com.ixravik.settings.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.settings.offlinemap.fragment.CityListFragment;
import com.ixravik.settings.offlinemap.fragment.DowloadFragment;
import com.ixravik.settings.offlinemap.fragment.TabFragment;
import com.ixravik.settings.offlinemap.view.ChildView;
import com.ixravik.settings.offlinemap.view.GroupView;
import com.qualelin.api.mapcore.util.AppUtil2;
import com.qualelin.api.mapcore.util.OfflineDbHelper;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.CityGroup;
import unnamed.DownloadAdapter;
import unnamed.OfflineMapDownloadManager;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The offline map pages, opened on the map screen's page stack as the settings page opens them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobsTest {

    /**
     * Looks the field up on cls rather than on owner's runtime class, so a private field declared
     * in a given class can be read whatever subclass owner is.
     */
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Each of the 20 rounds advances the main looper by 100 ms and sleeps 20 ms. One call
     * therefore gives about 2 s of looper time and about 0.4 s of wall time, which lets download
     * threads post their results.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until done holds, at most 10 s. */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        // The deadline is in wall time, and the condition is checked only between idle() calls. A
        // wait can therefore run up to about 0.4 s past 10 s; the callers assert on their own
        // afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
    }

    /** The names of the cities that the downloaded tab lists, with their states. */
    private static List<String> downloaded(DownloadAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (CityGroup group : adapter.groups) {
            // A group whose cities list is null is treated as empty rather than failing.
            for (int c = 0; group.cities != null && c < group.cities.size(); c++) {
                names.add(group.cities.get(c).cityName);
            }
        }
        return names;
    }

    /** The offline map page, opened from the map screen. */
    private static TabFragment openTab() throws Exception {
        LocalServer.start();
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        idle();
        // The settings page is the top page on the stack, so the offline page is started from it,
        // as the app does.
        map.getFragmentContainer().getLastFragment().startFragment(TabFragment.class);
        idle();
        // Robolectric draws no frames, which would move the page stack's turn to the new page on
        map.getFragmentContainer().computeScroll();
        map.getFragmentContainer().computeScroll();
        return (TabFragment) map.getFragmentContainer().getLastFragment();
    }

    /** The row on screen that shows this name (a city's or a group's); for null, the first city row or section header with 批量选择. */
    private static View shown(ExpandableListView list, String name) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a layout pass
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A child row is matched on its name text. A group row is matched on its batch-select
            // text when name is null, otherwise on its group title. Any other row is skipped.
            TextView text = row instanceof ChildView ? ((ChildView) row).nameText : row instanceof GroupView
                    ? (name == null ? ((GroupView) row).multiChoiceText : ((GroupView) row).groupText) : null;
            // Only texts that are actually shown count, so collapsed or hidden rows never match.
            if (text != null && text.isShown() && (name == null || name.equals(text.getText().toString()))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The offline pages' menu sheets ask for a place below the screen (y = its height), which the window
     * manager moves up to its bottom edge; Robolectric's does not, so the test puts them there.
     */
    private static Dialog atBottom(Dialog sheet) throws Exception {
        WindowManager.LayoutParams place = sheet.getWindow().getAttributes();
        place.gravity = Gravity.BOTTOM;
        place.y = 0;
        sheet.getWindow().setAttributes(place);
        // Idles so the window takes the new placement before anything on the sheet is tapped.
        idle();
        return sheet;
    }

    private static ExpandableListView downloadList(TabFragment tab) {
        return (ExpandableListView) tab.getView().findViewById(R.id.download_list);
    }

    private static DownloadAdapter downloadTab(TabFragment tab) throws Exception {
        // The field name is spelt exactly as it is declared in TabFragment.
        DowloadFragment down = (DowloadFragment) field(tab, TabFragment.class, "dowloadFragment");
        return (DownloadAdapter) ((ExpandableListView) field(down, DowloadFragment.class,
                "downloadList")).getExpandableListAdapter();
    }

    @Test
    public void downloadACityFromTheListSeeItInTheDownloadedTabAndDeleteIt() throws Exception {
        // Downloads a city from the all-cities tab, confirms its files exist on disk, then deletes
        // it from the downloaded tab and checks that both the list and the files are gone.
        TabFragment tab = openTab();
        UserTap.tap(tab.getView().findViewById(R.id.download_list_text));
        idle();
        CityListFragment list = (CityListFragment) field(tab, TabFragment.class, "cityListFragment");
        ExpandableListView cities = (ExpandableListView) field(list, CityListFragment.class, "allOfflineMapList");
        // Expands the first group so that its city rows are laid out and can be found by shown.
        cities.expandGroup(0);
        // With a null name, shown returns the first visible city row, or a group header that shows
        // its batch-select text.
        UserTap.tap(shown(cities, null));
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Reads the city name from the sheet's title, because which city the first row holds
        // depends on the server's data.
        String city = ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString();
        UserTap.tap(atBottom(sheet).findViewById(R.id.ll_downloadmap));
        idle();
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok)); // 非Wi-Fi网络下继续
        idle();

        DownloadAdapter adapter = downloadTab(tab);
        // Download progress arrives from background threads, so the test waits until the city
        // appears under the downloaded groups, for at most 10 s.
        waitUntil(() -> downloaded(adapter).contains(city));
        assertTrue(downloaded(adapter).toString(), downloaded(adapter).contains(city));
        OfflineMapDownloadManager manager = tab.baseDataManager;
        OfflineMapCity sdkCity = manager.offlineMapManager.getItemByCityName(city);
        // The city's data sits in a directory named by its adcode, under the app's offline path.
        File files = new File(AppUtil2.getOfflinePath(tab.getActivity()) + sdkCity.getAdcode());
        assertTrue(files.isDirectory());

        // 已下载的城市：点一下弹出菜单，选“删除”
        UserTap.tap(tab.getView().findViewById(R.id.downloaded_list_text));
        idle();
        // Expands every group, because the city may sit in any of them and shown only finds rows
        // that are on screen.
        for (int g = 0; g < adapter.groups.size(); g++) {
            downloadList(tab).expandGroup(g);
        }
        UserTap.tap(((ChildView) shown(downloadList(tab), city)).rootLayout);
        idle();
        // The sheet is moved onto the screen first; the cancel item on this sheet is the one that
        // deletes the city.
        UserTap.tap(atBottom(ShadowDialog.getLatestDialog()).findViewById(R.id.ll_downloadmap_cancel));
        waitUntil(() -> !downloaded(adapter).contains(city));
        assertFalse(downloaded(adapter).toString(), downloaded(adapter).contains(city));
        assertFalse(files.exists());
        assertEquals(6, manager.offlineMapManager.getItemByCityName(city).getState());
        // After the delete, the SDK's download list has to be empty, not just the adapter.
        assertTrue(manager.offlineMapManager.getDownloadOfflineMapCityList().isEmpty());
        tab.finishFragment(); // 离开页面时停下共用的下载管理
        idle();
    }

    /** The position of the city's row in the download tab, -1 if it has none. */
    private static int row(DownloadAdapter adapter, String city) {
        // Compares city with group names, so the result is a group position, not a child position.
        for (int g = 0; g < adapter.groups.size(); g++) {
            if (city.equals(adapter.groups.get(g).groupName)) {
                return g;
            }
        }
        return -1;
    }

    @Test
    public void pauseAWaitingDownloadInTheDownloadTabAndResumeIt() throws Exception {
        TabFragment tab = openTab();
        DownloadAdapter adapter = downloadTab(tab);
        OfflineMapManager sdk = tab.baseDataManager.offlineMapManager;
        // 推荐列表的两个城市都加入下载，第二个排队等待；点它的行暂停
        String first = adapter.groups.get(1).groupName, city = adapter.groups.get(2).groupName;
        // Queues two recommended cities; the second must wait while the first downloads.
        adapter.addToDownloadList(adapter.groups.get(1));
        adapter.addToDownloadList(adapter.groups.get(2));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 50, instead of idling. The loop stops as
        // soon as the city's row has firstIndex 4, and the tap below lands in that state.
        for (int i = 0; i < 50 && (row(adapter, city) < 0 || adapter.groups.get(row(adapter, city)).firstIndex != 4); i++) {
            looper.runOneTask();
        }
        // Taps the group row, not a child row, because the city is listed as its own group here.
        UserTap.tap(shown(downloadList(tab), city).findViewById(R.id.ll_group));
        // Waits until the first city has finished downloading, which shows that the queue moved
        // past the paused city.
        waitUntil(() -> downloaded(adapter).contains(first));
        assertEquals(3, sdk.getItemByCityName(city).getState());
        assertEquals(3, adapter.groups.get(row(adapter, city)).cityCount);
        // 正在下载一栏批量选择，不选城市就删除：“正在处理”随即关闭
        UserTap.tap(((GroupView) shown(downloadList(tab), null)).multiChoiceText);
        // A layout pass, so the batch-delete button shown by multi-choice mode is on screen before
        // it is tapped.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        UserTap.tap(tab.getView().findViewById(R.id.tv_batch_delete));
        idle();
        // The latest dialog is the processing dialog that the empty batch delete opened; it must
        // already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        UserTap.tap(shown(downloadList(tab), city).findViewById(R.id.ll_group)); // 继续
        // Waits for the resumed city to finish, for at most 10 s.
        waitUntil(() -> downloaded(adapter).contains(city));
        assertTrue(downloaded(adapter).toString(), downloaded(adapter).contains(city));
        tab.finishFragment();
        idle();
    }

    @Test
    public void checkForUpdatesUpdatesACityWithANewerVersionAndSaysSoForACurrentOne() throws Exception {
        TabFragment tab = openTab();
        DownloadAdapter adapter = downloadTab(tab);
        String newer = adapter.groups.get(1).groupName, current = adapter.groups.get(2).groupName;
        adapter.addToDownloadList(adapter.groups.get(1));
        adapter.addToDownloadList(adapter.groups.get(2));
        // Both cities must be fully downloaded before the page is closed and the database is
        // edited.
        waitUntil(() -> downloaded(adapter).contains(newer) && downloaded(adapter).contains(current));
        // The adcode is read while the page and its SDK manager are still open; it is the key of
        // the row edited below.
        String adcode = tab.baseDataManager.offlineMapManager.getItemByCityName(newer).getAdcode();
        // Closing the page first stops the shared download manager, so it is not working while the
        // database file is changed under it.
        tab.finishFragment();
        idle();
        // an earlier visit found that the server has a newer version of one city than the one kept here
        ContentValues record = new ContentValues();
        record.put("version", "20160601");
        record.put("mState", 7);
        // Opens the app's offline database file directly, for reading and writing, outside the
        // SDK.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("offlineDbV4.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the row whose mAdcode matches the chosen city is changed.
        db.update("update_item", record, "mAdcode=?", new String[]{adcode});
        db.close();

        // 下载管理 lists it with its state; tick both cities and check for updates
        TabFragment again = openTab();
        ExpandableListView list = downloadList(again);
        // Expands every group so that both cities' rows can be found.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        assertEquals("有新版本", ((ChildView) shown(list, newer)).progressStatusText.getText().toString());
        // Switches the list to multi-choice mode, so the two taps below select the rows instead of
        // opening their menus.
        UserTap.tap(((GroupView) shown(list, null)).multiChoiceText);
        UserTap.tap(((ChildView) shown(list, newer)).rootLayout);
        UserTap.tap(((ChildView) shown(list, current)).rootLayout);
        UserTap.tap(again.getView().findViewById(R.id.tv_batch_update));
        OfflineMapManager sdk = again.baseDataManager.offlineMapManager;
        // The update runs on background threads, so the test waits for the SDK to report state 4
        // for the updated city.
        waitUntil(() -> sdk.getItemByCityName(newer).getState() == 4);
        assertEquals(4, sdk.getItemByCityName(newer).getState());
        // After the update, the stored data version is the one the server delivered, which differs
        // from the version written above.
        assertEquals("20161101", OfflineDbHelper.getInstance(again.getActivity()).getDataVersion(adcode));
        assertEquals("已下载", ((ChildView) shown(list, newer)).progressStatusText.getText().toString());
        // The city that is already current gets a toast instead of an update.
        assertEquals(current + "已是最新版本", ShadowToast.getTextOfLatestToast());
        again.finishFragment();
        idle();
    }
}
