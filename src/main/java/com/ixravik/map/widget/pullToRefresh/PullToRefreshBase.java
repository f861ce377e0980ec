/*
 * Vertical LinearLayout that stacks a header LoadingLayout above a FrameLayout holding the child
 * view and a bottom-aligned footer bar, and turns vertical drags at the child's edges into refresh
 * requests. onInterceptTouchEvent takes over a drag once it passes the touch slop at an edge the
 * subclass reports as reached; onTouchEvent then updates the matching bar's text and, on release
 * past the threshold, calls setRefreshing, which notifies the listener. While refreshing is set,
 * new drags go to the child until the caller invokes onRefreshComplete, which hides both container
 * bars.
 */
package com.ixravik.map.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixravik.map.widget.pullToRefresh.internal.LoadingLayout;

/**
 * 可下拉/上拉加载的容器：头部提示条、被包住的视图（refreshableViewWrapper 内）、尾部提示条。
 * 拉过提示条的高度再松开即开始加载，通知监听器，加载完由 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * DISABLED lets every touch pass to the child; BOTH allows pulling in either direction at the
	 * matching edge.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * If both listener kinds are set, setRefreshing calls only OnRefreshListener; this one is used
	 * only when the other is null.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public final LoadingLayout headerLoadingLayout;
	public final LoadingLayout footerLoadingLayout;
	public final FrameLayout refreshableViewWrapper;
	/**
	 * Created by createRefreshableView from the base constructor, which runs before any field
	 * initializers of the subclass.
	 */
	protected final T refreshableView;
	/** 放在列表最后一项之后的尾部提示条（由调用者加到列表里） */
	private LoadingLayout listFooterLayout;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	/**
	 * Set by setRefreshing and cleared only by onRefreshComplete; while true,
	 * onInterceptTouchEvent lets every event through to the child.
	 */
	private boolean refreshing;
	/** false 时下拉只显示提示，不加载（第一页没有上一页） */
	private boolean needRefreshing = true;
	private boolean footerShow = true;
	/**
	 * Scaled system slop in pixels: a drag must exceed it to start, and the release threshold is
	 * at least four times it.
	 */
	private final int touchSlop;
	private float lastY;
	/**
	 * Y of the last ACTION_DOWN; both the drag direction and the pull distance are measured from
	 * it.
	 */
	private float initialY;
	private boolean dragging;
	/**
	 * Chooses the header bar (true) or the current footer bar (false) for the active drag.
	 */
	private boolean pullingDown;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLoadingLayout = new LoadingLayout(context);
		footerLoadingLayout = new LoadingLayout(context);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		// The child is added before the footer, so the footer, aligned to the bottom, draws over
		// the child's lower edge instead of taking space from it.
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableViewWrapper.addView(footerLoadingLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
		addView(headerLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the wrapper all the height left after the header.
		addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Both bars start hidden and are shown only during a drag or a refresh.
		headerLoadingLayout.setVisibility(View.GONE);
		footerLoadingLayout.setVisibility(View.GONE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 被包住的视图已滚到顶 */
	protected abstract boolean isReadyForPullStart();

	/** 被包住的视图已滚到底 */
	protected abstract boolean isReadyForPullEnd();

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

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public void setNeedRefreshing(boolean needRefreshing) {
		this.needRefreshing = needRefreshing;
	}

	/** 是否在上拉时显示容器底部的提示条（列表自带尾部提示条时为 false） */
	public void setFootershowflag(boolean show) {
		footerShow = show;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public LoadingLayout getListFooterLayout() {
		// Created on first request; this class never adds it to a parent, so the caller must place
		// it in the list.
		if (listFooterLayout == null) {
			listFooterLayout = new LoadingLayout(getContext());
		}
		return listFooterLayout;
	}

	public void setPullDownLabels(String pullLabel, String releaseLabel, String refreshingLabel) {
		headerLoadingLayout.setPullLabel(pullLabel);
		headerLoadingLayout.setReleaseLabel(releaseLabel);
		headerLoadingLayout.setRefreshingLabel(refreshingLabel);
		headerLoadingLayout.reset();
	}

	public void setPullUpLabels(String pullLabel, String releaseLabel, String refreshingLabel) {
		// Applies the labels to the container footer and the list footer (creating it if needed);
		// reset then shows the pull label.
		for (LoadingLayout layout : new LoadingLayout[] {footerLoadingLayout, getListFooterLayout()}) {
			layout.setPullLabel(pullLabel);
			layout.setReleaseLabel(releaseLabel);
			layout.setRefreshingLabel(refreshingLabel);
			layout.reset();
		}
	}

	/** 第一页：下拉只提示没有上一页 */
	public void onFirstPage() {
		// Only resets the header text; whether a pull-down refreshes is set separately through
		// setNeedRefreshing.
		headerLoadingLayout.reset();
	}

	public void onOtherPage() {
		headerLoadingLayout.reset();
	}

	/** 还有下一页：恢复两端提示条 */
	public void resetLayouts() {
		headerLoadingLayout.reset();
		footerLoadingLayout.reset();
		getListFooterLayout().reset();
		// The list footer is shown here and hidden by onPageNotFull; onRefreshComplete only resets
		// its text.
		getListFooterLayout().setVisibility(View.VISIBLE);
	}

	/** 没有下一页（或一页不满）：列表尾部提示条收起 */
	public void onPageNotFull() {
		getListFooterLayout().setVisibility(View.GONE);
	}

	/**
	 * Can also be called directly to start a refresh; refreshing becomes true even when no
	 * listener is set, and only onRefreshComplete clears it.
	 */
	public void setRefreshing(boolean pullDown) {
		refreshing = true;
		LoadingLayout layout = pullDown ? headerLoadingLayout : currentFooter();
		layout.refreshing();
		layout.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (pullDown) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLoadingLayout.reset();
		headerLoadingLayout.setVisibility(View.GONE);
		footerLoadingLayout.reset();
		footerLoadingLayout.setVisibility(View.GONE);
		if (listFooterLayout != null) {
			listFooterLayout.reset();
		}
	}

	private LoadingLayout currentFooter() {
		// footerShow true uses the container's own bottom bar, false uses the list footer the
		// caller placed in the list.
		return footerShow ? footerLoadingLayout : getListFooterLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false hands every event to the child, so a second refresh cannot start while
		// one is running.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The down event is not intercepted, so the child still receives it and can scroll
				// or handle taps.
				initialY = lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - initialY;
				// Example: with touchSlop 8 and the list at its top, a 10 px move down in
				// PULL_FROM_START starts a pull-down; a 10 px move up in the same mode starts
				// nothing and the child scrolls.
				if (Math.abs(dy) > touchSlop) {
					if (dy > 0 && mode.canPullDown() && isReadyForPullStart()) {
						dragging = true;
						pullingDown = true;
					} else if (dy < 0 && mode.canPullUp() && isReadyForPullEnd()) {
						dragging = true;
						pullingDown = false;
					}
				}
				break;
			default:
				break;
		}
		// Once this returns true the parent takes over: the child receives ACTION_CANCEL and later
		// events arrive at onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an active drag this returns false, so touches not consumed by the child are not
		// handled here.
		if (!dragging) {
			return false;
		}
		LoadingLayout layout = pullingDown ? headerLoadingLayout : currentFooter();
		float distance = Math.abs(event.getY() - initialY);
		// Threshold is the larger of the bar's height and four slops. Example: bar 120 px high
		// with slop 8 gives 120, so a 130 px pull shows the release label; while the bar is still
		// GONE its height is 0 and the threshold is 32 px.
		boolean beyond = distance > Math.max(layout.getHeight(), touchSlop * 4);
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastY = event.getY();
				layout.setVisibility(View.VISIBLE);
				if (beyond) {
					layout.releaseToRefresh();
				} else {
					layout.pullToRefresh();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// A refresh starts only on ACTION_UP past the threshold, and for a pull-down only
				// while needRefreshing is true; a cancel or a short pull resets and hides the bars
				// through onRefreshComplete.
				if (event.getAction() == MotionEvent.ACTION_UP && beyond && (!pullingDown || needRefreshing)) {
					setRefreshing(pullingDown);
				} else {
					onRefreshComplete();
				}
				return true;
			default:
				return true;
		}
	}
}
