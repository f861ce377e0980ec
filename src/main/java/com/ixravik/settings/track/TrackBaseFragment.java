/*
 * Defers a page's loading until the pager marks it visible. lazyLoad runs on every call that
 * reports the page visible, so it may run many times.
 */
package com.ixravik.settings.track;

import android.support.v4.app.Fragment;

/**
 * 懒加载：页面可见时才调用 lazyLoad
 */
public abstract class TrackBaseFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
