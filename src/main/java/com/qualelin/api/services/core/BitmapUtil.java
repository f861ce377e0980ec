/*
 * Routes search results back to the main thread. Bus line and bus station results arrive as
 * Messages on one shared Handler bound to the main looper. dispatch then uses arg1 to pick the
 * holder type and calls the listener stored in that holder. Every other search subclasses
 * AsynSearch: start runs search on a new thread, then posts deliver back through the same Handler
 * so callbacks always run on the main thread.
 */
package com.qualelin.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualelin.api.services.busline.BusLineResult;
import com.qualelin.api.services.busline.BusLineSearch;
import com.qualelin.api.services.busline.BusStationResult;
import com.qualelin.api.services.busline.BusStationSearch;

/**
 * 检索结果的分发：公交线路和站点的异步检索在工作线程完成后把结果放进holder发到主线程，这里按msg.arg1交给对应的监听，msg.arg2是错误码；
 * 其余检索用{@link AsynSearch}。
 */
public class BitmapUtil {

	/**
	 * Values of msg.arg1 that dispatch recognises; a message carrying any other arg1 is ignored.
	 */
	public static final int BUS_LINE = 9;
	public static final int BUS_STATION = 10;

	private static Handler handler;

	/**
	 * Created lazily on first use. The method is synchronized, so callers on different threads
	 * still share one Handler tied to the main looper.
	 */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					dispatch(msg);
				}
			};
		}
		return handler;
	}

	/**
	 * 监听为null时结果被丢弃。
	 */
	private static void dispatch(Message msg) {
		int code = msg.arg2;
		// msg.obj must be the holder type that matches arg1; a BUS_LINE message carrying a
		// BusStationResultHolder would throw ClassCastException at the cast.
		switch (msg.arg1) {
		case BUS_LINE: {
			BusLineResultHolder holder = (BusLineResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onBusLineSearched(holder.result, code);
			break;
		}
		case BUS_STATION: {
			BusStationResultHolder holder = (BusStationResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onBusStationSearched(holder.result, code);
			break;
		}
		default:
			break;
		}
	}

	public static class BusLineResultHolder {
		public BusLineSearch.OnBusLineSearchListener listener;
		public BusLineResult result;
	}

	public static class BusStationResultHolder {
		public BusStationSearch.OnBusStationSearchListener listener;
		public BusStationResult result;
	}

	/**
	 * 其余检索的异步执行：start()在新线程调用search()，再在主线程把结果和错误码（成功为0）交给deliver；监听为null时结果被丢弃。
	 */
	public abstract static class AsynSearch<L, R> {
		/**
		 * Captured once at construction, so replacing the owner's listener after start does not
		 * redirect a search already running.
		 */
		private final L listener;
		private R result;
		private int code;

		protected AsynSearch(L listener) {
			this.listener = listener;
		}

		protected abstract R search() throws QualelinException;

		protected abstract void deliver(L listener, R result, int code);

		public void start() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A QualelinException leaves result null and stores its error code; on success
					// the code stays 0. The finally block posts the delivery in either case.
					try {
						result = search();
					} catch (QualelinException e) {
						code = e.getErrorCode();
					} finally {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									deliver(listener, result, code);
							}
						});
					}
				}
			}).start();
		}
	}
}
