/*
 * Wraps the map's drawing view in a FrameLayout. The constructor asks a MapFragmentDelegate for
 * that view and adds it to fill the layout, and the lifecycle methods pass straight to the same
 * delegate. getMap builds one MapController over the delegate's map and reuses it until onDestroy
 * clears it. Lifecycle failures are printed and swallowed, while getMap turns a RemoteException
 * into a QualelinException carrying its message.
 */
package com.qualelin.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qualelin.api.mapcore.IMapFragmentDelegate;
import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.mapcore.MapFragmentDelegate;

/**
 * 地图视图。It holds the map's drawing view, made by a MapFragmentDelegate, and forwards the
 * activity lifecycle to it.
 */
public class MapView extends FrameLayout {
    /**
     * Created once in the constructor and used by every later call; the public constructors pass
     * 0, while TextureMapView passes 1.
     */
    private final IMapFragmentDelegate delegate;
    private MapController map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param useTexture 1 draws the map on a texture view, 0 on a surface view
     */
    MapView(Context context, AttributeSet attrs, int useTexture) {
        super(context, attrs);
        delegate = new MapFragmentDelegate(useTexture);
        delegate.setApplicationContext(context);
        try {
            // If creating the view fails, the error is only printed and the layout stays empty.
            addView(delegate.onCreateView(null, null, null),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (RemoteException | QualelinException e) {
            e.printStackTrace();
        }
    }

    public MapController getMap() throws QualelinException {
        if (map == null) {
            try {
                // Built lazily on the first call; the same controller is then returned until
                // onDestroy sets it back to null.
                map = new MapController((MapDelegateImp) delegate.getMapDelegate2());
            } catch (RemoteException e) {
                throw new QualelinException(e.getMessage());
            }
        }
        return map;
    }

    /** A saved state brings back the camera that onSaveInstanceState stored. */
    public void onCreate(Bundle savedInstanceState) {
        try {
            delegate.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // With a saved bundle the view is built again from it, after the delegate's own
                // onCreate has seen the state.
                delegate.onCreateView(null, null, savedInstanceState);
            }
        } catch (RemoteException | QualelinException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        try {
            delegate.onResume();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            delegate.onPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            delegate.onDestroy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Dropping the controller makes a later getMap build a fresh one.
        map = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        try {
            delegate.onSaveInstanceState(outState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onLowMemory() {
    }
}
