/*
 * Draws a traffic bar. bindViews finds the views and sets the bar size; setTotalLength must come
 * before setProgress and setTrafficStatus, which do nothing while the total length is zero.
 * setTrafficStatus rebuilds colored segment views whose heights match each segment's share of the
 * total length. setProgress moves an indicator image along the bar and sizes a second view to the
 * remaining height.
 */
package com.qualelin.api.navi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravik.map.R;
import com.qualelin.api.navi.model.QualelinTrafficStatus;

import java.util.List;

public class TrafficStatusBar {
	private View indicator;
	private Context context;
	private RelativeLayout barLayout;
	private ImageView indicatorView;
	private LinearLayout segmentContainer;
	private int progress;
	private int totalLength;
	private float progressPx;
	private final int statusUnknown = -1;
	private final int statusSmooth = 1;
	private final int statusSlow = 2;
	private final int statusJam = 3;
	private final int statusSevere = 4;
	private int barHeight,barWidth;
	private boolean hasSegments = false;
	
	public void bindViews(Context context, View parent) {
		this.context = context;
		barLayout = (RelativeLayout) parent.findViewById(R.id.navi_traffic_bar_bar_layout);
		indicatorView = (ImageView) parent.findViewById(R.id.navi_traffic_bar_indicator_view);
		segmentContainer = (LinearLayout) parent.findViewById(R.id.navi_traffic_bar_segment_container);
		indicator = parent.findViewById(R.id.navi_traffic_bar_indicator);
		
		barHeight = dpToPx(context, 150);
		barWidth = dpToPx(context, 13);
	}

	/**
	 * Converts dp to whole pixels using the display density, e.g. 150 dp at density 2 gives 300;
	 * without a context, or on failure, the dp value is returned unchanged.
	 */
	private int dpToPx(Context context, int dpValue) {
		if (dpValue == 0) {
			return 0;
		}
		if (context == null) {
			return dpValue;
		}
		float pxValue;
		try {
			pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					(float) dpValue, context.getResources()
							.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			pxValue = dpValue;
		}
		return (int) pxValue;
	}

	
	/**
	 * Falls back to the container's measured size only when barHeight is still zero.
	 */
	public void setTotalLength(int total) {
		totalLength = total;
		if (barHeight == 0 && segmentContainer != null) {
			barHeight = segmentContainer.getMeasuredHeight();
			barWidth = segmentContainer.getMeasuredWidth();
		}
	}

	/**
	 * A null list draws one unknown-status segment as tall as the current progress.
	 */
	public void setTrafficStatus(List<QualelinTrafficStatus> segments) {
		if (totalLength == 0 || barHeight == 0)
			return;
		hasSegments = true;
		segmentContainer.removeAllViews();
		Color.parseColor("#FF999999");
		if (segments == null) {
			addSegmentView(statusUnknown, (int) progressPx);
			return;
		}
		int length=0;
		int count = segments.size();
		for (int i = 0; i < count; i++) {
			QualelinTrafficStatus ts = segments.get(i);
			length += addSegment(ts.getStatus(), ts.getLength());
		}
		// If the segments add up to less than the progress height, an unknown-status filler covers
		// the gap: 50 px of segments and 60 px of progress add 10 px.
		float diff = length - progressPx;		
		if (diff < 0)
			addSegmentView(statusUnknown, (int) -diff);
		segmentContainer.invalidate();
	}

	/**
	 * Rounds the pixel share: 200 of 1000 on a 150 px bar gives 30 px; because each segment is
	 * rounded on its own, the heights may not sum exactly to barHeight.
	 */
	private int addSegment(int status, int length) {
		int height;
		height = (int) Math.round(length * barHeight * 1.0
				/ (totalLength * 1.0));
		addSegmentView(status, height);
		return height;
	}

	private void addSegmentView(int status, int height) {
		TextView v = createSegmentView(context, status);
		v.setHeight(height);
		v.setWidth(barWidth);
		// Inserting at index 0 puts each new view before the earlier ones, so the last segment in
		// the list becomes the container's first child.
		segmentContainer.addView(v, 0);
	}

	private TextView createSegmentView(Context context, int status) {
		TextView v = new TextView(context);
		v.setBackgroundColor(getStatusColor(status));
		return v;
	}

	private int getStatusColor(int status) {
		// Unknown status, and any status not listed below, keeps this default color.
		int color = Color.argb(255, 26, 166, 239);
		switch (status) {
		case statusSmooth:
			color = Color.argb(255, 0, 220, 98);
			break;
		case statusSlow:
			color = Color.argb(255, 255, 255, 0);
			break;
		case statusJam:
			color = Color.argb(255, 228, 26, 26);
			break;
		case statusSevere:
			color = Color.argb(255, 160, 8, 8);
			break;
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setProgress(int progress) {
		if (barHeight == 0 || totalLength == 0)
			return;

		if (indicatorView == null)
			return;
		// Zero progress is ignored and the indicator keeps its previous position.
		if (progress == 0)
			return;
		this.progress = progress;
		// Progress 400 of 1000 on a 150 px bar gives 60 px, so the indicator moves to 35 px
		// (offset by 25) and the second view becomes 90 px tall.
		progressPx = (float) ((1.0 * progress) / totalLength * barHeight);
		indicatorView.setTranslationY(progressPx-25);

		indicatorView.invalidate();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();
		int h = (int) (barHeight - progressPx);
		lp.height = h;
		indicator.setLayoutParams(lp);

	}

}
