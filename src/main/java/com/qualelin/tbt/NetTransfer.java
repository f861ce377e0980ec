package com.qualelin.tbt;

import com.qualelin.tbt.http.HttpUrlUtil;
import com.qualelin.tbt.http.RequestParams;

import java.net.Proxy;

/**
 * 文件传输 ,下载 和断点续传
 */
public class NetTransfer {

	private RequestParams client;
	private HttpUrlUtil downloader;

	public NetTransfer(RequestParams client, long offset, long limit) {
		this.client = client;
		Proxy proxy = client.proxy == null ? null : client.proxy;
		downloader = new HttpUrlUtil(client.connectTimeout, client.readTimeout, proxy);
		downloader.setLimit(limit);
		downloader.setOffset(offset);
	}

	public interface TransferListener {
		/**
		 * Called when a new chunk of data is received.
		 * 
		 * @param buff
		 *            数据内容
		 * @param offset
		 *            数据偏移
		 * @param length
		 *            数据长度
		 */
		public void onData(byte[] buff, long offset, long length);

		/**
		 * Called once the total length of the downloaded file has been
		 * determined.
		 */
		public void onLength(long length);

		/**
		 * 开始下载
		 */
		public void onStart();

		/**
		 * Called when the download has completed successfully.
		 */
		public void onFinish();

		/**
		 * Called when the download has failed.
		 */
		public void onError(Throwable throwable);

		/**
		 * Called when the download was cancelled by stop().
		 */
		public void onCancel(long downloaded);
	}

	/**
	 * 开始下载
	 * 
	 * @param listener
	 */
	public void start(final TransferListener listener) {
		downloader.download(client.getUrl(), client.getHeaders(), client.getParams(), listener);
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		downloader.cancel();
	}
}
