/*
 * Sends a Request2 through a new HttpConnection built from the request's timeouts and proxy, and
 * returns the response or its body. A shared instance is created on the first call to getInstance.
 * Each path checks the request first and turns any non-HttpException error into an HttpException
 * with a generic message.
 */
package com.qualelin.streetview.net;

import java.net.Proxy;

public class HttpClient2  {


    private static HttpClient2 instance;

    public static HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }

        return instance;
    }


    protected Response sendRequest(Request2 request, boolean gZipCompressed) throws HttpException {
        try {
            checkRequest(request);
                Proxy proxy = (request.proxy == null) ? null : request.proxy;
                // A new connection is built for every request, carrying that request's connect and
                // read timeouts and the gzip choice.
                HttpConnection httpConnection = new HttpConnection(request.connectTimeout, request.readTimeout, proxy, gZipCompressed);
                return httpConnection.execute(request.getRequestUrl(), request.getHeaders(), request.getBody());
        } catch (HttpException e) {
            // HttpExceptions are rethrown unchanged so callers keep the original message.
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new HttpException("未知的错误");
        }
    }

    public byte[] fetch(Request2 request) throws HttpException {
        try {
            // fetch always sends without gzip and returns only the body, or null when no response
            // object comes back.
            Response response = sendRequest(request, false);
            if (response != null) {
                return response.body;
            }
            return null;
        } catch (HttpException e) {
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new HttpException("未知的错误");
        }
    }


    protected void checkRequest(Request2 request) throws HttpException {
        if (request == null) {
            throw new HttpException("requeust is null");
        }

        // A null URL and an empty URL are both rejected before any connection is made.
        if (request.getUrl() == null || "".equals(request.getUrl())) {
            throw new HttpException("request url is empty");
        }

    }

}
