/*
 * Holder for a response body and its headers, with each header name mapped to its list of values.
 */
package com.qualelin.trace.net;

import java.util.List;
import java.util.Map;

public class Response {

    public byte[] data;
    public Map<String,List<String>> headers;
}
