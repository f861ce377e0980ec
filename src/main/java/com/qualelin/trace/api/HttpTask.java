/*
 * Runnable that executes one request on HttpManager's pool. The constructor copies the HttpParam
 * fields, and run checks connectivity, builds the URL, configures an HttpURLConnection and hands
 * it to HttpSender according to the request type. Failures surface through the HttpCallback (no
 * network or exception) and through the optional ResultListener. A static Callback2, shared by
 * every task, is notified after the send step returns without throwing.
 */
package com.qualelin.trace.api;

import android.content.Context;

import com.qualelin.trace.net.Callback2;
import com.qualelin.trace.net.ErrorReporter;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpTask implements Runnable {

    private int backType = 0;
    private String disFlag;
    private HttpCallback callback;
    private Context context;
    private int type = 0;
    private String arg;
    private String way;
    private int encrypt = 0;

    private String jointUrl;
    private File file;
    private boolean secure;
    private Map<String, String> mapParams;

    private String tag;
    private HttpManager.ResultListener resultListener;

    /**
     * Static, so one listener set here applies to every task, including tasks already queued.
     */
    private static Callback2 completionListener;
    public static void setCompletionListener(Callback2 completionListener2) {
        completionListener = completionListener2;
    }

    public HttpTask(HttpParam httpParam, HttpCallback callback, Context context) {
        type = httpParam.getType();
        encrypt = httpParam.getEncrypt();
        arg = httpParam.getArg();
        way = httpParam.getWay();
        backType = httpParam.getBackType();
        jointUrl = httpParam.getJointUrl();
        disFlag = httpParam.getDisFlag();
        this.callback = callback;
        this.context = context;
        this.secure = httpParam.isSecure();
        this.mapParams = httpParam.getMapParams();
        this.file = httpParam.getFile();
    }

    /**
     * Used for requests with a listener; tag is echoed back in resultListener.onSuccess so the
     * caller can tell responses apart.
     */
    public HttpTask(String tag, HttpParam httpParam, HttpCallback callback, Context context, HttpManager.ResultListener resultListener) {
        type = httpParam.getType();
        encrypt = httpParam.getEncrypt();
        arg = httpParam.getArg();
        way = httpParam.getWay();
        backType = httpParam.getBackType();
        jointUrl = httpParam.getJointUrl();
        disFlag = httpParam.getDisFlag();
        this.callback = callback;
        this.context = context;
        this.resultListener = resultListener;
        this.mapParams = httpParam.getMapParams();
        this.file = httpParam.getFile();
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            // With no network only the callback hears of it (status 10003 via HttpManager);
            // resultListener is not called and nothing is sent.
            if(!CommonUtils.isNetworkAvailable(context)) {
                callback.onFailure(backType, disFlag);
                return;
            }
            // encrypt 1 sends through sendRequest; values other than 0 and 1 send nothing but
            // still notify completionListener.
            switch (encrypt) {
                case 0:
                    sendEncrypted();
                    break;
                case 1:
                    sendRequest();
                    break;
            }
            if(completionListener != null) {
                completionListener.onDone();
            }
        } catch (Exception ex) {
            // Catches IOExceptions from sending and the RuntimeException from a failed setup; both
            // the callback and the listener are told of the failure.
            ErrorReporter.report(ex, "HttpThread", "run");
            if (null != callback) {
                callback.onException(ex.getMessage(), backType, disFlag);
            }
            if(null != resultListener) {
                resultListener.onFailure();
            }
        }
    }

    private void sendEncrypted() {

    }

    /**
     * type 0 leads to a plain request and type 1 to a multipart upload; any other type leaves the
     * connection unused.
     */
    private void dispatchRequest(HttpURLConnection urlConnection, int way) throws IOException {
        switch (type) {
            case 0:
                //network request
                HttpSender.performRequest(tag, urlConnection, way, arg, callback, backType, disFlag, resultListener);
                break;
            case 1:
                //file upload
                HttpSender.uploadFile(tag, urlConnection, file, mapParams, callback, backType, disFlag, resultListener);
                break;
        }
    }

    /**
     * Returns false instead of throwing when setRequestMethod rejects the method. Both timeouts
     * are 5000 ms, one for connecting and one for reading.
     */
    private boolean configureConnection(HttpURLConnection urlConnection) {
        try {
            urlConnection.setRequestMethod(way);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
        } catch (IOException exception) {
            ErrorReporter.report(exception, "HttpThread", "requestParams");
            TraceLog.log("init HttpURLConnection  failed");
            return false;
        }
        return true;
    }

    private void sendRequest() throws IOException {
        String urlString = buildUrl();
        TraceLog.log(urlString);
        URL url = new URL(urlString);
        if(url == null) {
            return;
        }
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        boolean prepared = configureConnection(urlConnection);
        if(!prepared) {
            ErrorReporter.report(new Throwable("init HttpURLConnectio"), "HttpThread", "unEncryptRequest");
            throw new RuntimeException("init HttpURLConnection  failed");
        }
        // Only an exact "POST" selects way flag 1, which writes arg as the body; any other method
        // is read without a body.
        dispatchRequest(urlConnection, way.equals("POST") ? 1 : 0);
    }

    /**
     * Example for type 0 with base B, jointUrl /p and arg a=1: GET gives B/p?a=1, and POST gives
     * B/p. Type 1 replaces the base with the upload URL from CommonUtils, and any other type
     * yields the base alone.
     */
    private String buildUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(HttpManager.baseUrl);
        switch (type) {
            case 0: {
                String param = way.equals("GET") ? jointUrl + '?' + arg : jointUrl;
                buffer.append(param);
                break;
            }
            case 1: {
                return CommonUtils.getFileUploadUrl(context) + jointUrl;
            }
        }
        return buffer.toString();
    }

}
