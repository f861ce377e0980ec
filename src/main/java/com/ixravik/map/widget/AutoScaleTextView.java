package com.ixravik.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixravik.map.R;

/**
 * 根据自适应字体大小
 */
public class AutoScaleTextView extends TextView {

    private Paint paint = new Paint();
    private float maxTextSize;
    private float minTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
	this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		R.styleable.AutoScaleTextView, defStyle, 0);

	// Attribute index 0 of the styleable is the minimum size in pixels, defaulting to 10.
	minTextSize = typedArray.getDimension(0, 10);
	typedArray.recycle();
	// The size from XML or style becomes the upper bound of the search.
	maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
	this.minTextSize = minTextSize;
    }

    private void fitText(String text, int textWidth) {
	if (textWidth <= 0 || text == null || text.length() == 0) {
	    return;
	}

	int targetWidth = textWidth - this.getPaddingLeft()
		- this.getPaddingRight();
	paint.set(this.getPaint());

	// Halves the range until it is under half a pixel wide. lo ends as the largest tried
	// size that measures below the target. Local copies of the bounds narrow, so every call
	// searches the full range between the fields.
	float hi = maxTextSize;
	float lo = minTextSize;
	while ((hi - lo) > 0.5) {
	    float size = (hi + lo) / 2;
	    paint.setTextSize(size);
	    if (paint.measureText(text) >= targetWidth)
		hi = size;
	    else
		lo = size;
	}
	this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
	    final int before, final int after) {
	fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	// Fitting depends only on width, so height-only changes are ignored.
	if (w != oldw) {
	    fitText(getText().toString(), w);
	}
    }
}
