/*
 * Two tests of SdkConfig. One parses a full JSON config and checks each policy it yields, then how
 * a broken update and a proxy switch act on it. The other ties Proxy.getAddress to the config's
 * expiry time and enableSDK flag through a ProxyContext.
 */
package com.albetor.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.setup.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void configIsParsedIntoItsPolicies() {
        SdkConfig config = SdkConfig.fromJson("{\"logPolicy\":{\"num\":20,\"totalNum\":200,"
                + "\"reportUrl\":\"http://127.0.0.1:8090/albetor/report\"},\"serviceType\":1,"
                + "\"optimizationPolicy\":{\"wifi\":{\"cachePeerHost\":\"cache\",\"cachePeerPort\":81,\"forceGzip\":true},"
                + "\"multiplatforms\":[{\"domain\":\"d\",\"prefix\":\"p\",\"regexList\":[{\"port\":8,\"protocol\":9,\"regular\":\"YWJj\"}]}]},"
                + "\"nodeList\":[\"127.0.0.1\"],\"probeType\":1,\"probeUrlList\":[\"http://127.0.0.1/albetor/probe\"]}");
        LogPolicy log = config.getLogPolicy();
        assertEquals(20, log.getNum());
        assertEquals(200, log.getTotalNum());
        assertEquals("http://127.0.0.1:8090/albetor/report", log.getReportUrl());
        assertEquals(1, config.getServiceType());
        NetworkPolicy wifi = config.getNetworkPolicy(1);
        assertEquals("cache", wifi.getCachePeerHost());
        assertEquals(81, wifi.getCachePeerPort());
        assertTrue(wifi.isForceGzip());
        // Network type 4 has no entry in the JSON, yet getNetworkPolicy still returns a policy,
        // with forceGzip false.
        assertFalse(config.getNetworkPolicy(4).isForceGzip());
        DomainRule.RegexRule regex = config.getDomainRules().get(0).getRegexRules().get(0);
        assertEquals("abc", regex.getRegex());
        assertEquals(0, regex.getProtocol()); // 9 is out of range and dropped
        assertEquals(1, config.getNodeConfig().probeUrlList.size());

        // a broken update fails but keeps what was parsed before
        assertFalse(config.updateFromJson("{\"logPolicy\":"));
        assertEquals(20, config.getLogPolicy().getNum());

        // the proxy going off takes the policies off back-source
        config.onViaProxyChanged(false);
        assertFalse(config.getNetworkPolicy(1).isAlwaysBackSource());
    }

    @Test
    public void proxyIsOfferedOnlyWhileTheConfigIsInForce() {
        // An expiry one second in the past puts the config out of force from the start, so the
        // ProxyContext built next must offer no address.
        SdkConfig config = SdkConfig.fromJson("{\"expiredTime\":" + (System.currentTimeMillis() - 1000) + "}");
        // The ProxyContext is kept in no variable; the checks that follow go only through
        // Proxy.getAddress and updates to config.
        new ProxyContext(RuntimeEnvironment.getApplication(), new AppConfig("key", "id", "com.ixravik.map", "1.0"), config);
        assertNull(Proxy.getAddress());
        config.updateFromJson("{\"expiredTime\":" + (System.currentTimeMillis() + 60000) + "}");
        assertNotNull(Proxy.getAddress());
        // enableSDK false must turn the address off while the expiry written a moment before still
        // has about a minute left.
        config.updateFromJson("{\"enableSDK\":false}");
        assertNull(Proxy.getAddress());
    }
}
