/*
 * Runs OfflineMapDownloadManager against the local server, with the Tab listener standing in for
 * the offline-map page. waitFor idles the main looper between polls so that work posted there
 * runs. Each step must therefore wait for its flag before reading the manager's lists. Tab
 * refreshes the provinces when the city list reloads and refreshes a city on each download
 * callback. It rebuilds every section when a download completes or a city is removed. section()
 * finds a display group by its firstIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualelin.api.mapcore.util.AppUtil2;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline-map pages' model, driven as TabFragment drives it: the city list from the server, a
 * city downloaded into the downloaded section, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapDownloadManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** What TabFragment does with the SDK's callbacks that matter here. */
    static class Tab implements OfflineMapManager.OfflineMapDownloadListener {
        /**
         * Assigned by the test right after the manager is built, since the manager's constructor
         * takes this listener.
         */
        OfflineMapDownloadManager manager;
        /**
         * Set by the callbacks and polled through waitFor.
         */
        boolean listed, downloaded, removed;

        @Override
        public void reloadCityList() {
            manager.refreshProvinces();
            listed = true;
        }

        @Override
        public void onDownload(int state, int completeCode, String cityName) {
            manager.refreshCity(cityName);
            // Only state 4 with completeCode 100 rebuilds the sections and sets downloaded; other
            // callbacks just refresh the city.
            if (state == 4 && completeCode == 100) {
                manager.rebuildAll();
                downloaded = true;
            }
        }

        @Override
        public void onCheckUpdate(boolean hasNew, String cityName) {
        }

        @Override
        public void onRemove(boolean success, String cityName, String describe) {
            // Sections are rebuilt on any removal, while removed records whether it succeeded.
            manager.rebuildAll();
            removed = success;
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 polls 10 ms apart, about ten seconds plus the time spent idling the looper.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last check after the loop, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", done.call());
    }

    /**
     * Returns the first display group whose firstIndex equals type, skipping null entries, or null
     * when none matches.
     */
    static CityGroup section(OfflineMapDownloadManager manager, int type) {
        for (CityGroup group : manager.displayList) {
            if (group != null && group.firstIndex == type) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void downloadedCityIsGroupedUnderItsProvinceAndDeleted() throws Exception {
        final Tab tab = new Tab();
        tab.manager = new OfflineMapDownloadManager(RuntimeEnvironment.getApplication(), tab);
        waitFor(() -> tab.listed);
        OfflineMapDownloadManager manager = tab.manager;
        assertEquals("全国概要图+直辖市", manager.provinceGroups.get(0).groupName);
        assertEquals("全国概要图", manager.provinceGroups.get(0).cities.get(0).cityName);
        assertEquals("港澳", manager.provinceGroups.get(1).groupName);
        assertEquals("河北省", manager.provinceGroups.get(2).groupName);
        // Section 0 is present before any download, and the test expects it back after the delete.
        assertEquals("批量选择", section(manager, 0).groupCode);

        manager.startDownload("石家庄市");
        // startDownload puts the city in section 4 at once, before any waiting.
        CityGroup downloading = section(manager, 4);
        assertEquals("石家庄市", downloading.groupName);
        waitFor(() -> tab.downloaded);

        // After the download, section 4 is gone, section 2 has appeared, and the city sits in
        // section 5 under its province with state 4.
        assertNull(section(manager, 4));
        assertEquals("下载完成", section(manager, 2).groupName);
        CityGroup hebei = section(manager, 5);
        assertEquals("河北省", hebei.groupName);
        assertEquals("石家庄市", hebei.cities.get(0).cityName);
        assertEquals(4, hebei.cities.get(0).state);

        // The last two arguments are the province group's position in displayList and the city's
        // position inside that group.
        manager.deleteCity("石家庄市", manager.displayList.indexOf(hebei), 0);
        waitFor(() -> tab.removed);
        assertNull(section(manager, 5));
        assertNotNull(section(manager, 0));
        // The city's entry in cityInfoMap remains after the delete, now with state 6.
        assertEquals(6, manager.cityInfoMap.get("石家庄市").state);
        manager.destroy();
    }

    /** A city whose whole file came but was not unpacked yet (paused at the end) downloads when started again. */
    @Test
    public void cityFetchedWholeButNotUnpackedDownloadsWhenStartedAgain() throws Exception {
        final Tab tab = new Tab();
        tab.manager = new OfflineMapDownloadManager(RuntimeEnvironment.getApplication(), tab);
        waitFor(() -> tab.listed);
        OfflineMapCity city = tab.manager.offlineMapManager.getItemByCityName("石家庄市");
        // The temp file is the offline folder path plus the city's md5 and .tmp; copying the whole
        // city file there makes the city look fully fetched but not unpacked.
        File temp = new File(AppUtil2.getOfflinePath(RuntimeEnvironment.getApplication()) + city.getMd5() + ".tmp");
        Files.copy(new File(LocalServer.DATA, "offlinemap/cities/" + new File(city.getUrl()).getName()).toPath(), temp.toPath());
        tab.manager.startDownload("石家庄市"); // the server has nothing past the end of the file
        // The first start only has to get rid of the temp file; the download flag is awaited after
        // the second start.
        waitFor(() -> !temp.exists());
        tab.manager.startDownload("石家庄市");
        waitFor(() -> tab.downloaded);
        tab.manager.destroy();
    }
}
