package com.ixravik.settings.permissions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import unnamed.RationaleClickListener;
import unnamed.RationaleRequest;

/**
 * 权限说明对话框（原生 Fragment 版本）
 */
public class RationaleDialogFragment extends DialogFragment {

    /**
     * Takes the button texts first and the message third, unlike RationaleDialogFragmentCompat.
     */
    public static RationaleDialogFragment newInstance(@NonNull String positiveButton,
                                                      @NonNull String negativeButton,
                                                      @NonNull String rationaleMsg,
                                                      @StyleRes int theme,
                                                      int requestCode,
                                                      @NonNull String[] permissions) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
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
     * The activity is the callbacks.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Object host = getActivity();
        PermissionsManager.PermissionCallbacks callbacks = host instanceof PermissionsManager.PermissionCallbacks
                ? (PermissionsManager.PermissionCallbacks) host : null;
        PermissionsManager.RationaleCallbacks rationaleCallbacks = host instanceof PermissionsManager.RationaleCallbacks
                ? (PermissionsManager.RationaleCallbacks) host : null;
        // The fragment would otherwise make the dialog cancelable again; it closes only by a button.
        setCancelable(false);
        RationaleRequest request = new RationaleRequest(getArguments());
        return request.createDialog(getActivity(),
                new RationaleClickListener(this, request, callbacks, rationaleCallbacks));
    }
}
