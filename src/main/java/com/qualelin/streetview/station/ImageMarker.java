/*
 * Marker2 drawn from a drawable: setMarker stores the drawable and derives an ARGB_8888 bitmap
 * from it. toBitMap returns that bitmap, and toView wraps the drawable in a clickable ImageView.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageMarker extends Marker2 {
	private Bitmap bitmap;
	private Drawable drawable;

	public Bitmap getMarkerBitmap() {
		return bitmap;
	}

	public Drawable getMarkerDrawable() {
		return drawable;
	}

	public void setMarker(Drawable markerImg) {
		this.drawable = markerImg;
		if (drawable != null) {
			// Any drawable that is not a BitmapDrawable fails this cast with a ClassCastException.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap == null) {
				throw new IllegalStateException(
						"when add an overlay item, it must have image info, can not be null");
			}
			// Other configs are converted into a mutable ARGB_8888 copy, so from then on the
			// stored bitmap and the drawable's own bitmap are different objects.
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
	}

	@Override
	public Bitmap toBitMap(Context context) {
		// Returns null until setMarker has been called with a non-null drawable; a later null call
		// leaves the earlier bitmap in place.
		return bitmap;
	}

	@Override
	public View toView(Context context) {
		ImageView view = new ImageView(context);
		view.setImageDrawable(drawable);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so a listener set after toView still
				// receives taps.
				if (mListener != null) {
					mListener.onTab();
				}
			}
		});
		return view;
	}
}
