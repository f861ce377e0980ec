/*
 * Button whose setTextSize shrinks the given size by the display's density factors before the base
 * class applies it.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class IMButton extends Button {
    private float scaledDensity = 0.0F;
    private float density;

    public IMButton(Context context) {
	super(context);
	initDensity();
    }

    public IMButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	initDensity();
    }

    public IMButton(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	initDensity();
    }

    private void initDensity() {
	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	this.scaledDensity = displayMetrics.scaledDensity;
	this.density = displayMetrics.density;
	// Sends the base class's pixel size back through the override, so the starting size is
	// rescaled once.
	setTextSize(getTextSize());
    }

    private float scaleFontSize(float textSize) {
	// Size 30 with scaledDensity 3 and density 2 becomes 10, then about 6.67; a zero scaledDensity
	// leaves the size unchanged.
	if (this.scaledDensity > 0.0F) {
	    textSize /= this.scaledDensity;
	    if (this.scaledDensity != this.density)
		textSize /= this.scaledDensity / this.density;
	}
	return textSize;
    }

    @Override
    public void setTextSize(float textSize) {
	super.setTextSize(scaleFontSize(textSize));
    }
}
