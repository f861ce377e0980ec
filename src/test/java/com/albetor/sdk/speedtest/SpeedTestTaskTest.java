/*
 * Runs a speed test over two nodes taken from a JSON config and checks the report that the local
 * server receives. With the port property set before the server starts, probes reach the local
 * server, and the task posts its results to the server's report path. There they collect in a
 * shared list that the test clears first and then polls. One node answers and nothing listens on
 * the other, so the report holds both outcomes in node order.
 */
package com.albetor.sdk.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.setup.AppConfig;

import localserver.AlbetorEndpoints;
import localserver.LocalServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // the setting that points speed probes at the local server
        System.setProperty("albetor.speedtest.port", String.valueOf(LocalServer.PORT));
        LocalServer.start();
    }

    @Test
    public void nodesAreProbedAndResultsReported() throws Exception {
        String base = "http://127.0.0.1:" + LocalServer.PORT;
        // expiredTime is set 60 s ahead of now so the config is still current while the task runs.
        // probeType, the probe URL and the report URL all point at the same local base.
        SdkConfig config = SdkConfig.fromJson("{\"logPolicy\":{\"reportUrl\":\"" + base + "/albetor/report\"},"
                + "\"nodeList\":[\"127.0.0.1\",\"127.0.0.2\"],\"probeType\":1,\"probeUrlList\":[\"" + base + "/albetor/probe\"],"
                + "\"expiredTime\":" + (System.currentTimeMillis() + 60000) + "}");
        ProxyContext ctx = new ProxyContext(RuntimeEnvironment.getApplication(),
                new AppConfig("key", "id", "com.ixravik.map", "1.0"), config);
        // SPEED_RESULTS is static and shared with the server, so it is emptied before the run;
        // otherwise a report left by an earlier test would pass the check.
        AlbetorEndpoints.SPEED_RESULTS.clear();

        new SpeedTestTask(ctx, new TargetProvider(config.getNodeConfig())).start();
        // Polls up to 100 times with 100 ms sleeps, about 10 s in all, and idles the main looper
        // each round so work the task posts there can run. The loop ends as soon as the first
        // report arrives.
        for (int i = 0; i < 100 && AlbetorEndpoints.SPEED_RESULTS.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only the first report is read. It must be a JSON array with one entry per node, in the
        // order the nodes were listed.
        JSONArray results = new JSONArray(AlbetorEndpoints.SPEED_RESULTS.get(0));
        assertEquals(2, results.length());
        JSONObject up = results.getJSONObject(0);
        assertEquals("127.0.0.1", up.getString("host"));
        assertEquals(200, up.getInt("statusCode"));
        assertTrue(up.getInt("delay") >= 0);
        // nothing listens on 127.0.0.2: no status
        assertEquals(-1, results.getJSONObject(1).getInt("statusCode"));
    }
}
