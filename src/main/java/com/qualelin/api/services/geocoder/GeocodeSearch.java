/*
 * Reverse geocoding entry point. Both the synchronous and the async paths build a RegeocodeHandler
 * for each call; the async path runs the synchronous call on a worker thread and reports on the
 * main thread.
 */
package com.qualelin.api.services.geocoder;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.QualelinException;

/**
 * 地理编码类：逆地理编码由点得到最近的地址，以及（可选）附近的POI。
 */
public class GeocodeSearch {

	private Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		// Keeps the application context rather than the one passed in, and calls AppInfo.init on
		// it before any request can be made.
		this.context = context.getApplicationContext();
		AppInfo.init(this.context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步逆地理编码。
	 */
	public RegeocodeResult getFromLocation(RegeocodeQuery query) throws QualelinException {
		// A new handler is built for each call with the key from AppInfo.getInfo and a null proxy;
		// failures surface as QualelinException.
		return new RegeocodeHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步逆地理编码，结果由{@link OnGeocodeSearchListener#onRegeocodeSearched} 在主线程返回。
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		// Uses the listener set at the time of this call; if it is null, the result is dropped.
		// Only onRegeocodeSearched is called from this class.
		new BitmapUtil.AsynSearch<OnGeocodeSearchListener, RegeocodeResult>(listener) {
			@Override
			protected RegeocodeResult search() throws QualelinException {
				return getFromLocation(query);
			}

			@Override
			protected void deliver(OnGeocodeSearchListener listener, RegeocodeResult result, int code) {
				listener.onRegeocodeSearched(result, code);
			}
		}.start();
	}

	/**
	 * 地理编码的回调接口
	 */
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
