/*
 * Callbacks for a request's outcome; ResultHandler calls onSuccess, or onError with the stored
 * exception.
 */
package com.qualelin.trace.net;

public interface ResultListener {

    public void onSuccess();

    public void onError(NetException e);
}
