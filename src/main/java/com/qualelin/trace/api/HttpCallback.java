/*
 * Receives one outcome per request: no network, an HTTP response, or an exception.
 */
package com.qualelin.trace.api;

public interface HttpCallback {

    void onFailure(int backType, String disFlag);

    void onResponse(int code, String result, int backType, String disFlag);

    void onException(String string, int backType, String disFlag);

}
