/*
 * Turns the system default proxy into a java.net.Proxy of type HTTP.
 */
package com.qualelin.tbt.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 当前网络的 HTTP 代理（如 APN 代理）
 */
public class NetworkUtil2 {

    /**
     * 没有设置代理时返回 null
     */
    public static Proxy getProxy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo info = cm == null ? null : cm.getDefaultProxy();
        // A missing ConnectivityManager, no proxy, an empty host or a port of zero or less all
        // yield null.
        if (info == null || TextUtils.isEmpty(info.getHost()) || info.getPort() <= 0) {
            return null;
        }
        // InetSocketAddress built from a host name tries to resolve it immediately, on the calling
        // thread.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(info.getHost(), info.getPort()));
    }
}
