/*
 * Mutable bundle that callers fill and HttpClient2 reads. Whether body is set decides which POST
 * form is used, and the public timeout and proxy fields go straight into HttpUrlUtil.
 */
package com.qualelin.tbt.http;

import android.content.Context;

import java.net.Proxy;
import java.util.Map;

/**
 * 一次 HTTP 请求的参数：地址、请求头、表单参数或正文、超时和代理
 */
public class RequestParams {

    /**
     * Both timeouts default to 20000 until a setter or a direct field write changes them.
     */
    public int connectTimeout = 20000;
    public int readTimeout = 20000;
    public Proxy proxy;

    private Context context;
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * The array is stored as given, so later changes to it affect a request not yet sent.
     */
    private byte[] body;

    public RequestParams(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}
