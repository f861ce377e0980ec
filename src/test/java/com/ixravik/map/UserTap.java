package com.ixravik.map;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * A tap as a user makes it on the 480x800 screen: the view must be shown, have a size and be the
 * topmost view at its centre (the first view there, in drawing order from the top, that takes a
 * touch or paints a background), else the test fails; then it is clicked.
 */
public final class UserTap {

    private UserTap() {
    }

    /** A second of the clock and one drawn frame: the page stack slides to its top page as it is drawn. */
    public static void settle(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View view) {
        assertReachable(view);
        view.performClick();
    }

    public static void assertReachable(View view) {
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        View top = topmostAt(view.getRootView(), x, y);
        View v = top;
        while (v != null && v != view) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue(name + " is covered at its centre (" + x + "," + y + ") by " + (top == null ? "nothing" : name(top)),
                v == view);
    }

    public static View topmostAt(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = topmostAt(group.getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        return view.isClickable() || view.isLongClickable() || view.getBackground() != null ? view : null;
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getId();
        try {
            id = id.isEmpty() ? id : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            // an id set in code: shown as its number
        }
        return view.getClass().getSimpleName() + id;
    }
}
