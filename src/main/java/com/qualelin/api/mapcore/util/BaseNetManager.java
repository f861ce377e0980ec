/*
 * Sends a blocking HTTP POST with a URL-encoded UTF-8 form body and returns the raw response
 * bytes. One lazily created instance is shared and keeps no per-call state; Request supplies the
 * URL, headers and parameters. Because it blocks, on Android it must run off the main thread.
 */
package com.qualelin.api.mapcore.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 同步的表单POST。
 */
public class BaseNetManager {
	private static final int TIMEOUT = 15000;
	private static BaseNetManager instance;

	/**
	 * Synchronized so that two threads calling it first cannot build two instances.
	 */
	public static synchronized BaseNetManager getInstance() {
		if (instance == null) {
			instance = new BaseNetManager();
		}
		return instance;
	}

	/**
	 * 返回响应体（gzip的先解开）；响应码不是200时抛IOException。
	 */
	public byte[] makeSyncPostRequest(Request request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			Map<String, String> headers = request.getHeadMaps();
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					// Headers with null values are left out.
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}
			StringBuilder body = new StringBuilder();
			Map<String, String> params = request.getRequestParam();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Pairs follow the map's iteration order; {a: "x y", b: null} becomes
					// a=x+y&b=.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Any code other than 200, even 204, throws.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code + " " + request.getUrl());
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
