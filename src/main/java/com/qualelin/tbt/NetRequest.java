/*
 * Performs one HTTP request for the navigation engine. It parses a newline-separated header string
 * into a map and adds a timestamp and scode to either the URL's query or the body. It then sends a
 * POST with the body, or a GET without one, through the shared HttpClient2. Subclasses override
 * execute to call doRequest and deliver its result.
 */
package com.qualelin.tbt;

import android.content.Context;

import com.qualelin.api.navi.NaviEngine;
import com.qualelin.tbt.device.RequestSigner;
import com.qualelin.tbt.http.HttpClient2;
import com.qualelin.tbt.http.NetworkUtil2;
import com.qualelin.tbt.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class NetRequest extends BaseTask {
	/**
	 * These timeouts are static, so a change applies to every request built after it.
	 */
	public static int connectTimeout = 5000;
	public static int readTimeout = 5000;

	String url = null;
	int requestType = 0;
	String headers = null;
	int taskType = 0;
	int taskId = 0;
	byte[] body = null;
	public NaviEngine callback = null;

	HttpClient2 client = null;
	Context context = null;

	public NetRequest(NaviEngine callback, Context context, String url,
			int requestType, String headers, int taskType, int taskId,
			byte[] body) {
		this.callback = callback;
		this.url = url;
		this.requestType = requestType;
		this.headers = headers;
		this.taskType = taskType;
		this.taskId = taskId;
		this.body = body;

		client = HttpClient2.getInstance(false);
		this.context = context;
	}

	public byte[] doRequest() throws ApiException {
		byte[] res = null;
		Map<String, String> headermap = new HashMap<String, String>();
		RequestParams params = new RequestParams(context);
		params.setConnectTimeout(connectTimeout);
		params.setReadTimeout(readTimeout);
		try {

			headermap.clear();
			if (headers != null) {
				// Each line is split on every colon and only the first two parts are kept, so
				// Host: a:80 yields Host -> a; lines without a colon are skipped.
				String[] headerssplits = headers.split("\n");
				if (headerssplits != null && headerssplits.length > 0) {
					for (int i = 0; i < headerssplits.length; i++) {
						String[] splits = headerssplits[i].split(":");
						if (splits != null && splits.length > 1) {
							headermap.put(splits[0].trim(), splits[1].trim());
						}
					}
				}
			}
			params.setHeaders(headermap);
			try {
				String ts_param = "&ts=" + RequestSigner.getTimestamp()
						+ "&scode="
						+ RequestSigner.getScode(context, RequestSigner.getTimestamp(),"");
				// URLs that already have a query get ts and scode appended. This changes the url
				// field itself, so a second doRequest call appends them again.
				if (url.contains("?")) {
					url += ts_param;
				} else {
					String str = new String(this.body);
					// Otherwise the body is cut after its last = and the API key is appended
					// there, e.g. x=1&ak=old becomes x=1&ak= plus the key, followed by the ts and
					// scode pair.
					str = str.substring(0, str.lastIndexOf("=") + 1);
					str += AppInfo2.getApiKey(context);
					str += ts_param;
					this.body = str.getBytes();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// requestType 0 sends a POST with the body; any other value sends a GET and ignores
			// the body.
			if (requestType == 0) {
				params.setUrl(url);
				params.setProxy(NetworkUtil2.getProxy(context));
				params.setBody(this.body);
				res = client.makePostRequest(params);
			} else {
				params.setUrl(url);
				params.setProxy(NetworkUtil2.getProxy(context));
				res = client.makeGetRequest(params);
			}
		} catch (ApiException e) {
			throw e;
		}
		return res;

	}

	@Override
	public void execute() {

	}

}
