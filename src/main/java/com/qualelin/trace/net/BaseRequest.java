/*
 * Base for HTTP requests: subclasses supply the URL, headers, params and optionally a raw body,
 * and the package-private helpers decide where the params go. With a non-empty body, any params
 * are URL-encoded into the query string and the body is sent as is. Without a body, the bare URL
 * is used and the encoded params become the body.
 */
package com.qualelin.trace.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.util.Map;

public abstract class BaseRequest {

    /**
     * Default connect and read timeouts and no proxy; these are package-private so same-package
     * callers can adjust them per request.
     */
    int connectTimeout = 20000;

    int readTimeout = 20000;

    Proxy proxy = null;

    /**
     * Null by default, which makes getBodyBytes fall back to the encoded params.
     */
    public byte[] getBody() {
        return null;
    }

    /**
     * 获取url地址
     * 有请求体时把参数拼接到url后，否则直接返回url
     */
    String getFullUrl() {
        byte[] btBody = this.getBody();

        // Example: body {1,2} with params {a=1} gives getUrl() + "?" + encoded params; a null or
        // empty body skips this branch and returns the bare URL.
        if (btBody != null && btBody.length != 0) {
            Map<String, String> params = getParams();
            if (params == null) {
                return getUrl();
            }
            String encodedParams = UrlParams.encode(params);
            StringBuffer url = new StringBuffer().append(this.getUrl()).append("?").append(encodedParams);
            return url.toString();
        }
        return getUrl();
    }

    /**
     * 获取http请求数据
     * 有请求体时返回请求体，否则返回UTF-8编码的getParams()
     */
    byte[] getBodyBytes() {
        byte[] result = this.getBody();

        if (result == null || result.length == 0) {
            String paramsEncoding = UrlParams.encode(getParams());
            try {
                // When the encoding is empty, result keeps the null or empty body.
                if (!TextUtils.isEmpty(paramsEncoding))
                    result = paramsEncoding.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The fallback uses the platform default charset and still reports the exception.
                result = paramsEncoding.getBytes();
                CrashReporter.report(e, "Request", "getConnectionDatas");
            }
        }

        return result;
    }

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getParams();

    public abstract String getUrl();

}
