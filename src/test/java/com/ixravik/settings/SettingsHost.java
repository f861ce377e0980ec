/*
 * Hosts node pages in a test activity, so settings pages can be opened on top of a root page and
 * their results read back. onCreate builds the container, initialises it with this activity and
 * adds Root. start() builds the activity, drains the main looper and caches the page then on top
 * as the root. open() starts a page for a result from the current top page, then runs frames so
 * the transition settles before the new top page is returned.
 */
package com.ixravik.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A page stack in a plain activity, standing where MapFragmentActivity hosts the settings pages;
 * its root page keeps the result handed back to it.
 */
public class SettingsHost extends FragmentActivity implements FragmentContainerDelegater {

    public static class Root extends NodeFragment {
        public NodeFragmentBundle result;

        @Override
        public void onFragmentResult(Class<? extends NodeFragment> from, int requestCode, ResultType type,
                                     NodeFragmentBundle data) {
            // Only an OK result is kept. Any other result type sets the field to null, so a
            // cancelled page also wipes out an earlier result.
            result = type == ResultType.OK ? data : null;
        }
    }

    FragmentContainer container;
    Root root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FragmentContainer(this);
        setContentView(container);
        initFragmentContainer();
        container.addFragment(Root.class, null, -1, false, false);
    }

    @Override
    public void initFragmentContainer() {
        container.init(this);
    }

    @Override
    public FragmentContainer getFragmentContainer() {
        return container;
    }

    public static SettingsHost start() {
        SettingsHost host = Robolectric.buildActivity(SettingsHost.class).setup().get();
        // Idling runs the queued addition of the root page, so getLastFragment returns Root rather
        // than nothing.
        shadowOf(Looper.getMainLooper()).idle();
        host.root = (Root) host.container.getLastFragment();
        return host;
    }

    public Root root() {
        return root;
    }

    public NodeFragment open(Class<? extends NodeFragment> page, NodeFragmentBundle bundle) {
        // Every page opened this way uses request code 1, whichever page is on top.
        container.getLastFragment().startFragmentForResult(page, bundle, 1);
        frames(this);
        return container.getLastFragment();
    }

    /** Draws the screen frame by frame for a second as the display does, so that a page sliding in comes to rest. */
    public static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size: a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms move the looper clock 960 ms ahead, and each step is followed by a
        // draw, so work that advances while drawing also moves on.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }
}
