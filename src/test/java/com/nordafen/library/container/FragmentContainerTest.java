/*
 * Exercises a fragment stack inside a host activity: pages are pushed for a result, hand a result
 * back through a click handler bound by @Action, are popped by back handling, and a single-task
 * page drops the pages above it when opened again. Each page records its resume and pause
 * callbacks, and the root its bundle and result callbacks, in one shared static list. The tests
 * compare that list against exact orders. start() clears the list and idles the main looper before
 * any test reads it.
 */
package com.nordafen.library.container;

import static org.junit.Assert.assertEquals;
import com.ixravik.map.UserTap;
import com.ixravik.settings.SettingsHost;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordafen.library.container.action.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerTest {

    /**
     * Static so every page writes to one list; it is cleared in start() and again mid-test where
     * only later events matter, so tests sharing it cannot overlap.
     */
    static final List<String> events = new ArrayList<String>();

    public static class Host extends FragmentActivity implements FragmentContainerDelegater {
        FragmentContainer container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container is set as the content view and initialised before the first fragment
            // is added.
            container = new FragmentContainer(this);
            setContentView(container);
            initFragmentContainer();
            // Root is pushed first, so the tests treat it as the bottom of the stack.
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
    }

    public static class Page extends NodeFragment {
        @Override
        protected View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View button = new View(getActivity());
            // Id 42 matches the value in Child's @Action annotation, which is how a tap on this
            // view reaches pick.
            button.setId(42);
            FrameLayout layout = new FrameLayout(getActivity());
            layout.addView(button);
            return layout;
        }

        @Override
        protected void onNodeResume() {
            // Events use the simple class name, so Root, Child and Sticky appear under their own
            // names though they share this code.
            events.add(getClass().getSimpleName() + ".resume");
        }

        @Override
        public void onNodePause() {
            events.add(getClass().getSimpleName() + ".pause");
        }
    }

    /**
     * The single-task marker makes reopening Root reuse this instance and drop the pages above it,
     * as singleTaskPageClearsThePagesAboveIt checks.
     */
    public static class Root extends Page implements LaunchMode.launchModeSingleTask {
        @Override
        protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
            super.onNewNodeFragmentBundle(bundle);
            events.add("Root.bundle");
        }

        @Override
        public void onFragmentResult(Class<? extends NodeFragment> from, int requestCode, ResultType type,
                                     NodeFragmentBundle data) {
            // Null data is written as "null", which is how a cancelled page shows up in
            // backPressPopsWithCancelAndStopsAtRoot.
            events.add("result " + from.getSimpleName() + " " + requestCode + " " + type + " "
                    + (data == null ? null : data.getString("picked")));
        }
    }

    public static class Child extends Page {
        @Action(name = "选择", value = 42)
        private void pick(View v) {
            NodeFragmentBundle data = new NodeFragmentBundle();
            data.putString("picked", getNodeFragmentArguments().getString("offer"));
            setResult(ResultType.OK, data);
            finishFragment();
        }
    }

    public static class Sticky extends Page {
        @Override
        public ON_BACK_TYPE onBackPressed() {
            // Always ignoring back lets the test check the reported value, while
            // removeLastFragment still pops this page directly.
            return ON_BACK_TYPE.TYPE_IGNORE;
        }
    }

    private static Host start() {
        events.clear();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Idling the main looper runs posted fragment work so the root page has resumed before the
        // test inspects the stack.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static NodeFragment open(Host host, Class<? extends NodeFragment> page, NodeFragmentBundle bundle,
                                     int requestCode) {
        // The new page is started from whichever page is on top, and the top page is read again
        // after SettingsHost.frames runs.
        host.container.getLastFragment().startFragmentForResult(page, bundle, requestCode);
        SettingsHost.frames(host);
        return host.container.getLastFragment();
    }

    @Test
    public void openedPageHandsItsResultBackThroughActionClick() {
        Host host = start();
        NodeFragment root = host.container.getLastFragment();
        NodeFragmentBundle offer = new NodeFragmentBundle();
        offer.putString("offer", "天安门");
        NodeFragment child = open(host, Child.class, offer, 7);
        assertTrue(child instanceof Child);
        assertTrue(root.isPaused());
        assertFalse(child.isPaused());

        UserTap.tap(child.getView().findViewById(42));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(root, host.container.getLastFragment());
        assertFalse(child.isAdded());
        // Root resumes, then pauses when Child opens; Child resumes, then pauses on finish; the
        // result with request code 7 and the offered text reaches Root; then Root resumes. List.of
        // needs Java 9 or later.
        assertEquals(List.of("Root.resume", "Root.pause", "Child.resume", "Child.pause",
                "result Child 7 OK 天安门", "Root.resume"), events);
    }

    @Test
    public void backPressPopsWithCancelAndStopsAtRoot() {
        Host host = start();
        open(host, Child.class, null, 3);
        NodeFragment sticky = open(host, Sticky.class, null, -1);
        assertEquals(NodeFragment.ON_BACK_TYPE.TYPE_IGNORE, sticky.onBackPressed());

        // Returns true while a page above the root exists, here popping Sticky, and false once
        // only the root is left.
        assertTrue(host.container.removeLastFragment(null, false));
        NodeFragment child = host.container.getLastFragment();
        assertEquals(NodeFragment.ON_BACK_TYPE.TYPE_NORMAL, child.onBackPressed());
        assertTrue(host.container.removeLastFragment(null, false));
        shadowOf(Looper.getMainLooper()).idle();
        // Child was opened with request code 3 and popped without setting a result, so Root gets
        // CANCEL with no data.
        assertTrue(events.contains("result Child 3 CANCEL null"));
        assertFalse(host.container.removeLastFragment(null, false));
    }

    @Test
    public void singleTaskPageClearsThePagesAboveIt() {
        Host host = start();
        NodeFragment root = host.container.getLastFragment();
        open(host, Child.class, null, -1);
        open(host, Sticky.class, null, -1);
        NodeFragmentBundle again = new NodeFragmentBundle();
        // Cleared here so the list covers only the reopening of Root.
        events.clear();
        assertSame(root, open(host, Root.class, again, -1));
        // The reused Root takes the new bundle as its arguments instead of a fresh instance being
        // made.
        assertSame(again, root.getNodeFragmentArguments());
        // the bundle comes before the page resumes, so the page resumes knowing it
        assertEquals("Root.bundle", events.get(0));
        // Root.resume must be the last event, after the bundle event at index 0.
        assertEquals(events.size() - 1, events.indexOf("Root.resume"));
        // Child and Sticky were cleared, so nothing above the root is left to remove.
        assertFalse(host.container.removeLastFragment(null, false));
    }
}
