/*
 * No-argument callback: a listener learns that a response succeeded, but not its content.
 */
package com.qualelin.tbt;

/**
 * 每次收到成功的服务响应时通知
 */
public interface ResponseListener {

    void onResponse();
}
