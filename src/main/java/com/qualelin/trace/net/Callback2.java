/*
 * Single completion callback with no result or error argument.
 */
package com.qualelin.trace.net;

public interface Callback2 {

    public void onDone();
}
