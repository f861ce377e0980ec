/*
 * Exercises the offline map manager end to end under Robolectric: each test builds a manager with
 * an Events listener, waits for reloadCityList, then drives downloads or removal and checks both
 * the callbacks and the files left under the offline path. A manager is destroyed before the next
 * one is built, so the next one starts from what was saved on disk; two tests rewrite the saved
 * list file between managers to change what the next one loads.
 */
package com.qualelin.api.maps.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualelin.api.mapcore.util.AppUtil2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Collects callbacks; downloads keeps each onDownload as a state and completeCode pair, in
     * arrival order, for saw to search later.
     */
    static class Events implements OfflineMapManager.OfflineMapDownloadListener {
        final List<int[]> downloads = new ArrayList<int[]>();
        boolean reloaded;
        /**
         * Null until onRemove runs, so a test can wait for non-null and then read the success
         * flag.
         */
        Boolean removed;

        @Override
        public void onCheckUpdate(boolean hasNew, String cityName) {
        }

        @Override
        public void onDownload(int state, int completeCode, String cityName) {
            downloads.add(new int[]{state, completeCode});
        }

        @Override
        public void onRemove(boolean success, String cityName, String describe) {
            removed = success;
        }

        @Override
        public void reloadCityList() {
            reloaded = true;
        }

        /**
         * True if any report had this state with completeCode at least minComplete; saw(4, 100)
         * skips progress reports and matches only a state 4 report at 100.
         */
        boolean saw(int state, int minComplete) {
            for (int[] d : downloads) {
                if (d[0] == state && d[1] >= minComplete) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Up to 1000 polls, each idling the main looper so posted callbacks run and then sleeping 10
     * ms, about ten seconds in all; done is called once more at the end and the test fails with
     * "timed out" if it is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void cityListDownloadPauseResumeAfterRestartAndRemove() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Events first = new Events();
        final OfflineMapManager manager = new OfflineMapManager(context, first);
        waitFor(() -> first.reloaded);
        assertEquals(4, manager.getOfflineMapProvinceList().size());
        final OfflineMapCity beijing = manager.getItemByCityName("北京市");
        assertEquals(65761, beijing.getSize());
        assertEquals(6, beijing.getState());
        assertTrue(new File(AppUtil2.getOfflinePath(context) + "offlineMap.data").isFile());

        // start, then pause midway
        manager.downloadByCityName("北京市");
        // Waiting for a state 0 report above zero makes stopCity land after some data has arrived,
        // so the paused value can be checked to lie strictly between 0 and 100.
        waitFor(() -> first.saw(0, 1));
        manager.stopCity("北京市");
        waitFor(() -> first.saw(3, 1));
        final int paused = manager.getItemByCityName("北京市").getcompleteCode();
        assertTrue(paused > 0 && paused < 100);
        manager.destroy();

        // a new manager reads the list from its file and the paused download from the database
        final Events second = new Events();
        final OfflineMapManager again = new OfflineMapManager(context, second);
        waitFor(() -> second.reloaded);
        assertEquals(3, again.getItemByCityName("北京市").getState());
        assertEquals(paused, again.getItemByCityName("北京市").getcompleteCode());
        again.downloadByCityName("北京市");
        // Each report after the resume must be at or above the paused value; one below it would
        // mean the download began again from zero.
        waitFor(() -> second.saw(4, 100));
        for (int[] d : second.downloads) {
            assertTrue("resumed, not restarted", d[1] >= paused);
        }
        File dir = new File(AppUtil2.getOfflinePath(context) + "110000");
        assertEquals(65536, new File(dir, "110000.dat").length());
        assertEquals(1, again.getDownloadOfflineMapCityList().size());

        again.remove("北京市");
        waitFor(() -> second.removed != null);
        assertTrue(second.removed);
        assertFalse(dir.exists());
        assertEquals(6, again.getItemByCityName("北京市").getState());
        assertTrue(again.getDownloadOfflineMapCityList().isEmpty());
        again.destroy();
    }

    @Test
    public void corruptDownloadIsNotInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Events first = new Events();
        OfflineMapManager manager = new OfflineMapManager(context, first);
        waitFor(() -> first.reloaded);
        // The checksum is taken from the loaded list and every occurrence in the saved file is
        // replaced by another 32-character hex value, so the next manager expects a checksum the
        // downloaded data does not match.
        String md5 = manager.getItemByCityName("北京市").getMd5();
        manager.destroy();
        File list = new File(AppUtil2.getOfflinePath(context) + "offlineMap.data");
        String json = new String(Files.readAllBytes(list.toPath()), "UTF-8");
        Files.write(list.toPath(), json.replace(md5, "0123456789abcdef0123456789abcdef").getBytes("UTF-8"));

        final Events second = new Events();
        OfflineMapManager again = new OfflineMapManager(context, second);
        waitFor(() -> second.reloaded);
        again.downloadByCityName("北京市");
        // Any report with state -1 ends the wait; afterwards neither the city directory nor a
        // temporary file named after the replaced checksum may be left under the offline path.
        waitFor(() -> second.saw(-1, 0));
        assertFalse(new File(AppUtil2.getOfflinePath(context) + "110000").exists());
        assertFalse(new File(AppUtil2.getOfflinePath(context) + "0123456789abcdef0123456789abcdef.tmp").exists());
        again.destroy();
    }

    /**
     * The list on the server is newer than the one on the phone: a city downloaded from the old list
     * is marked as having a new version.
     */
    @Test
    public void newerCityListMarksDownloadedCityNewVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Events first = new Events();
        OfflineMapManager manager = new OfflineMapManager(context, first);
        waitFor(() -> first.reloaded);
        manager.destroy();

        makeListOlder(context);
        final Events second = new Events();
        manager = new OfflineMapManager(context, second);
        waitFor(() -> second.reloaded);
        manager.downloadByCityName("北京市");
        waitFor(() -> second.saw(4, 100));
        manager.destroy();

        // Marking the saved list older again lets the third manager find the server's list newer,
        // and it must report state 7 for the downloaded city without any download call.
        makeListOlder(context);
        final Events third = new Events();
        manager = new OfflineMapManager(context, third);
        waitFor(() -> third.saw(7, 0));
        manager.destroy();
    }

    static void makeListOlder(Context context) throws Exception {
        File list = new File(AppUtil2.getOfflinePath(context) + "offlineMap.data");
        String json = new String(Files.readAllBytes(list.toPath()), "UTF-8");
        Files.write(list.toPath(), json.replace("20161101", "20160101").getBytes("UTF-8"));
    }
}
