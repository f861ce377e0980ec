/*
 * Dialog base class bound to an Activity and a theme resource id.
 */
package com.nordafen.plugin.app;

import android.app.Activity;
import android.app.Dialog;

/**
 * 插件中的对话框基类。
 */
public class IMPluginDialog extends Dialog {

    public IMPluginDialog(Activity activity, int theme) {
        // A theme of 0 makes Dialog use the activity's default dialog theme.
        super(activity, theme);
    }
}
