/*
 * Opens a socket through ProxyHelper to a target on the local server and checks that it connects
 * to the server's proxy port rather than to the target port. An HTTP request written to that
 * socket must still get a 200 answer from the target's probe path.
 */
package com.albetor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.setup.AppConfig;

import java.net.Socket;

import localserver.AlbetorEndpoints;
import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void socketReachesItsTargetThroughTheTunnelProxy() throws Exception {
        SdkConfig config = SdkConfig.fromJson("{\"expiredTime\":" + (System.currentTimeMillis() + 60000) + "}");
        // The context is built only for its effect and not kept. Its config expires 60 s from now,
        // so it is still current when the socket is made.
        new ProxyContext(RuntimeEnvironment.getApplication(), new AppConfig("key", "id", "com.ixravik.map", "1.0"), config);
        try (Socket s = ProxyHelper.createSocket("127.0.0.1", LocalServer.PORT, 5000)) {
            // getPort gives the remote port the socket is connected to, so this shows the
            // connection goes to the proxy and not straight to LocalServer.PORT.
            assertEquals(AlbetorEndpoints.PROXY_PORT, s.getPort());
            // An HTTP/1.0 request without keep-alive lets the far end close the connection after
            // answering, so readAllBytes returns instead of blocking.
            s.getOutputStream().write("GET /albetor/probe HTTP/1.0\r\n\r\n".getBytes("UTF-8"));
            String answer = new String(s.getInputStream().readAllBytes(), "UTF-8");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
        }
    }
}
