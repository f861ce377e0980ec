/*
 * Interface for an external location feed: the map calls activate with a listener that receives
 * each fix, and deactivate to stop.
 */
package com.qualelin.api.maps;

import android.location.Location;

/**
 * 定位数据源：地图在显示定位点时激活它，它把位置交给监听器。
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
