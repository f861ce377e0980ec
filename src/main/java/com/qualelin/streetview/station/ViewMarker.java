/*
 * Marker2 wrapping a caller-supplied View: toBitMap measures and lays out that view at its natural
 * size and returns a copy of its drawing, and toView returns the same view with a tap listener.
 * Both return null until setView is given a non-null view.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.qualelin.streetview.util.BitmapUtil;

public class ViewMarker extends Marker2 {
	private View view;

	@Override
	public Bitmap toBitMap(Context context) {
		if (view == null) {
			return null;
		}
		view.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs ignore any layout params, so the view is drawn at its natural measured
		// size and not at the size of a parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		Bitmap cacheBitmap = view.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		// The copy is made before both source bitmaps are recycled, and the copy is what gets
		// returned.
		Bitmap copybitmap = BitmapUtil.copy(bitmap);
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		view.destroyDrawingCache();
		return copybitmap;
	}

	@Override
	public View toView(Context context) {
		if (view == null) {
			return null;
		}
		// Replaces any click listener the caller had already set on this view.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTab();
				}
			}
		});
		// Returns the stored instance itself, not a new view, so every call hands back the same
		// object.
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
