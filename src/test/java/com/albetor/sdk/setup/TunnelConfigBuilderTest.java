/*
 * Builds a tunnel configuration request from a two-setting SDK config and checks its text: the
 * listen port, an empty prefetch header, three rule patterns in a fixed order and the image
 * support line. It also checks the value that building leaves in the context's key-value store.
 */
package com.albetor.sdk.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.proxy.ProxyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunnelConfigBuilderTest {

    @Test
    public void requestCarriesRulesInOrderAndTheWebpProbeIsKept() throws Exception {
        SdkConfig config = SdkConfig.fromJson("{\"allowedUrlRegex\":\"LiouKg==\",\"prefetchControl\":true}");
        ProxyContext ctx = new ProxyContext(RuntimeEnvironment.getApplication(),
                new AppConfig("key", "id", "com.ixravik.map", "1.0"), config);
        // The request comes back as bytes and is decoded as UTF-8, so each check is a plain
        // substring match. The trailing newline in each expected string keeps a line from matching
        // a longer one.
        String request = new String(new TunnelConfigBuilder(ctx).buildRequest(1), "UTF-8");
        assertTrue(request.contains("listenPort=8123\n"));
        assertTrue(request.contains("header=X-Maa-Prefetching: \n"));
        // The three patterns are matched as one string, so a change in their order fails the test
        // just as a missing pattern would.
        assertTrue(request.contains("rulePattern=examplecdn\nrulePattern=ws_cdn_signal=302_redirect\nrulePattern=.*.*\n"));
        assertTrue(request.contains("webpSupport=WITH_ALPHA\n"));
        // Building the request also writes wsg_support to the store; the -1 default makes a
        // missing key fail the check rather than pass it.
        assertEquals(2, ctx.getKeyValueStore().getInt("wsg_support", -1));
    }
}
