package com.google.a;

/**
 * Listener type of HostProbe's callback field; the probe calls nothing on it.
 */
public interface a_2 {
}
