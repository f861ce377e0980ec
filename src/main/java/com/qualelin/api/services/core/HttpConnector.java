/*
 * Builds HttpURLConnection objects for GET and POST requests on a URL string, with an optional
 * proxy and caller-supplied headers. Both open methods follow the same sequence. They create one
 * TLS SSLContext on first use and keep it in a static field, then open the connection through the
 * proxy if one is given and attach that context's socket factory to https connections. Next they
 * apply headers and the 10 s connect and 20 s read timeouts, connect, and check the status code.
 * Each catch block calls disconnectQuietly before rethrowing the failure as a QualelinException
 * whose message names the caught exception type.
 */
package com.qualelin.api.services.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Opens GET and POST connections with fixed timeouts and turns network failures into
 * QualelinException. A returned connection has already answered 200, and the caller owns it from
 * then on.
 */
public class HttpConnector {

    /**
     * While true, both open methods build the shared SSLContext and attach it to https
     * connections; volatile makes a change in one thread visible to the others.
     */
    private static volatile boolean useHttps = true;
    /**
     * Created by the first open call that needs it, then reused by every later GET and POST
     * connection.
     */
    private static SSLContext sslContext;

    /**
     * 打开Get连接
     */
    public static HttpURLConnection openGetConnection(String route, Proxy proxy, Map<String, String> requestHeaders) throws QualelinException {
        // Starts null so the catch blocks can call disconnectQuietly even when the failure comes
        // before a connection exists, for example during SSLContext setup or URL parsing.
        HttpURLConnection conn = null;
        // Checked before the try, so this argument error bypasses the exception mapping below.
        if (route == null) {
            throw new QualelinException("无效的参数 - IllegalArgumentException");
        }
        try {
            String urlStr = route;

            if (useHttps && sslContext == null) {
                // null trust managers: the platform's default certificate validation applies
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                sslContext = context;
            }

            // A string without a known protocol, such as "example/path", throws
            // MalformedURLException here, which is mapped to the "url异常" message.
            URL url = new URL(urlStr);
            if (proxy != null) {
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // While useHttps is set, an https connection gets the shared SSL factory; a plain http
            // URL (such as a local server) is left as it is.
            if (useHttps && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            conn.setRequestMethod("GET");
            // Headers must be added before connect(), because HttpURLConnection refuses request
            // property changes once connected.
            setRequestHeaders(requestHeaders, conn);
            // Timeouts are in milliseconds: 10 * 1000 = 10 s to establish the connection, and 20 *
            // 1000 = 20 s for each read.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            // getResponseCode reads the status line; any status other than 200, including other
            // 2xx codes such as 204, is treated as a failure and the connection is closed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                disconnectQuietly(conn);
                throw new QualelinException("http连接失败 - ConnectionException");
            }
        } catch (UnknownHostException e) {
            disconnectQuietly(conn);
            throw new QualelinException("未知主机 - UnKnowHostException");
        } catch (MalformedURLException e) {
            disconnectQuietly(conn);
            throw new QualelinException("url异常 - MalformedURLException");
        } catch (ProtocolException e) {
            disconnectQuietly(conn);
            throw new QualelinException("协议解析错误 - ProtocolException");
        } catch (SocketTimeoutException e) {
            disconnectQuietly(conn);
            throw new QualelinException("socket 连接超时 - SocketTimeoutException");
        } catch (IOException e) {
            disconnectQuietly(conn);
            throw new QualelinException("IO 操作异常 - IOException");
        } catch (NoSuchAlgorithmException e) {
            disconnectQuietly(conn);
            throw new QualelinException("NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            disconnectQuietly(conn);
            throw new QualelinException("KeyManagementException");
        }
        return conn;
    }

    /**
     * addRequestProperty appends rather than replaces, so a key already present gets a second
     * value; a null map adds nothing.
     */
    private static void setRequestHeaders(Map<String, String> requestHeaders, HttpURLConnection conn) {
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                conn.addRequestProperty(key, requestHeaders.get(key));
            }
        }

    }


    /**
     * Tolerates null, because a failure can happen before any connection was opened.
     */
    private static void disconnectQuietly(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }


    /**
     * 打开Post连接
     */
    public static HttpURLConnection openPostConnection(String urlStr, byte[] body,
                                                       Proxy proxy, Map<String, String> requestHeaders) throws QualelinException {

        // body must also be non-null, because its length becomes Content-Length.
        if (urlStr == null) {
            throw new QualelinException("无效的参数 - IllegalArgumentException");
        }

        HttpURLConnection conn = null;
        try {
            if (useHttps && sslContext == null) {
                // null trust managers: the platform's default certificate validation applies
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                sslContext = context;
            }

            URL url = new URL(urlStr);
            if (proxy != null) {
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            if (useHttps && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setRequestMethod("POST");
            setRequestHeaders(requestHeaders, conn);
            // Lets the connection follow redirects itself, so the 200 check below applies to the
            // final response.
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setDoInput(true);
            // doOutput must be set before getOutputStream() is called, or that call fails.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // These properties are set after the caller's headers with setRequestProperty, so they
            // replace any caller value for Content-Type, Content-Length or Connection.
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // For a 12-byte body this sends "Content-Length: 12".
            conn.setRequestProperty("Content-Length", String
                    .valueOf(body.length));
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            // The body is written and the stream closed before getResponseCode, because the server
            // answers only after it has received the full request.
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                disconnectQuietly(conn);
                throw new QualelinException("http连接失败 - ConnectionException");
            }
            return conn;
        } catch (UnknownHostException e) {
            disconnectQuietly(conn);
            throw new QualelinException("未知主机 - UnKnowHostException");
        } catch (MalformedURLException e) {
            disconnectQuietly(conn);
            throw new QualelinException("url异常 - MalformedURLException");
        } catch (ProtocolException e) {
            disconnectQuietly(conn);
            throw new QualelinException("协议解析错误 - ProtocolException");

        } catch (SocketTimeoutException e) {
            disconnectQuietly(conn);
            throw new QualelinException("socket 连接超时 - SocketTimeoutException");

        } catch (IOException e) {
            disconnectQuietly(conn);
            throw new QualelinException("IO 操作异常 - IOException");

        } catch (NoSuchAlgorithmException e) {
            disconnectQuietly(conn);
            throw new QualelinException("NoSuchAlgorithmException");

        } catch (KeyManagementException e) {
            disconnectQuietly(conn);
            throw new QualelinException("KeyManagementException");

        }

    }
}
