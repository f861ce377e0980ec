/*
 * Plain holder for a response's body bytes and its header value lists, keyed by header name.
 */
package com.qualelin.tbt.http;

import java.util.List;
import java.util.Map;

/**
 * 一次 HTTP 请求的响应：正文和响应头
 */
public class HttpResult {

    public byte[] data;
    public Map<String, List<String>> headers;
}
