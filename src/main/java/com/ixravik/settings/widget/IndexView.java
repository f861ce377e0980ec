/*
 * Draws the first character of each group's name in equal-height cells stacked down the view. On a
 * press or drag it maps the touch height to a cell and selects that group in the bound tree list.
 * init prepares the paint and bindList supplies the groups and the list. Touches are not consumed
 * while there are no groups or no list.
 */
package com.ixravik.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordafen.adcode.AdProvince;

import java.util.ArrayList;

/**
 * 列表旁的字母索引条：每个分组占一格（显示分组名的首字），按下某格时列表跳到该分组。
 */
public class IndexView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<AdProvince> groups = new ArrayList<AdProvince>();
    private IphoneTreeView list;
    private int pageId;
    private int mode;

    public IndexView(Context context) {
        super(context);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pageId 所在页面的编号
     * @param mode   显示方式
     */
    public void init(int pageId, int mode) {
        this.pageId = pageId;
        this.mode = mode;
        paint.setColor(Color.DKGRAY);
        // Without centre alignment the text would start at, rather than centre on, the x given in
        // onDraw, so init must run before drawing.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void bindList(Context context, ArrayList<AdProvince> groups, IphoneTreeView list) {
        this.groups = groups == null ? new ArrayList<AdProvince>() : groups;
        this.list = list;
        invalidate();
    }

    private String label(int i) {
        String name = groups.get(i).getName();
        return name == null || name.length() == 0 ? "" : name.substring(0, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = groups.size();
        if (count == 0)
            return;
        float cell = (float) getHeight() / count;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < count; i++) {
            // The baseline sits at 80% of each cell. With height 400 and 20 groups, each cell is
            // 20 high, the text size is at most 16, and group 3 is drawn at y 76.
            canvas.drawText(label(i), getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = groups.size();
        if (count == 0 || list == null || getHeight() == 0)
            return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: height 400, 20 groups, touch at y 130 gives 130/400*20 = 6.5, cast to group
            // 6. Drags past the bottom give an index of count or more, which the check below
            // ignores.
            int index = (int) (event.getY() / getHeight() * count);
            if (index >= 0 && index < count) {
                list.setSelectedGroup(index);
            }
        }
        // Consuming the down event is what keeps the following move events coming to this view.
        return true;
    }
}
