/*
 * Runs the HTTP helper against a local server started once for the class. A synchronous GET must
 * return a served file's body byte for byte and throw on a 404. An asynchronous download must
 * write the target file, report progress up to 100 and call back success. Each test initialises
 * the helper with the application context before use.
 */
package com.nordafen.library.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {

    private static final String BASE = "http://127.0.0.1:" + LocalServer.PORT + "/";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void getSyncReadsBodyAndRejectsErrors() throws Exception {
        OkHttpManager.init(RuntimeEnvironment.getApplication());
        String path = "ixravik_app_update/update/android.json";
        // The expected body is read straight from the server's data folder, so the comparison does
        // not depend on what the file holds.
        byte[] expected = Files.readAllBytes(new File(LocalServer.DATA, path).toPath());
        assertEquals(new String(expected, "UTF-8"), new String(OkHttpManager.getSync(BASE + path), "UTF-8"));
        try {
            OkHttpManager.getSync(BASE + "no/such/file");
            fail("404 must throw");
        } catch (ConnectException e) {
            assertTrue(e.getMessage().contains("404"));
        }
    }

    @Test
    public void downloadWritesFileWithProgress() throws Exception {
        OkHttpManager.init(RuntimeEnvironment.getApplication());
        File out = File.createTempFile("download", ".json");
        // Single-element arrays let the anonymous listener store values the test thread reads
        // after the latch opens.
        final int[] last = {-1};
        final File[] done = {null};
        // Every terminal callback counts down, so a failure or cancel also ends the wait and the
        // later assertions fail instead of the test hanging.
        final CountDownLatch latch = new CountDownLatch(1);
        OkHttpManager.downLoad(BASE + "ixravik_app_update/update/android.json", new DownloadListener() {
            @Override
            public void onDownloading(int progress) {
                last[0] = progress;
            }

            @Override
            public void onDownloadSuccess(File file) {
                done[0] = file;
                latch.countDown();
            }

            @Override
            public void failure(Exception e) {
                latch.countDown();
            }

            @Override
            public void onCancel() {
                latch.countDown();
            }
        }, null, out.getPath());
        // Waits at most ten seconds; false means no terminal callback arrived.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(out, done[0]);
        // The last progress value must be 100, so a download that stops short is caught.
        assertEquals(100, last[0]);
        assertTrue(out.length() > 0);
    }
}
