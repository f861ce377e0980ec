/*
 * Runs one blocking GET. The subclass supplies the query string and the parser. This class opens
 * the connection, picks gzip or plain reading from the content encoding, and closes the stream and
 * connection afterwards. I/O failures become a QualelinException with ERROR_IO. Static helpers
 * encode parameter values and convert lon,lat strings to and from points.
 */
package com.qualelin.api.services.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 检索请求的基类：以GET把{@link #getRequestParams()} 发到url，再由子类解析应答。
 */
public abstract class BaseRequest<T, V> {

	protected Context context;
	protected T query;
	protected Proxy proxy;
	protected String url;

	public BaseRequest(Context context, T data, Proxy proxy, String url) {
		this.context = context;
		this.query = data;
		this.proxy = proxy;
		this.url = url;
	}

	/**
	 * 请求参数，形如 a=1&b=2。查询条件不合法时抛出无效参数的异常。
	 */
	protected abstract String getRequestParams() throws QualelinException;

	protected abstract V parseResponse(InputStream inputStream, boolean isGzip) throws QualelinException;

	/**
	 * 同步请求，阻塞调用线程直到应答解析完毕。
	 */
	public V getData() throws QualelinException {
		// A null query fails before any parameters are built.
		if (query == null) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		// getRequestParams runs before the connection opens, so a parameter error is thrown before
		// any connection exists.
		HttpURLConnection conn = HttpConnector.openGetConnection(url + "?" + getRequestParams(), proxy, null);
		InputStream in = null;
		try {
			in = conn.getInputStream();
			// A Content-Encoding of gzip, in any letter case, selects the gzip path in
			// parseResponse.
			return parseResponse(in, "gzip".equalsIgnoreCase(conn.getContentEncoding()));
		} catch (IOException e) {
			throw new QualelinException(QualelinException.ERROR_IO);
		} finally {
			// The stream is closed before disconnect; a failure to close is printed and not
			// thrown, so it does not replace the parse result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}
	}

	protected String readResponse(InputStream inputStream) throws QualelinException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads to the end of the stream in 1 KB chunks, then decodes all bytes at once as
			// UTF-8, so a multi-byte character split across chunks stays intact.
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new QualelinException(QualelinException.ERROR_IO);
		}
	}

	protected String readGzipResponse(InputStream inputStream) throws QualelinException {
		try {
			// The GZIPInputStream constructor reads the header and can throw IOException, hence
			// the separate catch.
			return readResponse(new GZIPInputStream(inputStream));
		} catch (IOException e) {
			throw new QualelinException(QualelinException.ERROR_IO);
		}
	}

	/**
	 * 参数值按UTF-8编码，null当作空串。
	 */
	protected static String encode(String value) {
		try {
			// URLEncoder turns a space into + and non-ASCII text into UTF-8 percent escapes.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 坐标串 "经度,纬度" 转为点；空串为null。
	 */
	public static LatLonPoint parsePoint(String lonLat) {
		if (lonLat == null || lonLat.length() == 0) {
			return null;
		}
		String[] parts = lonLat.split(",");
		// Longitude comes first in the string: "116.4,39.9" gives latitude 39.9 and longitude
		// 116.4.
		return new LatLonPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
	}

	/**
	 * 坐标串 "经度,纬度;经度,纬度;..." 转为点列。
	 */
	public static List<LatLonPoint> parsePolyline(String polyline) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		if (polyline != null && polyline.length() > 0) {
			// Each ;-separated pair goes through parsePoint in order.
			for (String lonLat : polyline.split(";")) {
				points.add(parsePoint(lonLat));
			}
		}
		return points;
	}

	/**
	 * 点转为坐标串 "经度,纬度"。
	 */
	protected static String formatPoint(LatLonPoint point) {
		// The inverse of parsePoint, with longitude first.
		return point.getLongitude() + "," + point.getLatitude();
	}
}
