/*
 * A checked error for a failed HTTP exchange, carrying only a message.
 */
package com.qualelin.streetview.net;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
