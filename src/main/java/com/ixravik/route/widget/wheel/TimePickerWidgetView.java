/*
 * Custom wheel that draws the current item of a WheelAdapter in the centre, with its neighbours
 * above and below in gray. Dragging vertically moves the selection. Every change goes through
 * setCurrentItem, which wraps or clamps the index, tells listeners the old and new index, then
 * redraws. The requested height is three rows, and each row is twice the text size.
 */
package com.ixravik.route.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnTimeChangedListener;
import unnamed.WheelAdapter;

/**
 * 时间滚轮: 竖向拖动切换当前项, 显示当前项及上下各一项
 */
public class TimePickerWidgetView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnTimeChangedListener> changingListeners = new ArrayList<OnTimeChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public TimePickerWidgetView(Context context) {
		this(context, null);
	}

	public TimePickerWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem inside the new adapter's range, and an empty adapter sets it to 0.
		// Listeners are not told about this change.
		if (currentItem >= getCount()) {
			currentItem = Math.max(getCount() - 1, 0);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addOnTimeChangedListener(OnTimeChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项, 超出范围时循环滚轮回绕, 否则取边界
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative values in range: with count 24, index -1 gives 23
			// and 25 gives 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only when the index really changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnTimeChangedListener listener : changingListeners) {
				listener.onTimeChanged(this, old, index);
			}
			invalidate();
		}
	}

	public String getItemText(int index) {
		return adapter == null ? null : adapter.getItemText(index);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemCount();
	}

	private int itemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * 3, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving up by whole rows steps forward. With a row height of 32 px, 70 px up gives 2
			// steps and lastY moves 64 px, so the 6 px left over counts toward the next move.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Baseline that centres the text vertically: half the height, minus the midpoint of ascent
		// and descent.
		float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		for (int i = -1; i <= 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = getItemText(index);
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight(), paint);
		}
	}
}
