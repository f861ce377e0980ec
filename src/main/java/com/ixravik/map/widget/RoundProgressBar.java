/*
 * View that draws a ring, a progress arc on that ring and, in stroke style, a centred number.
 * Settings come from styled attributes at construction or from setters. setProgress clamps the
 * value to max and asks for a redraw, and onDraw reads every field each time it runs. The drawing
 * uses the width alone for both centre coordinates.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixravik.map.R;

public class RoundProgressBar extends View {

	/**
	 * When true, the centre shows progress as a whole percent of max; when false, it shows the raw
	 * progress.
	 */
	public boolean percentMode = true;
	private Paint paint;
	private int cricleColor;// 圆环颜色
	private int cricleProgressColor;// 圆环进度颜色
	private int textColor;// 中间文字颜色
	private float textSize;// 中间文字大小
	private float roundWidth;// 圆环宽度
	private int max;// 最大进度
	private int progress;// 当前进度
	private boolean textVisible;// 中间文字是否可见
	private int progressStyle;// 进度显示风格

	public static final int PROGRESS_STYLE_STROKE = 0; // 空心实现
	public static final int PROGRESS_STYLE_FILL_AND_STROKE = 1; // 实心实现

	public RoundProgressBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		// Attributes are read by index into this styleable array; absent ones default to an opaque
		// blue ring and text, green progress, text size 22, ring width 5, max 100, visible text
		// and the stroke style.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(6, 0xFF0000FF);
		cricleProgressColor = mTypedArray.getColor(7,
				0xFF00FF00);
		textColor = mTypedArray.getColor(11, 0xFF0000FF);
		textSize = mTypedArray.getDimension(14, 22);
		roundWidth = mTypedArray.getDimension(8, 5);
		max = mTypedArray.getInteger(5, 100);
		textVisible = mTypedArray.getBoolean(13, true);
		progressStyle = mTypedArray.getInt(10, 0);

		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// 画最外层的大圆环
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Width 100 and ring width 5 give centre 50 and radius 47, which keeps the stroke's outer
		// edge inside the view.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(cricleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		// 画进度百分比
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The value is truncated: progress 37 of max 200 shows 18. With max and progress both 0
		// the float division gives NaN, which casts to 0.
		int percent = percentMode ? (int) (((float) progress / (float) max) * 100) : progress;
		float textWidth = paint.measureText(percent + "");
		// 表示传进来的数据不为0
		if (textVisible && percent != 0 && progressStyle == PROGRESS_STYLE_STROKE) {
			canvas.drawText(percent + "", centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// 画圆弧 ，画圆环的进度
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(cricleProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, // 用于定义的圆弧的形状和大小的界限
				centre + radius, centre + radius);

		switch (progressStyle) {
		case PROGRESS_STYLE_STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// The arc starts at 3 o'clock and sweeps clockwise; integer math makes 37 of 200 sweep
			// 66 degrees, and 360 * progress overflows int above about 5.96 million.
			canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case PROGRESS_STYLE_FILL_AND_STROKE: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				// useCenter true fills a pie wedge, and zero progress draws nothing.
				canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, true, paint); // 根据进度画圆弧
			}
			break;
		}
		default:{
			break;
		}
		}

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Does not clamp the current progress or redraw; the new max shows at the next draw.
	 */
	public synchronized void setMax(final int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	// 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	// 刷新界面调用postInvalidate()能在非UI线程刷新
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are stored as max, so 150 with max 100 stores 100.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * This setter and the other style setters only store the value, which shows on the next
	 * redraw.
	 */
	public void setCricleColor(final int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(final int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(final float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(final float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
