/*
 * Keeps one application context, a main-thread Handler and the current Toast in static fields, so
 * show calls do nothing until init has run. Each show posts to the main thread, cancels the
 * previous toast and builds a new one. It uses the layout and text view from initStyle when both
 * are set. Only one toast is held at a time. cancel also goes through the handler, so it runs in
 * order with pending shows.
 */
package com.nordafen.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 全局提示。可在任意线程调用，提示在主线程显示；initStyle 之后使用给定的视图。
 */
public class ToastHelper {

    private static Context sContext;
    private static Handler sHandler;
    private static Toast sToast;
    private static View sLayout;
    private static TextView sText;

    public static void init(Context context) {
        // Holding the application context keeps no Activity referenced from a static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Bound to the main looper, so posts from any thread run on the UI thread.
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void initStyle(View layout, TextView text) {
        sLayout = layout;
        sText = text;
    }

    public static void showToast(String msg) {
        // -1 tells show to keep the toast's default gravity.
        show(msg, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToast(String msg, int gravity, int x, int y) {
        show(msg, Toast.LENGTH_SHORT, gravity, x, y);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG, -1, 0, 0);
    }

    public static void showLongToast(String msg, int gravity, int x, int y) {
        show(msg, Toast.LENGTH_LONG, gravity, x, y);
    }

    public static void cancel() {
        if (sHandler == null)
            return;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the field lets the next show skip cancelling.
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }

    private static void show(final String msg, final int duration, final int gravity, final int x, final int y) {
        // Before init, or with a null message, the call returns silently.
        if (sContext == null || msg == null)
            return;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast stops messages from queueing one after another.
                if (sToast != null)
                    sToast.cancel();
                if (sLayout != null && sText != null) {
                    sToast = new Toast(sContext);
                    // The shared text view is changed in place, so every custom toast reuses the
                    // same layout and shows only the latest text.
                    sText.setText(msg);
                    sToast.setView(sLayout);
                    sToast.setDuration(duration);
                } else {
                    sToast = Toast.makeText(sContext, msg, duration);
                }
                // Gravity 0 is still applied; only -1 is skipped.
                if (gravity != -1)
                    sToast.setGravity(gravity, x, y);
                sToast.show();
            }
        });
    }
}
