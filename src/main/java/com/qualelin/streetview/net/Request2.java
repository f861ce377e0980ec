/*
 * Base for a request description. Subclasses supply the URL, headers and parameters, and getBody
 * turns the parameters into a UTF-8 form body. With no parameters the body is null.
 */
package com.qualelin.streetview.net;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: URL, headers and parameters, which are sent as a form body.
 */
public abstract class Request2 {
    /**
     * Package-private defaults: 20 seconds for each timeout and no proxy.
     */
    int connectTimeout = 20000;
    int readTimeout = 20000;
    Proxy proxy = null;

    public String getRequestUrl() {
        return getUrl();
    }

    /**
     * The parameters as application/x-www-form-urlencoded UTF-8, null when there are none.
     */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. For example, {a=1, b=x y} gives "a=1&b=x+y".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as the text "null".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public abstract String getUrl();

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getParams();
}
