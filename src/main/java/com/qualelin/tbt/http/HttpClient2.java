/*
 * Hands a RequestParams to a new HttpUrlUtil built from its timeouts and proxy, then returns only
 * the response body bytes, dropping the headers; a null HttpResult becomes null. One shared client
 * exists per scheme flag, created lazily on first use.
 */
package com.qualelin.tbt.http;

import com.qualelin.tbt.ApiException;

/**
 * 导航 SDK 的 HTTP 客户端：按 RequestParams 发出 GET 或 POST，返回响应正文
 */
public class HttpClient2 {

    private static HttpClient2 instance;
    private static HttpClient2 httpsInstance;

    private boolean useHttps;

    private HttpClient2(boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * Synchronized, so concurrent first calls still create one instance per flag value.
     */
    public static synchronized HttpClient2 getInstance(boolean useHttps) {
        if (useHttps) {
            if (httpsInstance == null) {
                httpsInstance = new HttpClient2(true);
            }
            return httpsInstance;
        }
        if (instance == null) {
            instance = new HttpClient2(false);
        }
        return instance;
    }

    private HttpUrlUtil connection(RequestParams params) {
        return new HttpUrlUtil(params.connectTimeout, params.readTimeout, params.proxy, useHttps);
    }

    /**
     * 有正文时发送正文（表单参数拼在地址上），否则把表单参数作为正文发送
     */
    public byte[] makePostRequest(RequestParams params) throws ApiException {
        HttpResult result;
        // With a body, params travel through postWithParams together with the bytes; without one,
        // postForm sends the params as the form itself.
        if (params.getBody() != null) {
            result = connection(params).postWithParams(params.getUrl(), params.getHeaders(),
                    params.getParams(), params.getBody());
        } else {
            result = connection(params).postForm(params.getUrl(), params.getHeaders(), params.getParams());
        }
        return result == null ? null : result.data;
    }

    public byte[] makeGetRequest(RequestParams params) throws ApiException {
        HttpResult result = connection(params).get(params.getUrl(), params.getHeaders(), params.getParams());
        return result == null ? null : result.data;
    }
}
