package com.qualelin.api.services.geocoder;

import android.content.Context;
import android.os.Message;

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
		return new RegeocodeHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步逆地理编码，结果由{@link OnGeocodeSearchListener#onRegeocodeSearched} 在主线程返回。
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = BitmapUtil.getHandler().obtainMessage();
				msg.arg1 = BitmapUtil.REGEOCODE;
				BitmapUtil.RegeocodeResultHolder holder = new BitmapUtil.RegeocodeResultHolder();
				holder.listener = listener;
				msg.obj = holder;
				try {
					holder.result = getFromLocation(query);
				} catch (QualelinException e) {
					msg.arg2 = e.getErrorCode();
				} finally {
					BitmapUtil.getHandler().sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 地理编码的回调接口
	 */
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
