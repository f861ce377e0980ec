/*
 * Uploads a log file through FileReporter. Each data packet becomes a LogUploader request sent to
 * the report URL of the SDK's current log policy, and its outcome is logged through the proxy.
 */
package com.albetor.sdk.setup;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.report.BaseRequest;
import com.albetor.sdk.report.LogUploader;

import java.text.MessageFormat;

public final class TcpLogReport extends FileReporter {

	private final String tag = "";

	public TcpLogReport(ProxyContext context, String filePath) {
		super(context);
		this.filePath = filePath;
		String e = "start tcplog report, ";
		e += MessageFormat.format("eachNum={0} totalNum={1}",
				settings.getNum(), settings.getTotalNum());
	}

	@Override
	protected final BaseRequest buildPacket(byte[] data, boolean isLastPacket) {
		// The URL is read again for every packet, so a log policy change applies from the next
		// packet on.
		String mid = this.proxy.getSdkConfig().getLogPolicy().getReportUrl();
		LogUploader uploader = new LogUploader(mid, data);
		uploader.setCallback(new BaseRequest.ReportCallback() {
			@Override
			public final void onSuccess() {
				proxy.log("report success");
			}

			@Override
			public final void onFailure(String arg0) {
				proxy.log("report failtrue: " + arg0);
			}
		});
		return uploader;
	}
}
