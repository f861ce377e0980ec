/*
 * A ListView that watches vertical drags and tells a listener whether a footer should show, while
 * leaving scrolling to ListView.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class RouteResultListview extends ListView {

    private boolean touchEnabled = true;

    public interface OnResultListviewListener {
        /**
         * @param visibility 底栏应取的可见性: 上滑为 VISIBLE, 下滑为 GONE
         */
        void onFooterShow(int visibility);
    }

    private OnResultListviewListener listener;

    public void setOnResultListviewListener(OnResultListviewListener listener) {
        this.listener = listener;
    }

    public RouteResultListview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Measured in pixels, as MotionEvent.getY reports them. A value of -1 in startPosition means
     * no drag start is known.
     */
    private final int scrollThreshold = 30;
    private float startPosition = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPosition = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move seen with no recorded start begins tracking from here.
                if (startPosition < 0) {
                    startPosition = ev.getY();
                }
                float delta = ev.getY() - startPosition;
                if (listener != null && Math.abs(delta) > scrollThreshold) {
                    // Example: down at 200 and a move to 165 give a delta of -35, an upward drag
                    // past 30, so VISIBLE is sent and the start moves to 165. Another 30 pixels
                    // are then needed before the next report.
                    listener.onFooterShow(delta < 0 ? View.VISIBLE : View.GONE);
                    startPosition = ev.getY();
                }
                break;
            default:
                // Up, cancel and any other action clear the start.
                startPosition = -1;
                break;
        }
        // The event is always passed on, so list scrolling is unaffected.
        return super.onTouchEvent(ev);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
