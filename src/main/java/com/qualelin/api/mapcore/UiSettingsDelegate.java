package com.qualelin.api.mapcore;

import android.os.RemoteException;

/**
 * The map's UI settings under the names MapOptions uses; each one is the IMapUiSettings setting of
 * the same meaning.
 */
public interface UiSettingsDelegate extends IMapUiSettings {

    default void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
        setZoomEnabled(enabled);
    }

    default void setScrollGesturesEnabled(boolean enabled) throws RemoteException {
        setScrollEnabled(enabled);
    }

    default void setRotateGesturesEnabled(boolean enabled) throws RemoteException {
        setRotateEnabled(enabled);
    }

    default void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
        setTiltEnabled(enabled);
    }

    default void setScaleControlsEnabled(boolean enabled) throws RemoteException {
        setScaleEnabled(enabled);
    }

    /**
     * The logo is drawn where MapController.setViewPosition puts it; this map keeps no other
     * logo position.
     */
    default void setLogoPosition(int position) throws RemoteException {
    }
}
