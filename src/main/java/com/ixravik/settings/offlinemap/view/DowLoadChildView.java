/*
 * A download-list row for one city that keeps the given CityInfo and forwards its state, name and
 * progress to the inherited messageHandler as a single message.
 */
package com.ixravik.settings.offlinemap.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import unnamed.CityInfo;

public class DowLoadChildView extends ChildView {

	private CityInfo data;

	public DowLoadChildView(Context context) {
		super(context);

	}

	public DowLoadChildView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DowLoadChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setData(CityInfo data) {
		// Null input leaves the previous data and display unchanged.
		if (data == null)
			return;
		this.data = data;
		Message msg = messageHandler.obtainMessage();
		msg.what = data.state;
		msg.obj = data.cityName;
		msg.arg1 = data.progress;
		msg.sendToTarget();
	}

}
