/*
 * Title bar for search results, built in code. It has a back button, a search bar holding the
 * keyword text and a clear button, and a switch button between list and map. Clicks go to one
 * OnSearchKeywordResultTitleViewListener. What the switch button does depends on listMode, which
 * setActive sets. Only onBackClick and onSearchClick must be implemented, and here only the four
 * built-in buttons trigger callbacks.
 */
package com.ixravik.search.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

/**
 * 搜索结果页的标题栏：返回、关键字（点击重新搜索）、清除、列表/地图切换
 */
public class SearchKeywordResultTitleView extends LinearLayout implements View.OnClickListener {

	/**
	 * 标题栏事件。列表页实现 onMapClick，地图页实现 onListClick，其余按需实现
	 */
	public interface OnSearchKeywordResultTitleViewListener {
		void onBackClick();

		void onSearchClick();

		/**
		 * The default methods do nothing, so listeners override only the events they handle.
		 */
		default void onKeywordClick() {
		}

		default void onClearClick() {
		}

		default void onListClick(boolean isPoiType) {
		}

		default void onMapClick(boolean isFilter) {
		}

		default void onMoreClick() {
		}

		default void onCityClick() {
		}

		default void onFilterClick() {
		}

		default void onShareClick() {
		}

		default void onRefreshClick() {
		}
	}

	private final ImageButton backButton;
	private final LinearLayout searchBar;
	private final TextView keywordText;
	private final ImageButton clearButton;
	private final Button switchButton;
	private OnSearchKeywordResultTitleViewListener listener;
	/** 当前是否在列表页：切换按钮去地图，否则去列表 */
	private boolean listMode;
	/**
	 * Set once a background colour is applied and never cleared; updateTitleStyle reads it.
	 */
	private boolean coloured;

	public SearchKeywordResultTitleView(Context context) {
		this(context, null);
	}

	public SearchKeywordResultTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		backButton = new ImageButton(context);
		backButton.setImageResource(R.drawable.search_title_back);
		addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		searchBar = new LinearLayout(context);
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		keywordText = new TextView(context);
		keywordText.setSingleLine(true);
		keywordText.setTextColor(Color.BLACK);
		searchBar.addView(keywordText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		clearButton = new ImageButton(context);
		clearButton.setImageResource(R.drawable.search_title_clear);
		searchBar.addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(searchBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		switchButton = new Button(context);
		addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		backButton.setOnClickListener(this);
		keywordText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		// Starts in map mode, so the switch button first shows the list label.
		setActive(false);
	}

	public void setOnSearchKeywordResultTitleViewListener(OnSearchKeywordResultTitleViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if (listener == null) {
			return;
		}
		if (v == backButton) {
			listener.onBackClick();
		} else if (v == keywordText) {
			// A tap on the keyword calls onKeywordClick and then onSearchClick, in that order.
			listener.onKeywordClick();
			listener.onSearchClick();
		} else if (v == clearButton) {
			listener.onClearClick();
		} else if (v == switchButton) {
			if (listMode) {
				// The boolean arguments are fixed here: switching to the map passes false, and
				// switching to the list passes true.
				listener.onMapClick(false);
			} else {
				listener.onListClick(true);
			}
		}
	}

	public void setKeyword(String keyword) {
		keywordText.setText(keyword);
	}

	public CharSequence getKeyword() {
		return keywordText.getText();
	}

	/**
	 * @param active true 为列表页（切换到地图），false 为地图页（切换到列表）
	 */
	public void setActive(boolean active) {
		listMode = active;
		switchButton.setText(active ? R.string.search_title_map : R.string.search_title_list);
	}

	public void setSearchEnabled(boolean enabled) {
		keywordText.setEnabled(enabled);
		// Turning search off also hides the clear button.
		clearButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void showSearchBar() {
		searchBar.setVisibility(View.VISIBLE);
	}

	public void hideSearchBar() {
		// INVISIBLE keeps the bar's weighted space, so the switch button does not move.
		searchBar.setVisibility(View.INVISIBLE);
	}

	/** 没有结果时不能切换到地图 */
	public void showEmptyState() {
		switchButton.setVisibility(View.GONE);
	}

	public void showResultState() {
		switchButton.setVisibility(View.VISIBLE);
	}

	public void setTitleBackGround(int colorRes) {
		// getColor expects a colour resource id, not a colour value.
		setBackgroundColor(getResources().getColor(colorRes));
		coloured = true;
	}

	/** 有底色时文字用白色 */
	public void updateTitleStyle() {
		int color = coloured ? Color.WHITE : Color.BLACK;
		keywordText.setTextColor(color);
		switchButton.setTextColor(color);
	}
}
