/*
 * Bar holding one centered TextView that shows one of three caller-supplied labels for the pull,
 * release and refreshing states. The setters only store labels; the text changes on the next state
 * call, and reset shows the same pull label as pullToRefresh.
 */
package com.ixravik.map.widget.pullToRefresh.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉/上拉时显示的提示条：拉动、松开、加载中三种文字
 */
public class LoadingLayout extends FrameLayout {

	private final TextView textView;
	/**
	 * Labels default to empty, so a bar shows no text until a label is set and a state method
	 * runs.
	 */
	private CharSequence pullLabel = "";
	private CharSequence releaseLabel = "";
	private CharSequence refreshingLabel = "";

	public LoadingLayout(Context context) {
		super(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels, e.g. density 2.0 gives 24 px of padding on every side, which
		// makes up most of the bar height that PullToRefreshBase uses as its release threshold.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	public void pullToRefresh() {
		textView.setText(pullLabel);
	}

	public void releaseToRefresh() {
		textView.setText(releaseLabel);
	}

	public void refreshing() {
		textView.setText(refreshingLabel);
	}

	public void reset() {
		textView.setText(pullLabel);
	}

	public CharSequence getText() {
		return textView.getText();
	}
}
