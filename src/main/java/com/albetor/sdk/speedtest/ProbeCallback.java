package com.albetor.sdk.speedtest;

/**
 * Listener type of HostProbe's callback field; the probe calls nothing on it.
 */
public interface ProbeCallback {
}
