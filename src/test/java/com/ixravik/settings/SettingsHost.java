package com.ixravik.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;

import org.robolectric.Robolectric;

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
        shadowOf(Looper.getMainLooper()).idle();
        host.root = (Root) host.container.getLastFragment();
        return host;
    }

    public Root root() {
        return root;
    }

    public NodeFragment open(Class<? extends NodeFragment> page, NodeFragmentBundle bundle) {
        container.getLastFragment().startFragmentForResult(page, bundle, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return container.getLastFragment();
    }
}
