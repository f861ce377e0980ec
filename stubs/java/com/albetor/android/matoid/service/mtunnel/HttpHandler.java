// Stand-in for the albetor tunnel service (outside native code): the registry of real destinations,
// keyed by the local port of the socket that connects to the proxy on 127.0.0.1:8123. The local
// server's proxy (stubs/server/localserver/AlbetorEndpoints) looks them up.
package com.albetor.android.matoid.service.mtunnel;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpHandler {

    private static final Map<Integer, InetSocketAddress> TARGETS = new ConcurrentHashMap<>();

    private HttpHandler() {
    }

    public static void registerTarget(String host, int port, int localPort) {
        TARGETS.put(localPort, InetSocketAddress.createUnresolved(host, port));
    }

    /** The destination registered for a client port, once; null when there is none. */
    public static InetSocketAddress takeTarget(int localPort) {
        return TARGETS.remove(localPort);
    }
}
