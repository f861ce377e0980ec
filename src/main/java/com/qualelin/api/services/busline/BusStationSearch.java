package com.qualelin.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.QualelinException;

/**
 * 公交站点查询类。通过{@link BusStationQuery}描述公交站点的查询条件。
 * 
 * */

public class BusStationSearch {
	/**
	 * 查询结果返回handler
	 */
	private Handler handler = null;
	private Context context;
	/**
	 * 请求的检索查询条件
	 */
	private BusStationQuery query;
	/**
	 * 查询回调
	 */
	private OnBusStationSearchListener listener;

	/**
	 * 查询回调接口
	 */
	public interface OnBusStationSearchListener {
		/**
		 * 返回公交站点查询结果
		 * 
		 * @param result
		 *            公交站点搜索结果{@link BusStationResult}
		 * @param rCode
		 *            查询结果或错误码，{@link QualelinException}
		 *            的错误规范码代表错误原因之一
		 */
		public void onBusStationSearched(BusStationResult result, int rCode);

	}

	/**
	 * Both the query and the context field are still unset here. The query must be supplied
	 * through setQuery before searching.
	 */
	public BusStationSearch() {
		AppInfo.init(context);
		handler = BitmapUtil.getHandler();
	}

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文参数
	 * @param busStationquery
	 *            查询参数{@link BusStationQuery}
	 */
	public BusStationSearch(Context context, BusStationQuery busStationquery) {
		query = busStationquery;
		// Keeps the application context rather than the one passed in, so the search can outlive
		// the calling component.
		this.context = context.getApplicationContext();
		AppInfo.init(this.context);
		handler = BitmapUtil.getHandler();
	}

	/**
	 * 设置 {@link OnBusStationSearchListener}
	 * 
	 * @param listener
	 *            查询回调
	 */
	public void setOnBusStationSearchListener(
			OnBusStationSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 异步查询公交站点信息。调用{@link #setOnBusStationSearchListener}
	 * 设置监听，异步得到查询结果。
	 */
	public void searchBusStationAsyn() {

		// The search runs on a new thread, and its result goes back through the handler obtained
		// in the constructor.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = BitmapUtil.getHandler().obtainMessage();
				try {
					// These codes are set before the search runs, so a failed search still sends a
					// message; on failure arg2 carries the error code.
					msg.arg1 = 10;
					msg.arg2 = 0;

					// The holder is attached before the search, so on failure the listener still
					// arrives with a null result.
					BitmapUtil.BusStationResultHolder holder = new BitmapUtil.BusStationResultHolder();
					msg.obj = holder;
					holder.listener = listener;
					holder.result = searchBusStation();
				} catch (QualelinException e) {
					msg.arg2 = e.getErrorCode();
				} finally {
					// Sending in finally means the listener gets a message after both success and
					// QualelinException.
					if (null != handler)
						handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 根据查询条件，同步获取查询结果，返回公交站点结果
	 * 
	 * 
	 * @return the BusStationResult
	 * @throws QualelinException
	 *             异常
	 */
	public BusStationResult searchBusStation() throws QualelinException {

		// Blocks the calling thread and uses the query current at call time.
		BusStationSearchHandler searchPoibuildingClient = new BusStationSearchHandler(context, getQuery(), AppInfo.getInfo(context),
				null);
		BusStationResult result = searchPoibuildingClient
				.getData();
		return result;

	}

	/**
	 * 设置查询条件
	 * 
	 * @param busStationQuery
	 *            查询参数
	 */
	public void setQuery(BusStationQuery busStationQuery) {
		query = busStationQuery;
	}

	/**
	 * 获取查询条件
	 * 
	 * @return BusStationQuery类型的查询条件
	 */
	public BusStationQuery getQuery() {
		return query;
	}
}
