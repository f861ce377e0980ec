package com.nordafen.plugin.app;

import android.app.Activity;

/**
 * 插件中的普通 Activity 基类。
 */
public class IMPluginActivity extends Activity {
}
