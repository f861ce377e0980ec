/*
 * Holds map UI settings as plain flags and forwards some of them to the MapView2 it was built
 * with. The four gesture setters store the new flag and then post a message whose what code (0
 * zoom, 1 scroll, 2 rotate, 3 tilt) makes the handler apply that flag on the handler's thread. Map
 * type, label mode and camera offset go straight to the delegate on the calling thread. Compass,
 * scale, logo and zoom-control flags are only stored, and every getter returns the stored field
 * rather than asking the delegate.
 */
package com.qualelin.api.mapcore;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class TileOverlayBinder implements UiSettingsDelegate {

    private MapView2 mapDelegate;
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean logoEnabled = true;
    /**
     * Tilt and scroll start off and the other flags on; none of these defaults reaches the
     * delegate until the matching setter runs.
     */
    private boolean tiltEnabled = false;
    private boolean scaleEnabled = true;
    private boolean zoomEnabled = true;
    private boolean rotateEnabled = true;
    private boolean scrollEnabled = false;
    /**
     * Reported by getMapType and getLabelMode before any setter has been called.
     */
    private int mapType = 0;
    private int labelMode = 1;

    TileOverlayBinder(MapView2 mapView) {
        this.mapDelegate = mapView;
    }

    // applies gesture settings to the map on the handler's thread
    final Handler handler = new Handler() {
        // The handler is created without a Looper argument, so it runs on the thread that
        // constructed this object, which must have a Looper.
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Only the code travels in the message, and the flag is read from the field when the
            // message is handled, so if a setter runs twice before its message is handled, both
            // messages apply the last value. Unknown codes do nothing.
            switch (msg.what) {
                case 0:
                    mapDelegate.setZoomGesturesEnabled(zoomEnabled);
                    break;
                case 1:
                    mapDelegate.setScrollGesturesEnabled(scrollEnabled);
                    break;
                case 2:
                    mapDelegate.setRotateGesturesEnabled(rotateEnabled);
                    break;
                case 3:
                    mapDelegate.setTiltGesturesEnabled(tiltEnabled);
                    break;
            }
        }
    };

    @Override
    public void setScrollEnabled(boolean scrollEnabled) throws RemoteException {
        this.scrollEnabled = scrollEnabled;
        // The field is written before the message is sent, so the handler always sees the new
        // value.
        Message msg = handler.obtainMessage(1);
        msg.sendToTarget();
    }

    @Override
    public void setZoomEnabled(boolean zoomEnabled) throws RemoteException {
        this.zoomEnabled = zoomEnabled;
        Message msg = handler.obtainMessage(0);
        msg.sendToTarget();
    }

    @Override
    public void setRotateEnabled(boolean rotateEnabled) throws RemoteException {
        this.rotateEnabled = rotateEnabled;
        Message msg = handler.obtainMessage(2);
        msg.sendToTarget();
    }

    @Override
    public void setTiltEnabled(boolean tiltEnabled) throws RemoteException {
        this.tiltEnabled = tiltEnabled;
        Message msg = handler.obtainMessage(3);
        msg.sendToTarget();
    }

    @Override
    public void setCompassEnabled(boolean compassEnabled) throws RemoteException {
        this.compassEnabled = compassEnabled;
    }

    @Override
    public void setScaleEnabled(boolean scaleEnabled) throws RemoteException {
        this.scaleEnabled = scaleEnabled;
    }

    @Override
    public void setLogoEnabled(boolean logoEnabled) throws RemoteException {
        this.logoEnabled = logoEnabled;
    }

    @Override
    public void setZoomControlsEnabled(boolean zoomControlsEnabled) throws RemoteException {
        this.zoomControlsEnabled = zoomControlsEnabled;
    }

    @Override
    public void setControlsEnabled(boolean controlsEnabled) throws RemoteException {
        // Sets only the four display flags; the gesture flags are left as they are and no message
        // is posted.
        setZoomControlsEnabled(controlsEnabled);
        setLogoEnabled(controlsEnabled);
        setScaleEnabled(controlsEnabled);
        setCompassEnabled(controlsEnabled);
    }

    @Override
    public void setMapType(int mapType) throws RemoteException {
        this.mapType = mapType;
        // The field is updated before the delegate call, so getMapType reports the new type even
        // if that call throws.
        mapDelegate.setMapType(mapType);
    }

    @Override
    public void setLabelMode(int labelMode) throws RemoteException {
        this.labelMode = labelMode;
        mapDelegate.setLabelMode(labelMode);
    }

    @Override
    public void setCameraOffset(int x, int y) throws RemoteException {
        // The offset is not stored here, and there is no getter for it.
        mapDelegate.setCameraOffset(x, y);
    }

    @Override
    public boolean isScrollEnabled() throws RemoteException {
        return this.scrollEnabled;
    }

    @Override
    public boolean isZoomEnabled() throws RemoteException {
        return this.zoomEnabled;
    }

    @Override
    public boolean isRotateEnabled() throws RemoteException {
        return this.rotateEnabled;
    }

    @Override
    public boolean isTiltEnabled() throws RemoteException {
        return this.tiltEnabled;
    }

    @Override
    public boolean isCompassEnabled() throws RemoteException {
        return this.compassEnabled;
    }

    @Override
    public boolean isScaleEnabled() throws RemoteException {
        return this.scaleEnabled;
    }

    @Override
    public boolean isLogoEnabled() throws RemoteException {
        return this.logoEnabled;
    }

    @Override
    public boolean isZoomControlsEnabled() throws RemoteException {
        return this.zoomControlsEnabled;
    }

    @Override
    public int getMapType() throws RemoteException {
        return this.mapType;
    }

    @Override
    public int getLabelMode() throws RemoteException {
        return this.labelMode;
    }

}
