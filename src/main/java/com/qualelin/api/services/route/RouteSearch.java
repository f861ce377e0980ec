/*
 * Runs walking and transit route searches, either synchronously or on a background task. Each
 * synchronous call builds a handler with the key from AppInfo.getInfo and no proxy, then returns
 * its getData result. Each asynchronous call wraps the synchronous one in BitmapUtil.AsynSearch
 * and hands the result and code to the listener method for that mode. The nested query classes
 * carry the end points and the tactics into the handlers.
 */
package com.qualelin.api.services.route;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.core.QualelinException;

/**
 * 路径规划类：两点之间的步行路线和公交换乘路线。
 */
public class RouteSearch {

	private Context context;
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
		// Keeps the application context and not the caller's context; the handlers later use it
		// for AppInfo.
		this.context = context.getApplicationContext();
		// Must run before any search, because the handlers read the URL and the key through
		// AppInfo.
		AppInfo.init(this.context);
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步计算步行路线。
	 */
	public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws QualelinException {
		// A null proxy is passed to the handler.
		return new WalkRouteHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步计算步行路线，结果由{@link OnRouteSearchListener#onWalkRouteSearched} 在主线程返回。
	 */
	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		// The listener is read now and passed in, so a later setRouteSearchListener does not
		// change where this search reports.
		new BitmapUtil.AsynSearch<OnRouteSearchListener, WalkRouteResult>(listener) {
			@Override
			protected WalkRouteResult search() throws QualelinException {
				return calculateWalkRoute(query);
			}

			@Override
			protected void deliver(OnRouteSearchListener listener, WalkRouteResult result, int code) {
				// The code goes to the listener alongside the result.
				listener.onWalkRouteSearched(result, code);
			}
		}.start();
	}

	/**
	 * 同步计算公交换乘路线。
	 */
	public BusRouteResult calculateBusRoute(BusRouteQuery query) throws QualelinException {
		return new BusRouteHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步计算公交换乘路线，结果由{@link OnRouteSearchListener#onBusRouteSearched} 在主线程返回。
	 */
	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		new BitmapUtil.AsynSearch<OnRouteSearchListener, BusRouteResult>(listener) {
			@Override
			protected BusRouteResult search() throws QualelinException {
				return calculateBusRoute(query);
			}

			@Override
			protected void deliver(OnRouteSearchListener listener, BusRouteResult result, int code) {
				listener.onBusRouteSearched(result, code);
			}
		}.start();
	}

	/**
	 * 路径规划的回调接口
	 */
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		/**
		 * No method in this class calls this one.
		 */
		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	/**
	 * 起点和终点。
	 */
	public static class FromAndTo {
		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/**
	 * 步行路线的查询条件。
	 */
	public static class WalkRouteQuery {
		private FromAndTo fromAndTo;
		private int tactics;

		public WalkRouteQuery(FromAndTo fromAndTo) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public void setTactics(int tactics) {
			this.tactics = tactics;
		}
	}

	/**
	 * 公交换乘路线的查询条件。
	 */
	public static class BusRouteQuery {
		private FromAndTo fromAndTo;
		private int tactics;

		public BusRouteQuery(FromAndTo fromAndTo) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		/**
		 * Read by BusRouteHandler and sent as the strategy parameter.
		 */
		public int getTactics() {
			return tactics;
		}

		/**
		 * 换乘策略：11 时间短，13 少换乘，14 少步行。
		 */
		public void setTactics(int tactics) {
			this.tactics = tactics;
		}
	}
}
