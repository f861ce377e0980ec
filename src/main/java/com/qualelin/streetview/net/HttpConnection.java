/*
 * Makes one blocking HTTP exchange with fixed timeouts, an optional proxy and an optional gzip
 * request body, and returns the status and the whole body in memory. Caller headers are applied
 * before the body is written. Every I/O failure and every status other than 200 comes out as
 * HttpException. The connection is disconnected on every path.
 */
package com.qualelin.streetview.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP exchange: a POST when there is a body, else a GET. With gzip set, the body is sent
 * gzip-compressed. A gzip-encoded answer is unpacked; any status but 200 is an HttpException.
 */
public class HttpConnection {
    private int connectTimeout;
    private int readTimeout;
    private Proxy proxy;
    private boolean gzip;

    public HttpConnection(int connectTimeout, int readTimeout, Proxy proxy, boolean gzip) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.proxy = proxy;
        this.gzip = gzip;
    }

    public Response execute(String url, Map<String, String> headers, byte[] body) throws HttpException {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // A null proxy means the connection opens without an explicit proxy.
            conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // Caller headers go first, so a Content-Encoding header set here is replaced when gzip
            // is on.
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // An empty array still counts as a body and sends a POST; only null gives a GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (gzip) {
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                // Closing the gzip stream writes its trailer. Without the close, the server would
                // get a cut-off gzip stream.
                OutputStream out = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
                out.write(body);
                out.close();
            }
            Response response = new Response();
            response.code = conn.getResponseCode();
            // Other 2xx codes, such as 204, are also errors here, and the body of a failed
            // response is not read.
            if (response.code != 200) {
                throw new HttpException("http status " + response.code);
            }
            InputStream in = conn.getInputStream();
            // Unpacking depends only on the encoding the reply declares, not on the gzip flag used
            // for the request.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
            in.close();
            response.body = data.toByteArray();
            return response;
        } catch (IOException e) {
            // IOExceptions become HttpException with the same message text, or "null" when there
            // is no message.
            throw new HttpException(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // Runs after the body is fully read on success, and also on every failure.
                conn.disconnect();
            }
        }
    }
}
