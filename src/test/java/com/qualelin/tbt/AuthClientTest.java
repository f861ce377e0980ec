/*
 * With the local server running, AuthClient.checkAuth is called with the test application and a
 * default RequestConfig. The test expects it to return false and to leave the static
 * AuthClient.authStatus at 1.
 */
package com.qualelin.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qualelin.tbt.device.RequestConfig;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void licenceServerRefusesTheKey() {
        assertFalse(AuthClient.checkAuth(RuntimeEnvironment.getApplication(), new RequestConfig()));
        assertEquals(1, AuthClient.authStatus);
    }
}
