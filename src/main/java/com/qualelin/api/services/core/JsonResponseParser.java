/*
 * Turns an HTTP response stream into a value of type V. It reads the stream as text, using
 * BaseRequest's gzip or plain reader, parses the text as JSON, and passes a top-level object to
 * the subclass's parseJson. The static helpers read single fields with a fallback value, and
 * checkResultCode rejects any result code other than "0"; subclasses can call both from parseJson.
 */
package com.qualelin.api.services.core;

import android.content.Context;

import java.io.InputStream;
import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponseParser<T, V> extends BaseRequest<T, V> {

    public JsonResponseParser(Context context, T data, Proxy proxy, String url) {
        super(context, data, proxy, url);
    }

    /**
     * Only a top-level JSON object reaches parseJson. An array, a scalar or malformed text yields
     * null instead of an exception, but a QualelinException from parseJson still propagates.
     */
    @Override
    protected V parseResponse(InputStream inputStream, boolean isGzip) throws QualelinException {
        String response;
        if (isGzip)
            response = readGzipResponse(inputStream);
        else
            response = readResponse(inputStream);

        JSONTokener tokener = new JSONTokener(response);
        JSONObject jsonObject = null;
        try {
            // nextValue reads only the first JSON value in the text; anything after it is ignored.
            Object value = tokener.nextValue();
            if ((value != null) && ((value instanceof JSONObject))) {
                jsonObject = (JSONObject) value;
                value = parseJson(jsonObject);
                V t = (V) value;

                return t;
            }
        } catch (JSONException e) {
            // The parse error is printed and swallowed, so the caller sees only null.
            e.printStackTrace();

            return null;
        }
        return null;
    }

    /**
     * Returns def when json or key is null, when the key is absent, or when the value cannot be
     * read as a string.
     */
    public static String getStringOrDefault(JSONObject json, String key, String def) {
        if ((json == null) || (key == null))
            return def;
        if (!json.has(key))
            return def;
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
            value = def;
        }
        return value;
    }

    public static long getLongOrDefault(JSONObject json, String key, int def) {
        if ((json == null) || (key == null))
            return def;
        if (!json.has(key))
            return def;
        long value = def;
        try {
            // The value is read through getInt and widened to long; a value that cannot be read as
            // an int falls back to def.
            value = json.getInt(key);
        } catch (JSONException e) {
            value = def;
        }

        return value;
    }

    public abstract V parseJson(JSONObject json) throws QualelinException;

    protected void checkResultCode(String code, String msg)
            throws QualelinException {
        // Only the exact string "0" passes; "1" or "00" throws a QualelinException carrying msg.
        if (!code.equals("0"))
            throw new QualelinException(msg);
    }
}
