package com.qualelin.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.QualelinException;

/**
 * 公交线路或城市中的公交线路名称的查询类。 通过{@link BusLineQuery}描述查询的条件
 * 
 * 提供查询城市公交线路列表的方法： {@link #searchBusLine()}和{@link #searchBusLineAsyn()}.
 * 查询返回{@link BusLineResult} 。 错误以{@link QualelinException} 的错误码表示。
 */

public class BusLineSearch {
	/**
	 * 原始结果回调监听
	 */
	private OnBusLineSearchListener listener;
	/**
	 * 查询结果返回handler
	 */
	private Handler handler = null;

	private Context context;

	private BusLineQuery query;

	/**
	 * 设置 {@link OnBusLineSearchListener}
	 * 
	 * @param listener
	 *            原始结果回调监听
	 */
	public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            设置上下文
	 * @param busLineQuery
	 *            {@link BusLineQuery} 表示公交线路查询检索条件
	 */
	public BusLineSearch(Context context, BusLineQuery busLineQuery) {
		// Keeps the application context rather than the one passed in, so the search can outlive
		// the calling component.
		this.context = context.getApplicationContext();
		query = busLineQuery;

		AppInfo.init(this.context);

		handler = BitmapUtil.getHandler();
	}

	/**
	 * The query stays null here until setQuery is called, and searchBusLine uses whatever query is
	 * current.
	 */
	public BusLineSearch(Context context) {
		this.context = context.getApplicationContext();

		AppInfo.init(this.context);
		handler = BitmapUtil.getHandler();
	}

	/**
	 * 异步查询公交线路。调用{@link #setOnBusLineSearchListener} 方法设置监听通知。
	 */
	public void searchBusLineAsyn() {

		// The search runs on a new thread, and its result goes back through the handler obtained
		// in the constructor.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = BitmapUtil.getHandler().obtainMessage();
				try {
					// These codes are set before the search runs, so a failed search still sends a
					// message; on failure arg2 carries the error code.
					msg.arg1 = 9;
					msg.arg2 = 0;

					// The holder is attached before the search, so on failure the listener still
					// arrives with a null result.
					BitmapUtil.BusLineResultHolder holder = new BitmapUtil.BusLineResultHolder();
					msg.obj = holder;
					holder.listener = listener;
					holder.result = searchBusLine();
				} catch (QualelinException e) {
					msg.arg2 = e.getErrorCode();
				} finally {
					// Sending in finally means the listener gets a message after both success and
					// QualelinException. Nothing is sent if no handler was obtained.
					if (null != handler)
						handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 返回数据内容
	 * 
	 * @return 结果{@link BusLineResult}
	 * @throws QualelinException
	 */
	public BusLineResult searchBusLine() throws QualelinException {

		// Blocks the calling thread until the request completes.
		BusLineSearchHandler searchBusLineClient = new BusLineSearchHandler(context, getQuery(), AppInfo.getInfo(context), null);
		BusLineResult result = searchBusLineClient.getData();
		return result;
	}

	/**
	 * 设置查询条件
	 * 
	 * @param busLineQuery
	 *            {@link BusLineQuery} 检索查询条件
	 */
	public void setQuery(BusLineQuery busLineQuery) {
		query = busLineQuery;
	}

	/**
	 * 获取当前的查询条件 {@link BusLineQuery}
	 * 
	 * @return 查询条件 {@link BusLineQuery}
	 */

	public BusLineQuery getQuery() {
		return query;
	}

	/**
	 * 公交结果查询回调接口
	 */
	public interface OnBusLineSearchListener {
		/**
		 * 返回查询结果
		 * 
		 * @param result
		 *            公交线路查询结果{@link BusLineResult}
		 * @param rCode
		 *            返回结果的响应码，{@link QualelinException}
		 *            的错误规范码表示失败原因
		 */
		public void onBusLineSearched(BusLineResult result, int rCode);
	}
}
