package com.ixravik.settings.permissions;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import unnamed.RationaleClickListener;
import unnamed.RationaleRequest;

/**
 * 权限说明对话框（Support 库 Fragment 版本）
 */
public class RationaleDialogFragmentCompat extends DialogFragment {

    public static RationaleDialogFragmentCompat newInstance(@NonNull String rationaleMsg,
                                                            @NonNull String positiveButton,
                                                            @NonNull String negativeButton,
                                                            @StyleRes int theme,
                                                            int requestCode,
                                                            @NonNull String[] permissions) {
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.setArguments(new RationaleRequest(positiveButton, negativeButton, rationaleMsg,
                theme, requestCode, permissions).toBundle());
        return fragment;
    }

    /**
     * Commits allowing state loss, so the rationale can be shown after the host saved its state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * The callbacks are the parent fragment when there is one, else the activity.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        PermissionsManager.PermissionCallbacks callbacks = host instanceof PermissionsManager.PermissionCallbacks
                ? (PermissionsManager.PermissionCallbacks) host : null;
        PermissionsManager.RationaleCallbacks rationaleCallbacks = host instanceof PermissionsManager.RationaleCallbacks
                ? (PermissionsManager.RationaleCallbacks) host : null;
        // The fragment would otherwise make the dialog cancelable again; it closes only by a button.
        setCancelable(false);
        RationaleRequest request = new RationaleRequest(getArguments());
        return request.createSupportDialog(getActivity(),
                new RationaleClickListener(this, request, callbacks, rationaleCallbacks));
    }
}
