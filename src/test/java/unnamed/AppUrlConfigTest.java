/*
 * Checks that the app's configured URLs all point at the local test server, and that a request
 * sent through AppContextHolder is answered by that server with the bytes of the file it serves.
 * The server is started once for the class, before either test runs, so both tests rely on it. The
 * second test first initialises OkHttpManager with the plugin manager's application. It then sends
 * the request and waits on a latch, because the answer arrives through a callback rather than as a
 * return value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.okhttp.OkHttpManager;
import com.nordafen.plugin.IMPluginManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUrlConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void urlsComeFromTheShippedSettingsAndPointHere() {
        assertEquals("http://127.0.0.1:8090", AppUrlConfig.getApiUrl());
        assertEquals("http://127.0.0.1:8090/", AppUrlConfig.getUserUrl());
        // UrlConstants.baseUrl must hold the same value as getUserUrl(), trailing slash included.
        assertEquals(AppUrlConfig.getUserUrl(), UrlConstants.baseUrl);
        for (String url : new String[]{AppUrlConfig.getFeedbackUrl(), AppUrlConfig.getUpdateUrl(),
                AppUrlConfig.getFlashScreenUrl()}) {
            // The URL itself is the assertion message, so a failure names the one that does not
            // start at the server's root.
            assertTrue(url, url.startsWith("http://127.0.0.1:8090/"));
        }
    }

    @Test
    public void facadeRequestIsAnsweredByTheLocalServer() throws Exception {
        OkHttpManager.init(IMPluginManager.getApplication());
        // A one-element array lets the anonymous callback store the body, since a local it
        // captures must be effectively final.
        final byte[][] body = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        AppContextHolder.sendRequest(AppUrlConfig.getUpdateUrl() + UrlConstants.updateJsonPath,
                new HttpCallbackListener() {
                    @Override
                    public void success(byte[] result) {
                        body[0] = result;
                        latch.countDown();
                    }

                    @Override
                    public void failure(Exception e) {
                        // Failure also releases the latch, so the wait does not run its full ten
                        // seconds; body[0] then stays null and the final comparison fails.
                        latch.countDown();
                    }
                }, null);
        // Fails if neither callback has run within ten seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The expected body is the file at the same path under the server's data folder, so the
        // request path must map onto that folder.
        byte[] expected = Files.readAllBytes(new File(LocalServer.DATA, UrlConstants.updateJsonPath).toPath());
        assertEquals(new String(expected, "UTF-8"), new String(body[0], "UTF-8"));
    }
}
