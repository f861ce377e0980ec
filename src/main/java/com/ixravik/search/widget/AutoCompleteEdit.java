/*
 * EditText that passes its three TextWatcher callbacks, with itself as the view, to one
 * replaceable listener. It also wraps the input method manager to show or hide the soft keyboard.
 * The watcher is added in the constructor, and changes made while no listener is set are not
 * passed on.
 */
package com.ixravik.search.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 搜索输入框：把文字变化连同输入框本身转给 TextWatcherEventListener，并能开关软键盘
 */
public class AutoCompleteEdit extends EditText {

	public interface TextWatcherEventListener {
		void beforeTextChanged(android.view.View view, CharSequence s, int start, int count, int after);

		void onTextChanged(android.view.View view, CharSequence s, int start, int before, int count);

		void afterTextChanged(android.view.View view, Editable s);
	}

	private TextWatcherEventListener textWatcherEventListener;

	public AutoCompleteEdit(Context context) {
		this(context, null);
	}

	public AutoCompleteEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One watcher is added for the lifetime of the view; replacing the listener does not add
		// more watchers.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (textWatcherEventListener != null) {
					textWatcherEventListener.beforeTextChanged(AutoCompleteEdit.this, s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textWatcherEventListener != null) {
					textWatcherEventListener.onTextChanged(AutoCompleteEdit.this, s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textWatcherEventListener != null) {
					textWatcherEventListener.afterTextChanged(AutoCompleteEdit.this, s);
				}
			}
		});
	}

	public void setTextWatcherEventListener(TextWatcherEventListener listener) {
		this.textWatcherEventListener = listener;
	}

	public void showKeyboard() {
		// Focus is requested first, because showSoftInput acts on the focused view.
		requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so the view must be attached to a window for this to take
		// effect.
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * 收起输入提示：提示列表由 PosSearchView 管理，这里只收起软键盘
	 */
	public void dismissTips() {
		hideKeyboard();
	}
}
