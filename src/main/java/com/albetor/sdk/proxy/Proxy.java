package com.albetor.sdk.proxy;

import android.content.Context;

/**
 * Entry to the tunnel service, which listens on 127.0.0.1:8123 (the address TunnelConfigBuilder
 * hands it). The proxy is offered only while the SDK's config is in force; otherwise getAddress
 * returns null and connections go direct.
 */
public final class Proxy {

    private static final String VERSION = "1.0";
    private static final Address ADDRESS = new Address("127.0.0.1", 8123);

    private Proxy() {
    }

    public static Address getAddress() {
        ProxyContext ctx = ProxyContext.getInstance();
        if (ctx == null || !ctx.isConfigValid()) {
            return null;
        }
        return ADDRESS;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * WebView reads its proxy from the http.proxyHost/http.proxyPort system properties.
     */
    public static void supportWebview(Context context) {
        Address address = getAddress();
        if (address == null) {
            return;
        }
        System.setProperty("http.proxyHost", address.getHost());
        System.setProperty("http.proxyPort", String.valueOf(address.getPort()));
    }
}
