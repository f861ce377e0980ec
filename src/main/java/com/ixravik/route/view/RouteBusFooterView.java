/*
 * Holds an optional Listener for a bus-route footer layout; the listener is stored but not read
 * here.
 */
package com.ixravik.route.view;

import android.widget.LinearLayout;

public class RouteBusFooterView extends LinearLayout {
	public interface Listener {

	}

	private Listener listener;

	public void setListener(
			Listener listener) {
		this.listener = listener;
	}

	protected RouteBusFooterView() {
		super(null);
	}
}
