package com.ixravik.map.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 上拉/下拉刷新的外壳：包着一个可滚动的 View，滚到头时通知监听者刷新，
 * 刷新结束后由调用者调 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * 滚到头时由子类调用；end 为 true 表示滚到了底部
     */
    protected void onReachedEdge(boolean end) {
        Mode wanted = end ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        if (refreshing || onRefreshListener == null || (mode != wanted && mode != Mode.BOTH)) {
            return;
        }
        refreshing = true;
        onRefreshListener.onRefresh(this);
    }
}
