/*
 * Checks that an uncaught exception on a worker thread, after a map view exists, is written as one
 * crash log file. Creating a map view with the first-check flag set again must send that log to
 * the local server and empty the log folder. Setting the static flag by reflection lets one
 * process act as a first start and a later start.
 */
package com.qualelin.api.mapcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualelin.api.maps.MapView;

import java.io.InputStream;
import java.net.URL;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void workerCrashIsLoggedAndSentAtTheNextStart() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // this run has gathered its logs already
        ReflectionHelpers.setStaticField(CrashLogUpDateProcessor.class, "firstCheck", false);
        new MapView(context);
        String mark = "tile broke " + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(mark);
        });
        worker.start();
        // Joining waits until the thread has died, so its uncaught exception is handled before the
        // folder is counted.
        worker.join();
        assertEquals(1, LogWriter.getLogDir(context, "c").list().length);

        // the next run's first map sends it
        ReflectionHelpers.setStaticField(CrashLogUpDateProcessor.class, "firstCheck", true);
        new MapView(context);
        // Sending runs in the background, so the server's received logs are polled every 50 ms for
        // up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        // The nano-time mark ties the sent text to this run's exception; "<br" must follow it in
        // the sent log.
        while (!sentLogs().contains("IllegalStateException: " + mark + "<br")) {
            assertTrue("not sent", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals(0, LogWriter.getLogDir(context, "c").list().length);
    }

    private static String sentLogs() throws Exception {
        // Reads all text the local server has received on the crash log path.
        try (InputStream in = new URL("http://127.0.0.1:" + LocalServer.PORT + "/log/crash").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
