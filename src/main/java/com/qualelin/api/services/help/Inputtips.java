/*
 * Fetches input tips for a fixed query. The query is set once in the constructor, and each request
 * builds a new InputtipsHandler, either synchronously or through AsynSearch on a worker thread.
 */
package com.qualelin.api.services.help;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.QualelinException;

import java.util.List;

/**
 * 输入提示类：按已输入的文字给出以它开头的POI、公交站点、公交线路和行政区。
 */
public class Inputtips {

	private Context context;
	private InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.context = context.getApplicationContext();
		// There is no setter, so changing the query means building a new Inputtips.
		this.query = query;
		AppInfo.init(this.context);
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步请求输入提示。
	 */
	public List<Tip> requestInputtips() throws QualelinException {
		return new InputtipsHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步请求，结果由{@link InputtipsListener#onGetInputtips} 在主线程返回。
	 */
	public void requestInputtipsAsyn() {
		// Uses the listener set when this is called; a null listener means the result is dropped.
		new BitmapUtil.AsynSearch<InputtipsListener, List<Tip>>(listener) {
			@Override
			protected List<Tip> search() throws QualelinException {
				return requestInputtips();
			}

			@Override
			protected void deliver(InputtipsListener listener, List<Tip> result, int code) {
				listener.onGetInputtips(result, code);
			}
		}.start();
	}

	/**
	 * 输入提示的回调接口
	 */
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}
