package com.qualelin.trace.socket;

import android.content.Context;
import android.os.Handler;

import com.qualelin.trace.core.ReportModel;
import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.net.LogWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** Socket发送轨迹数据 */
public class SendThread extends Thread implements Thread.UncaughtExceptionHandler {
	/**ConnectionManager的实例 */
	public ConnectionManager manager;
	private Socket socket;
	private Context context;
	private Handler handler;
	/** Handler that was the default before this one was installed; uncaught exceptions go on to it. */
	private Thread.UncaughtExceptionHandler previousHandler;

	public SendThread(ConnectionManager manager, Context context, Handler handler) {
		this.manager = manager;
		this.context = context;
		this.handler = handler;
	}

	/** 把字节数组向服务器发送 */
	public static void writeBytes(byte[] bytes, Socket socket) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.write(bytes);
		out.flush();
	}

	@Override
	public void run() {
		super.run();
		// The whole send holds the shared lock, so two SendThreads never write to one socket at
		// the same time.
		synchronized (ConnectionManager.lock) {
			// This also replaces the process-wide default handler that MonitorThread may have set;
			// that handler is kept and still gets every uncaught exception.
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			// An earlier SendThread is skipped, so the chain does not grow with every run.
			previousHandler = current instanceof SendThread ? ((SendThread) current).previousHandler : current;
			Thread.setDefaultUncaughtExceptionHandler(this);
			if (manager == null) {
				return;
			}
			socket = manager.getSocket();
			if (socket == null) {
				return;
			}
			if (manager.isSocketConnected()) {
				// At most 30 stored records are sent per run.
				int size = 30;
				TrackDatabase database = TrackDatabase.getInstance(context);
				List<ReportModel> positionInfos = database.queryTracks(0, size);
				if (positionInfos == null || positionInfos.size() == 0) {
					return;
				}
				// The report cache is emptied at the start of each batch.
				ReportCache.getInstance().clear();
				Map<String, List<ReportModel>> map = CommonUtils.groupReports(positionInfos);
				if (map == null) {
					return;
				}
				for (Iterator<Entry<String, List<ReportModel>>> it = map.entrySet().iterator(); it.hasNext();) {
					Entry<String, List<ReportModel>> entry = it.next();
					List<ReportModel> entityList = entry.getValue();
					// Logged as count, then serviceId and entityName of the group's first record.
					String request = entityList.size() + ","
							+ entityList.get(0).getServiceId() + ","
							+ entityList.get(0).getEntityName();
					LogWriter.getInstance().enqueue("socketRequest", request, 0, context);
					if (entityList != null && entityList.size() > 0) {
						byte[] bytes = CommonUtils.toBytes(entityList, context);
						if (bytes != null) {
							try {
								// A failed write reports 21, but the loop still tries the
								// remaining groups.
								SendThread.writeBytes(bytes, socket);
							} catch (Exception e) {
								e.printStackTrace();
								if (handler != null) {
									handler.obtainMessage(21).sendToTarget();
								}
							}
						}
					}
				}
			} else {
				if (handler != null) {
					handler.obtainMessage(20).sendToTarget();
				}
			}
		}
	}
    /**
     * Prints the stack trace and passes the exception on to the handler this one replaced.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
