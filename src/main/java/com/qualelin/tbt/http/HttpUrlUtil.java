/*
 * Runs HTTP GET and POST requests and streamed, resumable downloads over HttpURLConnection, with
 * an optional proxy and TLS. The request methods build a URL or body and open a connection through
 * openConnection, which applies headers, timeouts and the method. parseResponse then reads the
 * whole reply into an HttpResult, and most failures reach the caller as ApiException. download
 * instead passes the body to a TransferListener in 1 KB chunks, starting at a byte offset and
 * stopping at an optional limit or on cancel(). The offset, limit and cancel flag belong to the
 * instance and carry over between calls, so setOffset and setLimit must be called before download.
 */
package com.qualelin.tbt.http;

import android.os.Build;

import com.qualelin.tbt.ApiException;
import com.qualelin.tbt.ResponseListener;
import com.qualelin.tbt.device.DeviceInfo;
import com.qualelin.tbt.NetTransfer.TransferListener;
import com.qualelin.tbt.report.ErrorReporter;
import com.qualelin.tbt.log.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

public class HttpUrlUtil {
	/**
	 * Both timeouts are in milliseconds and are copied onto every connection by
	 * configureConnection; per HttpURLConnection, 0 means wait without limit.
	 */
	private int connectTimeout;
	private int readTimeout;
	private Proxy proxy;
	/**
	 * Static, so it is shared by every instance; when set, parseResponse calls it after each body
	 * is read successfully.
	 */
	private static ResponseListener listener;
	private boolean useHttps;
	/**
	 * Volatile so that a cancel() from another thread is seen by the download loop, which checks
	 * it before each read; nothing here resets it, so after cancel() the instance stays cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * -1 means no limit; any other value is compared against downloadedBytes, which counts from
	 * the starting offset.
	 */
	private long maxBytes = -1;
	/**
	 * Serves both as the Range start sent by download and as the running byte count passed to
	 * onData; it is not reset, so a second download on the same instance resumes where the last
	 * one stopped unless setOffset is called.
	 */
	private long downloadedBytes = 0;
	/**
	 * Null unless the constructor ran with useHttps true and TLS setup succeeded; openConnection
	 * reads it on every HTTPS request.
	 */
	private SSLContext sslContext;
	HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();

	public HttpUrlUtil(int connectTimeout, int readTimeout, Proxy proxy) {
		this(connectTimeout, readTimeout, proxy, false);
	}

	/**
	 * With useHttps true, every URL given to this instance must be https, because openConnection
	 * casts the connection to HttpsURLConnection.
	 */
	public HttpUrlUtil(int connectTimeout, int readTimeout, Proxy proxy,
			boolean useHttps) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.proxy = proxy;
		this.useHttps = useHttps;

		// If TLS setup throws, the error is only reported and sslContext stays null, so later
		// HTTPS requests fail when openConnection asks it for a socket factory.
		if (useHttps) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				SecureRandom secureRandom = new SecureRandom();
				// default trust managers: server certificates are validated
				context.init(null, null, secureRandom);
				sslContext = context;
			} catch (NoSuchAlgorithmException e) {
				ErrorReporter.getInstance().reportException(e,
						"HttpUrlUtil", "HttpUrlUtil");
			} catch (Throwable t) {
				ErrorReporter.getInstance().reportException(t, "HttpUrlUtil", "HttpUrlUtil");
			}
		}

	}

	public void cancel() {
		this.cancelled = true;
	}

	public void setOffset(long offset) {
		this.downloadedBytes = offset;
	}

	public void setLimit(long limit) {
		this.maxBytes = limit;
	}

	/**
	 * Reports every outcome through transferListener rather than by throwing: onError for a bad
	 * status or any throwable, otherwise onStart, then onData per chunk, then onCancel or
	 * onFinish; a null listener makes the call do nothing.
	 */
	public void download(String urlString, Map<String, String> headers,
			Map<String, String> params, TransferListener transferListener) {
		if (transferListener == null)
			return;
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {

			// An empty map yields an empty query, so the URL still ends in "?"; a null map leaves
			// the URL unchanged.
			String query = buildQuery(params);
			StringBuffer buf = new StringBuffer();
			buf.append(urlString);

			if (query != null) {
				buf.append("?").append(query);
			}

			urlString = buf.toString();
			conn = openConnection(urlString, headers, false);
			// Sent even at offset 0 as "bytes=0-", so the server may answer 200 (whole body) or
			// 206 (partial content).
			conn.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");// 设置获取实体数据的范围
			conn.connect();
			int code = conn.getResponseCode();
			// Together with the next check, this means only 200 and 206 go ahead; every other
			// status goes to onError and ends the call.
			boolean flag = code != HttpURLConnection.HTTP_OK;
			boolean isDownloadRange = false;
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				isDownloadRange = true;
			}
			boolean isDownloadProgress = flag & isDownloadRange;
			if (isDownloadProgress) {
				Exception exception = new Exception(
						"网络异常原因：" + conn.getResponseMessage()
								+ " 网络异常状态码：" + code);
				transferListener.onError(exception);
				return;
			}

			transferListener.onStart();
			inputStream = conn.getInputStream();
			int size = 1024;
			// -1 when the server sends no length; for a 206 reply it is the length of the
			// remaining range, not of the whole file.
			int totalSize = conn.getContentLength();
			int readSize;
			byte[] buffer = new byte[size];
			// The limit is tested only after each read, so the last chunk passed on can go past
			// it. With limit 1500 and full reads, 1024 and then 2048 bytes are passed on, and a
			// third read is made and dropped. Thread.interrupted() clears the interrupt flag, and
			// an interrupt ends the loop with onFinish, not onCancel.
			while ((!Thread.interrupted() && !this.cancelled)
					&& (readSize = inputStream.read(buffer, 0, size)) > 0
					&& ((this.maxBytes == -1L)
							|| (this.downloadedBytes < this.maxBytes))) {
				downloadedBytes += readSize;
				byte[] data;
				// A full read hands over the same buffer array every time, and the next read
				// refills it, so data kept past onData changes; short reads get their own copy.
				if (readSize == size) {
					data = buffer;
				} else {
					data = new byte[readSize];
					System.arraycopy(buffer, 0, data, 0, readSize);
				}
				transferListener.onData(data, totalSize, downloadedBytes);
			}

			if (this.cancelled) {
				transferListener.onCancel(downloadedBytes);
			} else {
				transferListener.onFinish();
			}

		} catch (ConnectException e) {
			transferListener.onError(e);
		} catch (MalformedURLException e) {
			transferListener.onError(e);
		} catch (UnknownHostException e) {
			transferListener.onError(e);
		} catch (SocketException e) {
			transferListener.onError(e);
		} catch (SocketTimeoutException e) {
			transferListener.onError(e);
		} catch (IOException e) {
			transferListener.onError(e);
		} catch (Throwable t) {
			transferListener.onError(t);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					ErrorReporter.getInstance().reportException(e, "HttpUrlUtil",
							"makeDownloadGetRequest");
				} catch (Throwable t) {
					ErrorReporter.getInstance().reportException(t, "HttpUrlUtil",
							"makeDownloadGetRequest");
				}
			}

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable t) {
					ErrorReporter.getInstance().reportException(t, "HttpUrlUtil",
							"makeDownloadGetRequest");
				}
			}
		}

	}

	/**
	 * A failed connect or read becomes an ApiException whose message names the exception type; an
	 * ApiException from parseResponse, such as a non-200 status, passes through unchanged.
	 */
	HttpResult get(String url, Map<String, String> headers,
			Map<String, String> params) throws ApiException {
		Object result;
		try {
			String query = buildQuery(params);
			StringBuffer buf = new StringBuffer();
			buf.append(url);
			if (query != null) {
				buf.append("?").append(query);
			}
			String fullUrl = buf.toString();

			// Logs the base URL without the query string, which is logged separately as PARAM.
			LogConfig.log("GET_URL:\n" + "  " + url);
			LogConfig.log("HEAD:\n" + "  " + headers);
			LogConfig.log("PARAM:\n" + "  " + query);

			HttpURLConnection conn = openConnection(fullUrl, headers, false);
			conn.connect();
			result = parseResponse(conn);
		} catch (ConnectException e) {
			throw new ApiException("http连接失败 - ConnectionException");
		} catch (MalformedURLException e) {
			throw new ApiException("url异常 - MalformedURLException");
		} catch (UnknownHostException e) {
			throw new ApiException("未知主机 - UnKnowHostException");
		} catch (SocketException e) {
			throw new ApiException("socket 连接异常 - SocketException");
		} catch (SocketTimeoutException e) {
			throw new ApiException("socket 连接超时 - SocketTimeoutException");
		} catch (IOException e) {
			throw new ApiException("IO 操作异常 - IOException");
		} catch (Throwable t) {
			if (t instanceof ApiException) {
				throw (ApiException) t;
			}
			t.printStackTrace();
			throw new ApiException("未知的错误");
		}

		return (HttpResult) result;
	}

	/**
	 * Sends params URL-encoded as the request body; with null params the body is empty.
	 */
	HttpResult postForm(String url, Map<String, String> headers,
			Map<String, String> params) throws ApiException {

		String str = buildQuery(params);
		if (str == null) {
			return post(url, headers, new byte[0]);
		}
		try {
			return post(url, headers, str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ErrorReporter.getInstance().reportException(e,
					"HttpUrlUtil", "postRequest1");
		}
		// Reached only after the UTF-8 conversion throws, and then encodes with the platform
		// default charset.
		return post(url, headers, str.getBytes());
	}

	/**
	 * Puts params in the URL query and sends data as the body. Any failure other than ApiException
	 * is reported and returns null, for example a null key or value in params, which makes
	 * URLEncoder throw.
	 */
	HttpResult postWithParams(String url, Map<String, String> headers,
			Map<String, String> params, byte[] data) throws ApiException {
		try {

			if (params != null) {
				String query = buildQuery(params);
				StringBuffer buf = new StringBuffer();
				buf.append(url);
				if (query != null) {
					buf.append("?").append(query);
				}
				url = buf.toString();
			}
			return post(url, headers, data);
		} catch (ApiException e) {
			throw e;
		} catch (Throwable t) {
			ErrorReporter.getInstance().reportException(t, "HttpUrlUtil", "PostReqeust3");
		}
		return null;
	}

	/**
	 * Like get, but each failure is also reported before being turned into an ApiException.
	 */
	public HttpResult post(String url, Map<String, String> headers, byte[] data)
			throws ApiException {
		HttpResult result;
		try {
			LogConfig.log("POST_URL:\n" + " " + url);
			LogConfig.log("HEAD:\n" + " " + headers);
			LogConfig.log("PARAM:\n" + " " + (data != null ? new String(data, "UTF-8") : null));

			HttpURLConnection conn = openConnection(url, headers, true);
			// A null or empty body writes nothing. On a write error the stream is closed and the
			// connection dropped before rethrowing, and the IOException catch below turns it into
			// an ApiException.
			if ((data != null) && (data.length > 0)) {
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				try {
					dos.write(data);
					dos.close();
				} catch (IOException e) {
					try {
						dos.close();
					} catch (IOException ignored) {
					}
					conn.disconnect();
					throw e;
				}
			}
			// If a body was written, getOutputStream has already opened the connection, and this
			// connect() has no further effect.
			conn.connect();
			result = parseResponse(conn);
		} catch (ConnectException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("http连接失败 - ConnectionException");
		} catch (MalformedURLException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("url异常 - MalformedURLException");
		} catch (UnknownHostException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("未知主机 - UnKnowHostException");
		} catch (SocketException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("socket 连接异常 - SocketException");
		} catch (SocketTimeoutException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("socket 连接超时 - SocketTimeoutException");
		} catch (IOException e) {
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("IO 操作异常 - IOException");
		} catch (Throwable e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			ErrorReporter.getInstance().reportException(e, "HttpUrlUtil", "makePostReqeust");
			throw new ApiException("未知的错误");
		}

		return result;
	}

	private void configureConnection(Map<String, String> headers,
			HttpURLConnection conn) {
		if (headers != null) {
			Iterator iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object value = headers.get(key);
				// addRequestProperty appends rather than replaces, so a caller's Connection header
				// is sent alongside the "close" value set in openConnection.
				conn.addRequestProperty(key, (String) value);
			}
		}

		conn.setConnectTimeout(this.connectTimeout);
		conn.setReadTimeout(this.readTimeout);
	}

	/**
	 * Every request passes through here, so proxy, TLS, header and timeout settings apply to
	 * download, get and post alike.
	 */
	private HttpURLConnection openConnection(String url,
			Map<String, String> headers, boolean isPost) throws IOException {
		DeviceInfo.setTrafficTag();
		URL requestUrl = new URL(url);
		URLConnection conn;
		HttpURLConnection connection;

		if (this.proxy != null) {
			conn = requestUrl.openConnection(this.proxy);
		} else {
			// Without a proxy, a URL whose scheme is not http or https fails this cast with
			// ClassCastException.
			conn = (HttpURLConnection) requestUrl.openConnection();
		}
		if (this.useHttps) {
			connection = (HttpsURLConnection) conn;
			((HttpsURLConnection) connection)
					.setSSLSocketFactory(this.sslContext.getSocketFactory());
		} else {
			connection = (HttpURLConnection) conn;
		}

		// Sets "Connection: close" on API levels above 13 only, asking the server to close the
		// connection once the reply is sent.
		if ((Build.VERSION.SDK != null) && (Build.VERSION.SDK_INT > 13)) {
			connection.setRequestProperty("Connection", "close");
		}

		configureConnection(headers, connection);
		// Only POST enables output, which post needs before it writes the body.
		if (isPost) {
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
		} else {
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
		}

		return connection;
	}

	/**
	 * Any status other than 200 throws ApiException. An IOException while reading is rethrown. The
	 * body is gunzipped only when it starts with the gzip magic bytes, whatever the headers say.
	 */
	private HttpResult parseResponse(HttpURLConnection connection)
			throws ApiException, IOException {
		FilterInputStream bodyStream = null;
		PushbackInputStream pushbackStream = null;
		ByteArrayOutputStream outputStream = null;
		InputStream connectionStream = null;
		try {
			try {
				// Fetching the headers sends the request if it has not been sent yet, so this is
				// where connection errors first surface.
				Map<String, List<String>> headerFields = connection
						.getHeaderFields();
				int code = connection.getResponseCode();
				// Only 200 counts as success here, so a 206 or a redirect that is not followed
				// ends as ApiException with the status code in the message; the finally block
				// still disconnects.
				if (code != HttpURLConnection.HTTP_OK) {
					ApiException exception = new ApiException(
							"网络异常原因：" + connection.getResponseMessage() + " 网络异常状态码：" + code);
					throw exception;
				}
				outputStream = new ByteArrayOutputStream();
				connectionStream = connection.getInputStream();
				pushbackStream = new PushbackInputStream(
						connectionStream, 2);
				byte[] magic = new byte[2];
				// The bytes read are pushed back so the body, or the gzip reader, still sees them.
				int magicLen = 0;
				int n;
				// read may return fewer bytes than asked, so this loops until two bytes are read
				// or the stream ends. An empty or one-byte body leaves zeros in magic and is read
				// as plain data.
				while (magicLen < 2
						&& (n = pushbackStream.read(magic, magicLen, 2 - magicLen)) != -1) {
					magicLen += n;
				}
				if (magicLen > 0) {
					pushbackStream.unread(magic, 0, magicLen);
				}
				// gzip streams start with the bytes 0x1f 0x8b
				if ((magic[0] == 31) && (magic[1] == -117)) {
					bodyStream = new GZIPInputStream(
							pushbackStream);
				} else {
					bodyStream = pushbackStream;
				}

				byte[] buffer = new byte[1024];
				while (true) {
					int read = bodyStream.read(buffer);
					if (read == -1) {
						break;
					}
					outputStream.write(buffer, 0, read);
				}
				// Decodes the whole body as UTF-8 for the log even when the body is binary.
				LogConfig
						.log("服务响应：\n " + new String(
								outputStream.toByteArray(),
								"UTF-8"));
				if (listener != null) {
					listener.onResponse();
				}

				HttpResult result = new HttpResult();
				result.data = outputStream.toByteArray();
				result.headers = headerFields;
				return result;
			} catch (IOException e) {
				// I/O failures are passed on to the caller
				throw e;
			}

		} finally {
			// Closing the ByteArrayOutputStream has no effect; the result already holds its own
			// copy from toByteArray.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					ErrorReporter.getInstance().reportException(e, "HttpUrlUtil",
							"parseResult");
				}
			}

			if (connectionStream != null) {
				try {
					connectionStream.close();
				} catch (Exception e) {
					ErrorReporter.getInstance().reportException(e, "HttpUrlUtil",
							"parseResult");
				}
			}

			if (pushbackStream != null) {
				try {
					pushbackStream.close();
				} catch (Exception e) {
					ErrorReporter.getInstance().reportException(e, "HttpUrlUtil",
							"parseResult");
				}
			}

			if (bodyStream != null) {
				try {
					bodyStream.close();
				} catch (Exception e) {
					ErrorReporter.getInstance().reportException(e, "HttpUrlUtil",
							"parseResult");
				}
			}

			// The connection is dropped after every call, successful or not.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Throwable t) {
					ErrorReporter.getInstance().reportException(t, "HttpUrlUtil",
							"parseResult");
				}
			}
		}
	}

	/**
	 * Returns null only for a null map; an empty map gives an empty string, which callers still
	 * treat as a query. Pairs follow the map's iteration order.
	 */
	public static String buildQuery(Map<String, String> params) {
		if (params == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
					.next();
			if (builder.length() > 0) {
				builder.append("&");
			}
			// The one-argument encode uses the platform default charset and turns a space into
			// "+", so {"a": "x y"} becomes "a=x+y"; a null key or value throws.
			builder.append(URLEncoder.encode(entry.getKey()));
			builder.append("=");
			builder.append(URLEncoder.encode(entry.getValue()));
		}

		return builder.toString();
	}
}
