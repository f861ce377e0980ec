/*
 * Three callbacks, for start, finish and UI update, the last two taking a T result.
 */
package com.ixravik.search.net;

public interface OnTaskEventListener<T> {
	public void onStart();
	public void onFinish(T result);
	public void onUICallback(T result);

}
