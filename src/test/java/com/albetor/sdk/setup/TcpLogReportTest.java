/*
 * Runs TcpLogReport against a local server under a log policy of num 2 and totalNum 4. It checks
 * that only lines added after start are sent, in chunks of two, and that sending stops once four
 * lines have gone.
 */
package com.albetor.sdk.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.proxy.ProxyContext;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import localserver.AlbetorEndpoints;
import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcpLogReportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void newLinesAreUploadedInChunksUpToTheTotal() throws Exception {
        SdkConfig config = SdkConfig.fromJson("{\"logPolicy\":{\"num\":2,\"totalNum\":4,\"reportUrl\":\"http://127.0.0.1:"
                + LocalServer.PORT + "/albetor/report\"},\"expiredTime\":" + (System.currentTimeMillis() + 60000) + "}");
        ProxyContext ctx = new ProxyContext(RuntimeEnvironment.getApplication(),
                new AppConfig("key", "id", "com.ixravik.map", "1.0"), config);
        File log = File.createTempFile("tcplog", ".txt");
        // This line exists before start and is expected in no upload, since the final assertion
        // lists only later lines.
        append(log, "old\n");
        AlbetorEndpoints.LOGS.clear();

        TcpLogReport report = new TcpLogReport(ctx, log.getPath());
        report.start();
        append(log, "西单\n北京站\nc\nd\ne\n"); // UTF-8 text reaches the server as written
        // Polls up to 100 times at 100 ms, about 10 s in all, until two uploads have arrived,
        // instead of one long fixed wait.
        for (int i = 0; i < 100 && AlbetorEndpoints.LOGS.size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(2500); // one more period: the quota is used up, "e" stays unsent
        report.stop();
        assertEquals(Arrays.asList("西单\n北京站\n", "c\nd\n"), AlbetorEndpoints.LOGS);
    }

    private static void append(File f, String text) throws Exception {
        // Opens the file in append mode with UTF-8 given explicitly, so the written bytes don't
        // depend on the platform charset.
        try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8, true)) {
            w.write(text);
        }
    }
}
