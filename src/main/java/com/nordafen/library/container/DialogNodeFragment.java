/*
 * A page whose views are inflated under the theme passed to setStyle. The style argument is not
 * stored, so such a page still fills its container like any other.
 */
package com.nordafen.library.container;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * 以对话框样式显示的页面：setStyle 给定的主题用于创建它的视图。
 */
public class DialogNodeFragment extends NodeFragment {

    private int mTheme;

    /**
     * @param style 对话框样式（页面总是整页显示，不区分样式）
     * @param theme 视图使用的主题，0 表示沿用 Activity 的主题
     */
    public void setStyle(int style, int theme) {
        mTheme = theme;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Theme 0 returns the superclass inflater unchanged, so the views keep the host's theme.
        // Any other value wraps the inflater's context in that theme.
        if (mTheme == 0)
            return inflater;
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), mTheme));
    }
}
