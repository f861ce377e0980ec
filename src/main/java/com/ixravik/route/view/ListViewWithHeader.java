/*
 * Abstract ListView whose constructor asks subclasses for a header, a footer and the footer
 * height, then adds them. Its click helper turns list positions into data positions. The abstract
 * methods run during construction, before any subclass field initialisers have run.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 带头部和底部的列表: 子类给出头部、底部及底部高度, 条目点击按数据位置回调
 */
public abstract class ListViewWithHeader extends ListView {

	public ListViewWithHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = createHeaderView();
		if (header != null) {
			// The header is added as not selectable, so its clicks are not reported. The footer is
			// added as selectable.
			addHeaderView(header, null, false);
		}
		View footer = createFooterView();
		if (footer != null) {
			footer.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, getFooterHight()));
			addFooterView(footer, null, true);
		}
	}

	protected abstract View createHeaderView();

	protected abstract View createFooterView();

	protected abstract int getFooterHight();

	/**
	 * 条目点击, position 为去掉头部后的数据位置; 头部和底部不回调
	 */
	public void setOnChildItemClickListener(final AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One header and position 3 give data position 2. Clicks on the header or footer
				// fall outside the data range and are dropped.
				int dataPosition = position - getHeaderViewsCount();
				if (listener != null && dataPosition >= 0
						&& dataPosition < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					listener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}
}
