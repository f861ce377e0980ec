/*
 * Plain Request2 holding a URL, headers and params in its own maps; the setters replace a map's
 * whole contents, and the getters return those same live maps.
 */
package com.qualelin.streetview.net;

import java.util.HashMap;
import java.util.Map;

class SimpleRequest extends Request2 {
    private String url;

    private Map<String, String> headers = new HashMap<String, String>();

    private Map<String, String> params = new HashMap<String, String>();

    @Override
    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setHeaders(Map<String, String> headers) {
        // Clearing first makes this a full replacement, not a merge; a null argument makes putAll
        // throw a NullPointerException.
        this.headers.clear();
        this.headers.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the internal map itself, so changes the caller makes show up in later calls.
        return headers;
    }

    void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
