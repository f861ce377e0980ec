/*
 * Lays out a left arrow, a centre title and a right arrow in one row, in the order the constructor
 * adds them. dayIndex holds the day shown. Each arrow click moves it by one, shows that day's date
 * and then passes the new index to the listener. setTitle changes the day without notifying
 * anyone, so the initial day 0 and any later calls fire no callback.
 */
package com.ixravik.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

import unnamed.DialogClickListener;
import unnamed.TrackDayManager;

/**
 * 足迹页顶部的日期选择：左箭头前一天，右箭头后一天，中间显示日期。
 * 点击箭头时把新的日期序号交给监听者。
 */
public class TopDateSelectView extends LinearLayout implements View.OnClickListener {
    private TextView left;
    private TextView right;
    private TextView title;
    private int dayIndex;
    private DialogClickListener listener;

    public TopDateSelectView(Context context) {
        this(context, null);
    }

    public TopDateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        left = arrow(context, R.string.track_day_before);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.track_title_text));
        // A width of 0 with weight 1 gives the title all the width the two arrows leave.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = arrow(context, R.string.track_day_after);
        setTitle(0);
    }

    private TextView arrow(Context context, int text) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setTextColor(getResources().getColor(R.color.track_title_text));
        // Padding values are raw pixels, so the arrows' touch area changes with screen density.
        arrow.setPadding(24, 12, 24, 12);
        arrow.setOnClickListener(this);
        addView(arrow);
        return arrow;
    }

    public void setTopDateSelectListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(int dayIndex) {
        this.dayIndex = dayIndex;
        title.setText(TrackDayManager.getDate(dayIndex));
    }

    @Override
    public void onClick(View v) {
        if (v == left) {
            // The index changes before the call, so the listener gets the new day: from day 3, a
            // left click shows day 2 and passes 2.
            setTitle(dayIndex - 1);
            if (listener != null) {
                listener.leftOnclick(dayIndex);
            }
        } else if (v == right) {
            setTitle(dayIndex + 1);
            if (listener != null) {
                listener.rightOnclick(dayIndex);
            }
        }
    }
}
