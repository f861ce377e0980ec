/*
 * Checked exception for map errors; getErrorMessage returns the same text as getMessage.
 */
package com.qualelin.api.maps;

/**
 * 地图 SDK 的异常。
 */
public class QualelinException extends Exception {

    public QualelinException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
