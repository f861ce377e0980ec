/*
 * Builds a form-encoded query string from a map, with the pairs in the map's iteration order.
 */
package com.qualelin.trace.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlParams {

    /**
     * 表单编码，如 {a=1, b=x y} 得 "a=1&b=x+y"；params 为 null 时返回 ""。
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only pairs after the first get an "&" before them.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // A null value becomes an empty value, so key "k" with null gives "k=". Spaces
                // become "+".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this branch does not run; if it did, the
            // pairs built so far would still be returned.
            CrashReporter.report(e, "UrlParams", "encode");
        }
        return sb.toString();
    }
}
