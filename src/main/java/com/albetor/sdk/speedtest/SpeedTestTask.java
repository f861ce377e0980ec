/*
 * Runs speed probes in the background and reports the results. start executes the task only when
 * the TargetProvider is enabled. doInBackground runs probeAll, which measures every target IP once
 * per payload with a fresh NioSpeedTester. onPostExecute flags results for the IP resolved from
 * destHost and sends them as one ResultBatchRequest through the bridge. The empty-result path, the
 * error path and both request callbacks end with bridge.onSpeedTestFinished(null), as does start
 * when disabled; setDestHost must be called before start for the resolved IP to be probed.
 */
package com.albetor.sdk.speedtest;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.report.BaseRequest;
import com.albetor.sdk.report.ResultBatchRequest;
import com.albetor.sdk.utils.CrashHandler;
import com.albetor.sdk.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SpeedTestTask extends AsyncTask {

	private String destHost;

	/**
	 * IP that destHost resolved to during probeAll; results whose host equals it are flagged as
	 * coming from DNS.
	 */
	private String resolvedIp;

	final ProxyContext bridge;

	private final TargetProvider targetProvider;

	public SpeedTestTask(ProxyContext bridge, TargetProvider targetProvider) {
		this.bridge = bridge;
		this.targetProvider = targetProvider;
	}

	/**
	 * Flags and sends results like onPostExecute, but a thrown error is only recorded and
	 * onSpeedTestFinished is not called.
	 */
	private void reportResults(List<SpeedResult> results) {
		if (results != null && !results.isEmpty()) {
			try {
				if (!TextUtils.isEmpty(this.resolvedIp)) {
					Iterator iterator = results.iterator();

					while (iterator.hasNext()) {
						SpeedResult result = (SpeedResult) iterator.next();
						if (result.getHost().equals(this.resolvedIp)) {
							result.setFromDns(true);
						}
					}
				}

				ResultBatchRequest batchRequest = new ResultBatchRequest(results);
				batchRequest.setCallback(new BaseRequest.ReportCallback() {
					@Override
					public final void onSuccess() {
						bridge.onSpeedTestFinished(null);
					}

					@Override
					public final void onFailure(String error) {
						bridge.onSpeedTestFinished(null);
					}
				});
				this.bridge.sendRequest(batchRequest);
			} catch (Throwable t) {
				CrashHandler.getInstance().recordCrash(t);
			}
		}

	}

	private void markResolvedHost(List<SpeedResult> results) {
		if (!TextUtils.isEmpty(this.resolvedIp)) {
			Iterator iterator = results.iterator();

			while (iterator.hasNext()) {
				SpeedResult result = (SpeedResult) iterator.next();
				if (result.getHost().equals(this.resolvedIp)) {
					result.setFromDns(true);
				}
			}

		}
	}

	private List<SpeedResult> probeAll() {
		try {
			List ips = this.targetProvider.getIps();
			List payloads = this.targetProvider.getPayloads();
			// The resolved IP is appended to the list returned by getIps only when absent, so it
			// is probed once per payload.
			if (this.destHost != null) {
				this.resolvedIp = DeviceInfo.resolveHost(this.destHost);
				if (this.resolvedIp != null && !ips.contains(this.resolvedIp)) {
					ips.add(this.resolvedIp);
				}

			}

			ArrayList allResults = new ArrayList();
			Iterator payloadIterator = payloads.iterator();

			// Each payload gets its own tester. For example, 3 IPs and 2 payloads give 6 results,
			// and a payload whose tester throws adds none.
			while (payloadIterator.hasNext()) {
				String request = (String) payloadIterator.next();

				try {
					allResults.addAll((new NioSpeedTester(ips, request)).measure());
				} catch (Throwable ignored) {
				}
			}

			return allResults;
		} catch (Throwable t) {
			// A null return makes onPostExecute finish without sending a request.
			return null;
		}
	}

	public final void start() {
		if (this.targetProvider.isEnabled()) {
			// An AsyncTask can run only once, so each instance launches at most one measurement.
			this.execute(new Void[0]);
		} else {
			this.bridge.onSpeedTestFinished(null);
		}

	}

	public final void setDestHost(String destHost) {
		this.destHost = destHost;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.probeAll();
	}

	@Override
	protected final void onPostExecute(Object results) {
		List resultList = (List) results;
		// Null or empty results send no request and call onSpeedTestFinished at once.
		if (resultList != null && !resultList.isEmpty()) {
			try {
				if (!TextUtils.isEmpty(this.resolvedIp)) {
					Iterator iterator = resultList.iterator();

					while (iterator.hasNext()) {
						SpeedResult result = (SpeedResult) iterator.next();
						if (result.getHost().equals(this.resolvedIp)) {
							result.setFromDns(true);
						}
					}
				}

				ResultBatchRequest batchRequest = new ResultBatchRequest(resultList);
				batchRequest.setCallback(new BaseRequest.ReportCallback() {
					@Override
					public final void onSuccess() {
						bridge.onSpeedTestFinished(null);
					}

					@Override
					public final void onFailure(String error) {
						bridge.onSpeedTestFinished(null);
					}
				});
				this.bridge.sendRequest(batchRequest);
			} catch (Throwable t) {
				CrashHandler.getInstance().recordCrash(t);
				this.bridge.onSpeedTestFinished(null);
			}
		} else {
			this.bridge.onSpeedTestFinished(null);
		}

	}
}
