/*
 * Callback with a single no-argument method, firstLoad.
 */
package com.qualelin.streetview.listener;

//街景首次加载监听器
public interface StreetViewFirstLoadListener {
    public abstract void firstLoad();
}
