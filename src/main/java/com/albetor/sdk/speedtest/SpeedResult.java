package com.albetor.sdk.speedtest;

/**
 * 单个节点的测速结果: delay in ms, the HTTP status (-1 when there was no answer) and whether
 * the host came from resolving the destination host.
 */
public final class SpeedResult {

    private String host;
    private int delay;
    private int statusCode = -1;
    private boolean fromDns;

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final int getDelay() {
        return delay;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final boolean isFromDns() {
        return fromDns;
    }

    public final void setFromDns(boolean fromDns) {
        this.fromDns = fromDns;
    }
}
