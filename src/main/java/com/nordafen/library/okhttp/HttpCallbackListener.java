/*
 * Receives a request's raw response bytes on success, or the exception on failure.
 */
package com.nordafen.library.okhttp;

/**
 * 返回给UI界面的接口
 */
public interface HttpCallbackListener {
    void failure(Exception e);

    void success(byte[] data);

}
