/*
 * Global, unsynchronized counter that any class can read or reset.
 */
package com.qualelin.trace.core;

/**
 * HTTP 模式恢复上传时清零的重试次数。
 */
public class RetryCounter {
    public static int count = 0;
}
