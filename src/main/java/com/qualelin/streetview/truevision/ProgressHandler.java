/*
 * Switches a StreetviewTruevision between its loading and no-image states, looking both views up
 * by name through findViewByName. The views are cached in fields, so each case depends on lookups
 * made by earlier messages.
 */
package com.qualelin.streetview.truevision;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ProgressHandler extends Handler {

	private StreetviewTruevision view;

	public ProgressHandler(StreetviewTruevision v, StreetView sv) {
		view = v;
		streetView = sv;
	}

	private RelativeLayout mProgressBar;
	private StreetView streetView;
	private ImageView drawNoImg;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 0: show the progress bar
		case 0:
			mProgressBar = (RelativeLayout) view.findViewByName("mProgressBar");
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// drawNoImg is only looked up by message 2, so before such a message it is null and
			// this case stops after the spinner step.
			if (drawNoImg == null) {
				return;
			} else {
				drawNoImg.setVisibility(View.GONE);
			}
			break;
		// 2: show the "no image" view
		case 2:
			drawNoImg = (ImageView) view.findViewByName("drawNoImg");
			// The spinner is the one cached by an earlier message 0 or 1. If neither has arrived,
			// nothing is hidden.
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}

			if (drawNoImg != null) {
				drawNoImg.setVisibility(View.VISIBLE);
			}
			break;
		// 1: hide the progress bar
		case 1:
			mProgressBar = (RelativeLayout) view.findViewByName("mProgressBar");
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (drawNoImg == null) {
				return;
			} else {
				drawNoImg.setVisibility(View.GONE);
			}
			break;
		}
	};

}
