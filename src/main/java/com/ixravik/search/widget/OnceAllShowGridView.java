/*
 * Sizes a GridView's own layout height to fit every row of its adapter, so the grid never needs to
 * scroll inside it. fitHeightToContent measures one item per row and writes the summed height into
 * the layout params. It runs whenever an adapter is set, and again from AdapterDataObserver each
 * time the adapter reports a change or invalidation. Column count and horizontal spacing passed to
 * the setters are kept in fields and take priority over the values read back from GridView. The
 * observer is registered in setAdapter and removed on a later setAdapter or on detach.
 */
package com.ixravik.search.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 一次性显示完全GridView
 *
 */
public class OnceAllShowGridView extends GridView {

	/**
	 * Adapter the observer is registered with; kept separately so the observer can be removed from
	 * it later.
	 */
	private ListAdapter adapter;
	private AdapterDataObserver dataSetObserver;
	/**
	 * Stays 0 until setNumColumns is called; a positive value overrides the column count
	 * fitHeightToContent reads from GridView.
	 */
	private int forcedNumColumns;//强制的列数
	private int forcedHorizontalSpacing;//强制的横向间隔

	public OnceAllShowGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverScroll();//设置overScroll为never
	}

	public OnceAllShowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverScroll();
	}

	public OnceAllShowGridView(Context context) {
		super(context);
		initOverScroll();
	}
	
	/** 设置overScroll为never */
	@SuppressLint("NewApi")
	private void initOverScroll() {
		try {
			// Below API level 9 the method is looked up by reflection; a NoSuchMethodException is
			// printed and the grid keeps its default over-scroll mode.
			if (Build.VERSION.SDK_INT < 9) {
				Method setOverScrollMode = this.getClass().getMethod("setOverScrollMode", int.class);
				// 2为OVER_SCROLL_NEVER,表示从不显示边缘阴影
				setOverScrollMode.invoke(this, 2 );
			} else {
				setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// Detach from the previous adapter before taking the new one, so the old adapter stops
		// triggering resizes of this grid.
		if(this.adapter != null && dataSetObserver != null){
			this.adapter.unregisterDataSetObserver(dataSetObserver);
			this.dataSetObserver = null;
		}

		if (adapter != null) {
			this.adapter = adapter;
			this.dataSetObserver = new AdapterDataObserver();
			this.adapter.registerDataSetObserver(dataSetObserver);
		}

		// Runs even for a null adapter; fitHeightToContent then returns without changing the
		// height.
		fitHeightToContent();
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		forcedNumColumns = numColumns;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		forcedHorizontalSpacing = horizontalSpacing;
	}

	/**
	 * 根据数据源修改控件高度
	 */
	@SuppressLint("NewApi")
	public void fitHeightToContent() {
		ListAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		
		int mRequestedNumColumns = 0, mRequestedHorizontalSpacing = 0;

		// Before API level 11 there is no getNumColumns, so the requested column count is read
		// from GridView's private field; on any reflection failure it stays 0.
		if (Build.VERSION.SDK_INT < 11) { // 3.0以前是变量是mRequestedNumColumns
			try {
				Field mRequestedNumColumnsField = GridView.class.getDeclaredField("mRequestedNumColumns");
				mRequestedNumColumnsField.setAccessible(true);
				mRequestedNumColumns = (Integer) mRequestedNumColumnsField.get(this);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			mRequestedNumColumns = getNumColumns();
		}
		if (Build.VERSION.SDK_INT < 16) { // 4.1以前是变量是mRequestedHorizontalSpacing
			try {
				Field mRequestedHorizontalSpacingField = GridView.class.getDeclaredField("mRequestedHorizontalSpacing");
				mRequestedHorizontalSpacingField.setAccessible(true);
				mRequestedHorizontalSpacing = (Integer) mRequestedHorizontalSpacingField.get(this);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}else{
			mRequestedHorizontalSpacing = getHorizontalSpacing();
		}
		int mRequestedVerticalSpacing = getVerticalSpacing();
		
		// Forced values win. With no positive column count the height is left as it is, which also
		// keeps the divisions below from dividing by zero.
		if(forcedNumColumns > 0) mRequestedNumColumns = forcedNumColumns;
		if(mRequestedNumColumns <= 0) return;
		if(forcedHorizontalSpacing != 0) mRequestedHorizontalSpacing = forcedHorizontalSpacing;
		
		
		int n;
		// Row count is the item count divided by columns, rounded up: 7 items in 3 columns gives
		// 7/3 + 1 = 3 rows, 6 items gives exactly 2, and 0 items gives 0.
		if (adapter.getCount() % mRequestedNumColumns > 0) {
			n = adapter.getCount() / mRequestedNumColumns + 1;
		} else {
			n = adapter.getCount() / mRequestedNumColumns;
		}

		int height = 0; 
		// Only one item is measured per row. The first item of row i stands for that row, so all
		// items in a row are taken to share its height.
		for (int i = 0; i < n; i++) {
			// Each call asks the adapter for a new view, with no recycled view passed in.
			View listItem = adapter.getView(i * mRequestedNumColumns, null, this);
			measureChild(listItem);
			height += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams == null) layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Vertical spacing sits only between rows: 3 rows of 100px with 10px spacing and 8px top
		// and bottom padding give 300 + 20 + 16 = 336px. An empty adapter gives just the padding.
		layoutParams.height = height + (mRequestedVerticalSpacing * Math.max(n - 1, 0)) + getPaddingTop() + getPaddingBottom();
		setLayoutParams(layoutParams);
	}
	
	/**
	 * 获取子控件尺寸
	 * @param child
	 */
	private void measureChild(View child){
		 // An item without layout params gets WRAP_CONTENT in both directions, stored on the view
		 // so later measurement sees the same params.
		 ViewGroup.LayoutParams p = child.getLayoutParams();
		 if(p == null) {
	    	p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	child.setLayoutParams(p);
	     }
		 
		 int lpWidth = p.width;
	     // The item is measured at the column width. While that is still 0, the item is measured
	     // with no width bound from the grid.
	     int columnWidth = getColumnWidth();
	     // getChildMeasureSpec with no padding turns a WRAP_CONTENT item under an EXACTLY column
	     // width into AT_MOST that width, and a MATCH_PARENT item into EXACTLY that width.
	     int childWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(columnWidth, columnWidth > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED), 0, lpWidth);


	     int lpHeight = p.height;
	     int childHeightSpec;
	     // Only a fixed positive height is imposed; MATCH_PARENT and WRAP_CONTENT items are
	     // measured unbounded and report their own content height.
	     if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	     } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	     }
	     
	     child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//dettach去除掉观察者的实例引用，防止内存泄露
		if(dataSetObserver != null && adapter != null){
			adapter.unregisterDataSetObserver(dataSetObserver);
			// Clearing the field means a later setAdapter will not try to unregister the same
			// observer a second time.
			dataSetObserver = null;
		}
	}

	/**
	 * 数据变化观察者
	 */
	class AdapterDataObserver extends DataSetObserver {
		public AdapterDataObserver() {
		}

		@Override
		public void onChanged() {
			super.onChanged();
			// Recomputes the height whenever the adapter's data changes, so added or removed rows
			// resize the grid.
			fitHeightToContent();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			fitHeightToContent();
		}
	}
}
