/*
 * Text view that shrinks any size given to setTextSize by the display's density factors before the
 * base class applies it.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class IMTextView extends TextView {

    private float scaledDensity = 0F;
    private float density;

    public IMTextView(Context context) {
	super(context);
	initDensity();
    }

    public IMTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initDensity();
    }

    public IMTextView(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
	initDensity();
    }

    private void initDensity() {
	DisplayMetrics metrics = getResources().getDisplayMetrics();
	scaledDensity = metrics.scaledDensity;
	density = metrics.density;
	// getTextSize returns pixels, so sending that value back through the override rescales the
	// starting size.
	setTextSize(getTextSize());
    }

    private float scaleFontSize(float textSize) {
	float size = textSize;
	// Size 24 with scaledDensity and density both 2 becomes 12; while scaledDensity is still 0, as
	// before initDensity runs, the size passes through unchanged.
	if (scaledDensity > 0) {
	    size /= scaledDensity;
	    if (scaledDensity != density) {
		size /= (scaledDensity / density);
	    }
	}

	return size;
    }

    @Override
    public void setTextSize(float textSize) {
	super.setTextSize(scaleFontSize(textSize));
    }
}
