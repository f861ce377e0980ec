/*
 * Holds one process-wide connect timeout in seconds. The first getInstance call fixes it, and
 * later calls get that first value whatever timeout they pass.
 */
package com.qualelin.trace.net;

/**
 * 网络核心的共享设置：连接超时（秒），以最先请求的值为准。
 */
public class NetCore {
    private static NetCore instance;
    private final int connectTimeout;

    private NetCore(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public static synchronized NetCore getInstance(int connectTimeout) {
        if (instance == null) {
            // Runs only once, and the lock on getInstance keeps two threads from both creating an
            // instance.
            instance = new NetCore(connectTimeout);
        }
        return instance;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
