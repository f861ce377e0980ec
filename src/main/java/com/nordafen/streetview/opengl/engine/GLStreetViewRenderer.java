/*
 * Connects GLSurfaceView's renderer callbacks to the native engine, using ViewConfig as shared
 * state. The first size change creates the engine, stores its handle through setDuration, clears
 * the enabled flag, posts message 100 and notifies the init listener. Later size changes only
 * resize the existing engine. Each frame is drawn with the stored handle.
 */
package com.nordafen.streetview.opengl.engine;

import android.opengl.GLSurfaceView;

import com.nordafen.streetview.opengl.control.ViewConfig;
import com.nordafen.streetview.opengl.listener.OnPLSurfaceInitListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLStreetViewRenderer implements GLSurfaceView.Renderer {

    OnPLSurfaceInitListener initListener;
    ViewConfig renderHost;

    public GLStreetViewRenderer(ViewConfig renderHost, OnPLSurfaceInitListener listener) {
        this.renderHost = renderHost;
        this.initListener = listener;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLStreetViewEngine.nativeDrawFrame(renderHost.getDuration());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderHost.isEnabled()) {
            // Width and height come from the first surface size; the returned handle is later
            // passed to nativeDrawFrame and nativeInvalidate.
            long duration = GLStreetViewEngine.nativeNew(width, height, renderHost.getCallback());
            renderHost.setDuration(duration);
            renderHost.setEnabled(false);
            renderHost.getHandler().sendEmptyMessage(100);
            if (initListener != null) {
                initListener.onInitPLSufaceEnd();
            }
        } else {
            GLStreetViewEngine.nativeInvalidate(width, height, renderHost.getDuration());
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // In when-dirty mode frames are drawn only on requestRender, which is why controller
        // methods request a render after each change.
        renderHost.getSurfaceView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderHost.getSurfaceView().setmGl(gl);
    }
}
