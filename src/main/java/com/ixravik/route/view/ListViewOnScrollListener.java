/*
 * Scroll listener that shows a footer view only while the list's last item is visible. At the same
 * time it sets the list's bottom padding to the footer height, and it removes both otherwise.
 */
package com.ixravik.route.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚到底部时显示详情底栏, 并在列表底部留出底栏的高度
 */
public class ListViewOnScrollListener implements AbsListView.OnScrollListener {

	private final View footerView;
	private final int footerHeight;

	public ListViewOnScrollListener(View footerView, int footerHeight) {
		this.footerView = footerView;
		this.footerHeight = footerHeight;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (footerView == null || totalItemCount == 0) {
			return;
		}
		// At the bottom when the visible range reaches the total: first 5, visible 5, total 10
		// gives true. Empty lists and a null footer return early.
		boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		footerView.setVisibility(atBottom ? View.VISIBLE : View.GONE);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
				atBottom ? footerHeight : 0);
	}
}
