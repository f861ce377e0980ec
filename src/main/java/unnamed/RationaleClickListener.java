/*
 * Turns the user's answer to a permission rationale dialog into action. It serves both as a
 * DialogInterface listener and as CustomDialog's DialogCallbacks. The positive branch of onClick
 * matches onPositiveClick, and its other branch matches onNegativeClick. Accepting tells the
 * rationale callback first and then has PermissionHelper request the permissions for the stored
 * host. Declining tells the rationale callback and then the permission callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.ixravik.settings.permissions.PermissionsManager;
import com.ixravik.settings.permissions.RationaleDialogFragment;
import com.ixravik.settings.permissions.RationaleDialogFragmentCompat;

import java.util.Arrays;

/**
 * 权限说明对话框点击事件监听器
 * 处理对话框的用户点击（同意/拒绝）并执行相应操作
 */
public class RationaleClickListener implements DialogInterface.OnClickListener, PermissionsManager.DialogCallbacks {

    /**
     * 宿主对象（Activity 或 Fragment）
     */
    private Object host;

    /**
     * 权限请求信息
     */
    private RationaleRequest request;

    /**
     * 权限请求回调
     */
    private PermissionsManager.PermissionCallbacks callbacks;

    /**
     * 权限说明对话框回调
     */
    private PermissionsManager.RationaleCallbacks rationaleCallback;

    /**
     * 构造函数（Support 库版本）
     * 
     * @param fragment Support 库的 RationaleDialogFragmentCompat
     * @param request 权限请求信息
     * @param callbacks 权限请求回调
     * @param rationaleCallback 权限说明对话框回调
     */
    public RationaleClickListener(RationaleDialogFragmentCompat fragment,
            RationaleRequest request,
            PermissionsManager.PermissionCallbacks callbacks,
            PermissionsManager.RationaleCallbacks rationaleCallback) {
        // 如果 Fragment 有父 Fragment，使用父 Fragment 作为宿主
        this.host = fragment.getParentFragment() != null ?
                fragment.getParentFragment() :
                fragment.getActivity();
        // The host is resolved once, in the constructor. If the fragment has neither a parent nor
        // an activity at that point, host stays null, and a later accept throws.
        this.request = request;
        this.callbacks = callbacks;
        this.rationaleCallback = rationaleCallback;
    }

    /**
     * 构造函数（原生 Fragment 版本）
     * 
     * @param fragment 原生 Fragment 的 RationaleDialogFragment
     * @param request 权限请求信息
     * @param callbacks 权限请求回调
     * @param rationaleCallback 权限说明对话框回调
     */
    public RationaleClickListener(RationaleDialogFragment fragment,
            RationaleRequest request,
            PermissionsManager.PermissionCallbacks callbacks,
            PermissionsManager.RationaleCallbacks rationaleCallback) {
        // 原生 Fragment 使用其所属的 Activity 作为宿主
        this.host = fragment.getActivity();
        // A fragment without an activity here leaves host null as well.
        this.request = request;
        this.callbacks = callbacks;
        this.rationaleCallback = rationaleCallback;
    }

    /**
     * 处理对话框按钮点击事件
     * 
     * @param dialog 对话框
     * @param which 点击的按钮（BUTTON_POSITIVE 或 BUTTON_NEGATIVE）
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every path reads the request, so it must be non-null.
        final int requestCode = this.request.requestCode;
        // Any button other than BUTTON_POSITIVE, including neutral, counts as a refusal.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final String[] permissions = this.request.permissions;
            if (this.rationaleCallback != null) {
                this.rationaleCallback.onRationaleAccepted(requestCode);
            }
            if (this.host instanceof Fragment) {
                PermissionHelper.forFragment((Fragment) this.host).requestPermissions2(requestCode, permissions);
            } else if (this.host instanceof Activity) {
                PermissionHelper.forActivity((Activity) this.host).requestPermissions2(requestCode, permissions);
            } else {
                // Reached when the host is null or of any other type.
                throw new RuntimeException("Host must be an Activity or Fragment!");
            }
        } else {
            if (this.rationaleCallback != null) {
                this.rationaleCallback.onRationaleDenied(requestCode);
            }
            this.notifyDenied();
        }
    }

    /**
     * 通知权限被拒绝
     * 调用回调告知用户权限被拒绝
     */
    private void notifyDenied() {
        // Reports every permission of the request as denied, as a list backed by the request's
        // array. With no callbacks, nothing is reported.
        if (this.callbacks != null) {
            this.callbacks.onPermissionsDenied(this.request.requestCode,
                    Arrays.asList(this.request.permissions));
        }
    }

    /**
     * 处理肯定按钮点击事件
     * 用户同意授予权限，发起权限请求
     */
    @Override
    public void onPositiveClick() {
        final int requestCode = this.request.requestCode;
        final String[] permissions = this.request.permissions;
        if (this.rationaleCallback != null) {
            this.rationaleCallback.onRationaleAccepted(requestCode);
        }
        if (this.host instanceof Fragment) {
            PermissionHelper.forFragment((Fragment) this.host).requestPermissions2(requestCode, permissions);
        } else if (this.host instanceof Activity) {
            PermissionHelper.forActivity((Activity) this.host).requestPermissions2(requestCode, permissions);
        } else {
            throw new RuntimeException("Host must be an Activity or Fragment!");
        }
    }

    /**
     * 处理否定按钮点击事件
     * 用户拒绝授予权限，通知权限被拒绝
     */
    @Override
    public void onNegativeClick() {
        final int requestCode = this.request.requestCode;
        if (this.rationaleCallback != null) {
            this.rationaleCallback.onRationaleDenied(requestCode);
        }
        this.notifyDenied();
    }
}
