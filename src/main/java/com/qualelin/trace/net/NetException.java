/*
 * Checked exception for a failed network request; it carries only a message.
 */
package com.qualelin.trace.net;

/**
 * 网络请求失败，message 说明原因。
 */
public class NetException extends Exception {

    public NetException(String message) {
        super(message);
    }
}
