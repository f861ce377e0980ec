/*
 * Keeps a header view that is not a child of the list, measuring, placing and drawing it by hand
 * at the top after the rows so it covers them. On each layout and scroll it finds the group of the
 * first visible row. When the adapter implements HeaderAdapter, it has the adapter fill the header
 * for that group. With any other adapter the header stays hidden.
 */
package com.ixravik.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组固定在顶部的可展开列表：列表滚动时，顶部显示第一个可见分组的标题（由适配器填写）。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * 适配器填写固定标题的接口。
     */
    public interface HeaderAdapter {
        int getGroupHeaderType(int groupPosition);

        void onHeaderStateChanged(int state, int groupPosition);

        void updateHeaderView(View header, int state, int groupPosition, int childPosition);

        int getChildBackgroundType(int group, int child);
    }

    private View headerView;
    private HeaderAdapter headerAdapter;
    private boolean headerVisible;

    public IphoneTreeView(Context context) {
        super(context);
        // The list registers itself as its own scroll listener. A later setOnScrollListener call
        // replaces it, and the header then stops following scrolls.
        setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        if (view != null) {
            // measureChild reads the view's layout params, so they are set here before the next
            // measure.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            updateHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerVisible) {
            // Drawn after the rows so it sits on top of them; headerVisible holds the result of
            // the last updateHeader.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * 第一个可见项所在的分组写入固定标题；列表为空时不显示。
     */
    private void updateHeader() {
        if (headerView == null || headerAdapter == null)
            return;
        // The flat position of the first visible row becomes a packed group/child position. The
        // group is -1 when that row belongs to no group, which hides the header.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        headerVisible = group >= 0 && getExpandableListAdapter() != null
                && group < getExpandableListAdapter().getGroupCount();
        if (headerVisible) {
            // child is -1 when the first visible row is the group row itself.
            int child = getPackedPositionChild(packed);
            int state = headerAdapter.getGroupHeaderType(group);
            headerAdapter.updateHeaderView(headerView, state, group, child);
            headerAdapter.onHeaderStateChanged(state, group);
            // Placed again at the top with its current measured size after the adapter has changed
            // its content.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        // Redraws so that dispatchDraw paints the refreshed header.
        invalidate();
    }
}
