/*
 * Checked exception of the navigation SDK that carries only a message.
 */
package com.qualelin.api.navi;

/**
 * 导航 SDK 的异常，例如算路策略错误
 */
public class QualelinNaviException extends Exception {

    public QualelinNaviException(String message) {
        super(message);
    }
}
