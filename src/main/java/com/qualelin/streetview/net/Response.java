package com.qualelin.streetview.net;

/**
 * 网络请求结果: the status code and the body.
 */
public class Response {
    public int code;
    public byte[] body;
}
