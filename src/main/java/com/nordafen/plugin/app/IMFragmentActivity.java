package com.nordafen.plugin.app;

import android.support.v4.app.FragmentActivity;

/**
 * 插件宿主中承载页面栈的 Activity 基类。
 */
public class IMFragmentActivity extends FragmentActivity {
}
