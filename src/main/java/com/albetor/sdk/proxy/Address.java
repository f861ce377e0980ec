/*
 * Immutable host and port pair; toSocketAddress builds a new InetSocketAddress on each call, which
 * tries to resolve the host at that moment.
 */
package com.albetor.sdk.proxy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Host and port of the local proxy.
 */
public final class Address {

    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final SocketAddress toSocketAddress() {
        return new InetSocketAddress(host, port);
    }
}
