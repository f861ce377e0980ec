/*
 * Base for synchronous HTTP POST senders: makeSyncPostRequest opens a connection from the
 * request's URL, proxy, timeouts and headers, writes the body, gzipped when asked, and returns the
 * response headers and body, turning each failure into NetException.
 */
package com.qualelin.trace.net;

import com.qualelin.trace.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步 POST：请求的完整地址、请求头和请求体，gzip 为 true 时压缩请求体。
 */
public abstract class NetBase {

    public abstract byte[] sendSync(BaseRequest request) throws NetException;

    protected Response makeSyncPostRequest(BaseRequest request, boolean gzip) throws NetException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getFullUrl());
            connection = (HttpURLConnection) (request.proxy == null ? url.openConnection() : url.openConnection(request.proxy));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setDoOutput(true);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBodyBytes();
            // A null or empty body is not written at all, so no output stream is opened.
            if (body != null && body.length > 0) {
                if (gzip) {
                    body = TraceUtils.gzipCompress(body);
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    // Content-Length is set only for the gzipped body, whose size differs from the
                    // original.
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code, 204 included, throws NetException.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetException("服务器返回错误 " + code);
            }
            Response response = new Response();
            response.headers = connection.getHeaderFields();
            response.data = CommonUtils.readStream(connection.getInputStream()).getBytes("UTF-8");
            return response;
        } catch (IOException e) {
            throw new NetException("网络请求失败: " + e.getMessage());
        } finally {
            // disconnect runs on success and failure alike, after the body has been read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
