/*
 * Immutable pair of length and status for one traffic segment, stored as given without checks.
 */
package com.qualelin.api.navi.model;

/**
 * 路况条中的一段：长度（米）和路况状态
 */
public class QualelinTrafficStatus {

    private int length;
    private int status;

    public QualelinTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() {
        return length;
    }

    public int getStatus() {
        return status;
    }
}
