/*
 * Marker2 showing styled text: the setters store text, colors, dip font size and padding, and
 * toBitMap and toView each build a fresh TextView from those values. toBitMap renders that
 * TextView off-screen into a bitmap, and toView returns it live with a tap listener.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelin.streetview.util.BitmapUtil;

public class TextMarker extends Marker2 {
	/**
	 * Padding values are passed to View.setPadding, so they are pixels, not dip.
	 */
	private int top;
	private int left;
	private int right;
	private int bottom;

	private int textColor;
	/**
	 * A value of 0 means no size is set, so the TextView keeps its default text size.
	 */
	private int textSize;
	private String text;
	private int bgColor;

	@Override
	public Bitmap toBitMap(Context context) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setBackgroundColor(bgColor);
		tv.setTextColor(textColor);
		if (textSize > 0) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		tv.setPadding(left, top, right, bottom);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTab();
				}
			}
		});
		tv.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the text take its natural size; layout must follow measure, or the
		// drawing cache has no size to draw into.
		tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.buildDrawingCache();

		Bitmap cacheBitmap = tv.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(tv.getDrawingCache());
		// The copy is taken before the cache and the intermediate bitmap are recycled; the copy is
		// what gets returned.
		Bitmap copybitmap = BitmapUtil.copy(bitmap);
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Destroying the cache frees it, because the view is thrown away after this call.
		tv.destroyDrawingCache();
		return copybitmap;
	}

	@Override
	public View toView(Context context) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setBackgroundColor(bgColor);
		textView.setTextColor(textColor);
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		textView.setPadding(left, top, right, bottom);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTab();
				}
			}
		});
		return textView;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setFontColor(int textColor) {
		this.textColor = textColor;
	}

	public void setFontSize(int dip) {
		// Negative sizes are clamped to 0, e.g. -5 becomes 0, which leaves the default text size
		// in place.
		if (dip < 0) {
			dip = 0;
		}
		this.textSize = dip;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

}
