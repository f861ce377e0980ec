/*
 * Callback the renderer fires once the native engine has been created.
 */
package com.nordafen.streetview.opengl.listener;

/**
 * Surface创建后的回调
 */

public interface OnPLSurfaceInitListener {
    void onInitPLSufaceEnd();
}
