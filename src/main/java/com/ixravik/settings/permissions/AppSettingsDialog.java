/*
 * Shows a two-button dialog that explains a permission must be turned on in the system settings.
 * The positive button opens this app's details page in the system settings for a result, and the
 * negative button does nothing here. Instances come only from the nested Builder, because the
 * constructor is private.
 */
package com.ixravik.settings.permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.ixravik.map.R;

import unnamed.CustomDialog;

/**
 * 引导用户到应用设置页打开被永久拒绝的权限；返回时宿主的 onActivityResult 收到 16061
 */
public class AppSettingsDialog implements PermissionsManager.DialogCallbacks {

    private static final int SETTINGS_REQ_CODE = 16061;

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new CustomDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_settings_rationale))
                .setPositiveText(activity.getString(R.string.permission_settings_open))
                .setNegativeText(activity.getString(android.R.string.cancel))
                .setCallback(this)
                .show();
    }

    @Override
    public void onPositiveClick() {
        // The package scheme with this app's package name opens this app's own details page, not
        // the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
    }

    @Override
    public void onNegativeClick() {
    }

    public static class Builder {
        private final Activity activity;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
