/*
 * Template for one HTTP exchange. run gets the body from buildEntity, opens getName's URL, writes
 * the body, calls onSent, then passes the reply to onResponse or onFailure. Subclasses supply the
 * method, body, URL and both hooks. The base class keeps the ReportCallback that onFailure
 * forwards to. Anything thrown inside the exchange, Errors included, ends in onFailure, and the
 * connection is disconnected however the exchange ends.
 */
package com.albetor.sdk.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * An HTTP request of the SDK, sent to the URL its getName() gives. Run by
 * ProxyContext.sendRequest on a background thread; the outcome goes to the registered callback.
 */
public abstract class BaseRequest implements Runnable {

    /**
     * Used for both the connect timeout and the read timeout, so a stalled server fails the
     * request after about 15 s in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final String tag;
    protected ReportCallback listener;

    public BaseRequest(String tag) {
        this.tag = tag;
    }

    protected abstract String getMethod();

    protected abstract HttpEntity buildEntity();

    protected abstract String getName();

    protected abstract void onSent(String name);

    protected abstract void onResponse(String content);

    /**
     * Forwards only when a callback is set; with no callback the failure is silently dropped.
     */
    public void onFailure(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    public final void setCallback(ReportCallback callback) {
        this.listener = callback;
    }

    /**
     * Sends the entity, then hands a 2xx answer's text to onResponse; anything else is a failure.
     */
    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            HttpEntity entity = buildEntity();
            // A subclass returns null when it cannot build a body, and the request then ends
            // before any connection is opened.
            if (entity == null) {
                onFailure("no request body");
                return;
            }
            String name = getName();
            conn = (HttpURLConnection) new URL(name).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(getMethod());
            // Must be set before getOutputStream, or the connection refuses to hand out a stream
            // for the body.
            conn.setDoOutput(true);
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                // Closing in finally releases the body stream even when writeTo throws midway.
                out.close();
            }
            // Called only after the whole body is written and before the response code is read.
            onSent(name);
            int code = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx codes, so those codes read the error stream
            // instead, which may be null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String content = readText(in);
            // Only 200 to 299 count as success; a 304, for example, is read through getInputStream
            // but reported as "HTTP 304 " plus its text.
            if (code / 100 == 2) {
                onResponse(content);
            } else {
                onFailure("HTTP " + code + " " + content);
            }
        } catch (Throwable e) {
            // String.valueOf gives the exception's class name plus its message.
            onFailure(String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readText(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            int n;
            // read blocks until at least one byte arrives or returns -1 at the end, so this test
            // stops the loop only at end of stream.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return buf.toString("UTF-8");
    }

    /**
     * 上报结果回调. A request notifies onSent once it is written and onResponse with the
     * server's answer, which counts as success.
     */
    public interface ReportCallback {
        void onSuccess();

        void onFailure(String error);

        default void onSent() {
        }

        /**
         * By default any 2xx reply counts as onSuccess, so implementers may override only
         * onSuccess and onFailure.
         */
        default void onResponse(String content) {
            onSuccess();
        }
    }
}
