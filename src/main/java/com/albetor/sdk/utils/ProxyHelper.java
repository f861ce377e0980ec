/*
 * Routes connections through the address returned by the proxy module's getAddress, checked fresh
 * on every call. For sockets and channels the real target is first registered with HttpHandler
 * under the local port, then the connection goes to the proxy and the four ASCII bytes "MATO" are
 * written. init stores the address used to recognise a proxy already applied to an HttpClient,
 * along with the Context and flag that gate the one-time WebView setup.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.sdk.proxy.Address;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

/**
 * Sends sockets, channels and HttpClient traffic through the address reported by
 * com.albetor.sdk.proxy.Proxy. When that address is null, connections go direct.
 */
public final class ProxyHelper {
    private static Address proxyAddress = null;
    private static String TAG = "";
    private static boolean enabled = false;
    private static Context context = null;
    private static boolean webviewSupported = false;

    /**
     * Wraps the current proxy address in an HTTP-type java.net.Proxy, or returns null for a direct
     * connection.
     */
    public static Proxy getJavaProxy() {
        Address matoProxyAddress = com.albetor.sdk.proxy.Proxy.getAddress();
        if (matoProxyAddress != null) {
            int port = matoProxyAddress.getPort();
            String host = matoProxyAddress.getHost();
            SocketAddress sa2 = new InetSocketAddress(host, port);
            return new Proxy(Proxy.Type.HTTP, sa2);
        }

        return null;
    }

    /**
     * Closes the new socket if connecting fails and rethrows, so a failed call leaves no open
     * socket behind.
     */
    public static Socket createSocket(String host, int port, int timeout) throws IOException {
        Socket sock = new Socket();
        InetSocketAddress dest = new InetSocketAddress(host, port);
        try {
            connectSocket(sock, dest, timeout);
        } catch (IOException e) {
            try {
                sock.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return sock;
    }

    /**
     * Must run before enableWebviewProxy, which does nothing until enable is true. The stored
     * address is what applyProxyToClient compares against.
     */
    public static void init(Context context, Address address, boolean enable) {
        proxyAddress = address;
        ProxyHelper.context = context;
        enabled = enable;
    }

    public static void sendMatoHeader(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("MATO".getBytes());
        out.flush();
    }

    /**
     * With a proxy, an unbound socket is bound to an ephemeral port so its local port is known
     * before the target is registered under it. Registration happens before the connect. dest must
     * be an InetSocketAddress, and getHostName may trigger a reverse lookup when dest holds only
     * an IP.
     */
    public static void connectSocket(Socket socket, SocketAddress dest, int timeout) throws IOException {

        Address matoProxyAddress = com.albetor.sdk.proxy.Proxy.getAddress();

        if (matoProxyAddress == null) {
            socket.connect(dest, timeout);
            return;
        }

        int localPort = socket.getLocalPort();
        if (localPort == -1) {
            socket.bind(null);
            localPort = socket.getLocalPort();
        }

        InetSocketAddress inetSockAddr = (InetSocketAddress) dest;
        HttpHandler.registerTarget(inetSockAddr.getHostName(), inetSockAddr.getPort(),
                localPort);
        socket.connect(matoProxyAddress.toSocketAddress(), timeout);

        //send mato header first
        ProxyHelper.sendMatoHeader(socket);
    }

    /**
     * Clears the client's proxy only if it equals the address given to init and no proxy is now
     * reported. It sets one only if the client has none and a proxy is reported. A client proxy
     * pointing anywhere else is left untouched.
     */
    public static void applyProxyToClient(HttpClient httpClient) {
        if (httpClient == null) {
            return;
        }

        Address matoProxyAddress = com.albetor.sdk.proxy.Proxy.getAddress();

        HttpParams httpParams = httpClient.getParams();
        HttpHost proxy = (HttpHost) httpParams.getParameter(ConnRoutePNames.DEFAULT_PROXY);

        if (proxy != null) {
            if ((proxyAddress != null) &&
                    (proxyAddress.getHost().equals(proxy.getHostName())) &&
                    (proxyAddress.getPort() == proxy.getPort())) {
                if (matoProxyAddress == null) {
                    Log.d(TAG, "clear proxy");
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
                }
            }
        } else {
            if (matoProxyAddress != null) {
                Log.d(TAG, "set proxy");
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(matoProxyAddress.getHost(), matoProxyAddress.getPort()));
            }
        }
    }

    private static Address getProxyAddress() {
        return proxyAddress;
    }


    /**
     * Mirrors connectSocket for channels. In non-blocking mode connect can return false while
     * still pending; then no "MATO" header is written here and false is returned.
     */
    public static boolean connectChannel(SocketChannel sc, SocketAddress dest) throws IOException {
        Address matoProxyAddress = com.albetor.sdk.proxy.Proxy.getAddress();
        if (matoProxyAddress == null) {
            return sc.connect(dest);
        }

        Socket s = sc.socket();
        int localPort = s.getLocalPort();
        if (localPort == -1) {
            s.bind(null);
            localPort = s.getLocalPort();
        }

        InetSocketAddress inetSockAddr = (InetSocketAddress) dest;
        HttpHandler.registerTarget(inetSockAddr.getHostName(), inetSockAddr.getPort(), localPort);

        boolean res = sc.connect(matoProxyAddress.toSocketAddress());
        if (res) {
            //send matoHeader first!
            sc.write(ByteBuffer.wrap("MATO".getBytes()));
            return true;
        }
        return false;
    }

    /**
     * Runs the WebView setup at most once per process. The flag is set before the call, so a call
     * that throws is not retried.
     */
    public static void enableWebviewProxy() {
        if (enabled == false) {
            return;
        }

        if (webviewSupported == false) {
            webviewSupported = true;
            com.albetor.sdk.proxy.Proxy.supportWebview(context);
        }
    }
}
