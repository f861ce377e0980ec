/*
 * Receives length-prefixed replies from the server and removes the records they confirm from local
 * storage. Each frame is a 4-byte big-endian length and then that many body bytes. The body is
 * logged, parsed into a ReportResult, mapped by ReportCache to the models that succeeded, and
 * those models are deleted from TrackDatabase. Loss of network posts 20 and ends the thread; any
 * read or parse exception posts 21 and ends it.
 */
package com.qualelin.trace.socket;

import android.content.Context;
import android.os.Handler;

import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.core.ReportModel;
import com.qualelin.trace.core.ReportResult;
import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.util.TraceLog;
import com.qualelin.trace.net.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

public class ReceiveThread extends Thread {
	/** ConnectionManager的实例 */
	private ConnectionManager manager;
	/** 运行状态 */
	private volatile boolean running = true;
	private Context context;
	private Handler handler;

	public ReceiveThread(ConnectionManager manager, Context context, Handler handler) {
		this.manager = manager;
		this.context = context;
		this.handler = handler;
	}

	/** 设置接收线程的运行状态 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/** 接收服务器返回的数据 */
	@Override
	public void run() {
		// The socket is fetched once, so after a reconnect this thread keeps reading the old one;
		// onConnected starts a new ReceiveThread for the new socket.
		Socket socket = manager.getSocket();
		while (running) {
			if (manager == null) {
				running = false;
				return;
			} else {
				if (!ConnectionManager.isNetworkAvailable()) {
					running = false;
					if (handler != null) {
						handler.obtainMessage(20).sendToTarget();
					}
					return;
				}
				try {
					InputStream inputStream = socket.getInputStream();
					DataInputStream in = new DataInputStream(inputStream);
					byte[] result = new byte[4];
					// This blocks until four bytes arrive; end of stream throws EOFException, and
					// the catch handles it as failure 21.
					in.readFully(result);
					int length = bytesToInt(result);
					byte[] tempbuf = new byte[1024];

					buffer = new ByteArrayOutputStream();
					int numread;
					// Reads at most 1024 bytes per pass. For example, a length of 2500 takes reads
					// of up to 1024, 1024 and 452. A length of 0 or less skips the loop and gives
					// an empty body, and an early end of stream (-1) leaves a partial body.
					while (length > 0 && (numread = in.read(tempbuf, 0, Math.min(tempbuf.length, length))) > -1) {
						buffer.write(tempbuf, 0, numread);
						length = length - numread;
						if (length == 0) {
							break;
						}
					}
					byte[] byteBody = buffer.toByteArray();
					// Decodes with the platform default charset.
					String response = new String(byteBody);
					buffer.flush();
					if (response.length() > 0) {
						TraceLog.log(response);
						LogWriter.getInstance().enqueue("socketResponese", response, 0, context);
						// 解析服务端返回的response,从数据库删除上传成功的记录
						ReportResult result2 = ResponseParser.parseErrorList(response);
						// The returned instance is not used, because getSuccessModels is called
						// statically.
						ReportCache.getInstance();
						List<ReportModel> successModels = ReportCache.getSuccessModels(result2);
						TrackDatabase database = TrackDatabase.getInstance(context);
						database.delete(successModels);
					}
				} catch (Exception e) {
					running = false;
					if (handler != null) {
						// 21：读写socket失败
						handler.obtainMessage(21).sendToTarget();
					}
				}
			}
		}
	}
	/** socket返回的回复长度，是一个byte数组，解析成int类型的长度*/

	public static int bytesToInt(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n <<= 8;
			temp = b[i] & mask;
			n |= temp;
		}
		return n;
	}

	/**
	 * A new buffer is created for each frame.
	 */
	private ByteArrayOutputStream buffer;
}
