/*
 * Supplies a ListView to PullToRefreshBase and decides from its visible children whether it sits
 * at its top or bottom edge.
 */
package com.ixravik.map.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉/上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The standard list id lets code that looks up android.R.id.list find this ListView.
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		// An empty list counts as at its top; otherwise the first item must be visible with its
		// top not above the top padding, so a list scrolled by even 1 px is not ready.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		int count = list.getChildCount();
		// The last adapter position must be visible with its bottom inside the height minus bottom
		// padding; getCount includes header and footer views added to the list, such as the list
		// footer bar.
		return count == 0
				|| (list.getLastVisiblePosition() == list.getCount() - 1
						&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
