/*
 * Image button that keeps a numbered GPS display state and shows the icon that matches it. A touch
 * down turns a resting state (0, 1, 2, 6) into its pressed twin (3, 4, 5, 7). On release with
 * gpsOn set, 5 becomes 6 and 4 or 7 becomes 2; with gpsOn clear the state drops to 0. A set
 * listener is called after every release. setGpsState records the prior state and the last nonzero
 * one, and restoreState returns to that nonzero state.
 */
package com.ixravik.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixravik.map.R;

/**
 * GPS图标自定义按钮
 * 
 * 状态：0 关闭，1 未锁定，2 锁定，6 3D；3、4、5、7 分别为 0、1、2、6 按下时的状态
 */
public class GPSButton extends ImageButton {
	OnGpsClickListener listener = null;
	boolean gpsOn = false;

	/**
	 * Starts at 3 so the constructor's setGpsState(0) counts as a change and sets the icon, which
	 * leaves lastState at 3.
	 */
	private int gpsState = 3;
	private int lastState = 0;
	/**
	 * Last nonzero state; only setGpsState updates it, so it stays 1 until some nonzero state is
	 * set.
	 */
	private int lastActiveState = 1;

	Context context;

	public GPSButton(Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setGpsState(0);
	}

	public void setGpsOnclickListener(final OnGpsClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置gps的开启状态
	 * 
	 * @param gpsState
	 *            0 为关闭
	 */
	public void setGpsState(final int gpsState) {
		// Setting the current state again changes nothing, not even lastState or the icon.
		if (this.gpsState != gpsState) {
			lastState = this.gpsState;
			if (gpsState != 0)
				lastActiveState = gpsState;
			this.gpsState = gpsState;
			updateIcon();
		}
	}

	/**
	 * 回复到上次的状态
	 */
	public void restoreState() {
		setGpsState(lastActiveState);
	}

	/**
	 * 获取gps的状态
	 */
	public int getGpsState() {
		return gpsState;
	}

	public boolean isGpsOn() {
		return gpsOn;
	}

	public void setGpsOn(boolean gpsOn) {
		this.gpsOn = gpsOn;
	}

	public boolean isLocked() {
		return (gpsState == 2 || gpsState == 5);
	}

	public boolean is3d() {
		return (gpsState == 6 || gpsState == 7);
	}

	public int getLastState() {
		return lastState;
	}

	/**
	 * Pressed states reuse their resting state's icon; a number outside 0 to 7 passes resource 0.
	 */
	public void updateIcon() {
		int res = R.drawable.navi_idle_gps_off;
		switch (gpsState) {
		case 0:
		case 3:
			break;
		case 1:
		case 4:
			res = R.drawable.navi_idle_gps_unlocked;
			break;
		case 2:
		case 5:
			res = R.drawable.navi_idle_gps_locked;
			break;
		case 6:
		case 7:
			res = R.drawable.navi_idle_gps_3d;
			break;
		default:
			res = 0;
			break;
		}
		setImageResource(res);
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (gpsOn) {
				// No branch here matches state 3, so a press that starts from off stays at 3 while
				// gpsOn is set.
				if (gpsState == 5) {
					setGpsState(6);
				} else if (gpsState == 4) {
					setGpsState(2);
				} else if (gpsState == 7) {
					setGpsState(2);
				}
			} else {
				setGpsState(0);
			}

			if (listener != null) {
				listener.onGpsClick(this);
			}

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (gpsState == 0) {
				setGpsState(3);
			} else if (gpsState == 2) {
				setGpsState(5);
			} else if (gpsState == 1) {
				setGpsState(4);
			} else if (gpsState == 6) {
				setGpsState(7);
			}
		}

		// Every event is consumed, and the base button's own touch handling is never called.
		return true;
	}

	public interface OnGpsClickListener {
		void onGpsClick(View v);
	}

}
