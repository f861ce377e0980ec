/*
 * Gives callers a handle to one ground overlay whose state lives behind a GroundOverlayDelegate.
 * Every getter and setter forwards straight to the delegate and keeps no copy, so each read
 * returns whatever the delegate reports at that moment. A RemoteException from any delegate call
 * is rethrown wrapped in RuntimeRemoteException. Two handles are equal exactly when their
 * delegates are equal, and hashCode follows the same delegate.
 */
package com.qualelin.api.maps.model;

import android.os.RemoteException;

import com.qualelin.api.mapcore.GroundOverlayDelegate;

public final class GroundOverlay {
    /**
     * This is the only state. It is set once by the constructor and never reassigned here, so
     * identity, equality and hashing all rest on it.
     */
    private GroundOverlayDelegate delegate;

    /**
     * There is no null check, so a null delegate is accepted here and then fails with
     * NullPointerException on the first call, including equals and hashCode.
     */
    public GroundOverlay(GroundOverlayDelegate groundOverlayDelegate) {
        delegate = groundOverlayDelegate;
    }

    /**
     * 从地图上移除覆盖层。
     */
    public void remove() {
        // The same try/catch repeats in every accessor below. Only RemoteException is caught, and
        // any other exception from the delegate passes through unchanged.
        try {
            delegate.remove();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回此覆盖层的标识。
     */
    public String getId() {
        try {
            return delegate.getId();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的位置。
     */
    public void setPosition(LatLng location) {
        try {
            delegate.setPosition(location);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 获取覆盖层的位置
     */
    public LatLng getPosition() {
        try {
            return delegate.getPosition();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的宽度。
     */
    public void setDimensions(float width) {
        // Passes only the width. Height is left to the delegate, unlike the two-argument overload
        // below, which passes both values.
        try {
            delegate.setDimensions(width);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 改变覆盖层上的图片。
     */
    public void setImage(BitmapDescriptor image) {
        try {
            delegate.setImage(image);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的宽度和高度。
     */
    public void setDimensions(float width, float height) {
        try {
            delegate.setDimensions(width, height);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回覆盖层的宽度。
     */
    public float getWidth() {
        try {
            return delegate.getWidth();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回覆盖层的高度。
     */
    public float getHeight() {
        try {
            return delegate.getHeight();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 按给定的范围设置覆盖层的位置和大小。
     */
    public void setPositionFromBounds(LatLngBounds bounds) {
        // Sets position and size together from one bounds value, instead of separate setPosition
        // and setDimensions calls.
        try {
            delegate.setPositionFromBounds(bounds);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回覆盖层的地理范围。
     */
    public LatLngBounds getBounds() {
        try {
            return delegate.getBounds();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的旋转角度。
     */
    public void setBearing(float bearing) {
        try {
            delegate.setBearing(bearing);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回覆盖层的旋转角度。
     */
    public float getBearing() {
        try {
            return delegate.getBearing();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的Z轴顺序。
     */
    public void setZIndex(float zIndex) {
        try {
            delegate.setZIndex(zIndex);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回覆盖层的Z轴顺序。
     */
    public float getZIndex() {
        try {
            return delegate.getZIndex();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层是否可见。
     */
    public void setVisible(boolean visibility) {
        try {
            delegate.setVisible(visibility);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 返回这个覆盖设置为可见性
     *
     */
    public boolean isVisible() {
        try {
            return delegate.isVisible();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 设置覆盖层的透明度。
     */
    public void setTransparency(float transparency) {
        try {
            delegate.setTransparency(transparency);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * This is the counterpart to setTransparency. The value comes from the delegate on each call,
     * not from a cached field.
     */
    public float getTransparency() {
        try {
            return delegate.getTransparency();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * 两个GroundOverlay包装同一个覆盖层时相等。
     */
    @Override
    public boolean equals(Object other) {
        // Also returns false for null, because instanceof is false for null. No subclass can exist
        // because the class is final.
        if (!(other instanceof GroundOverlay)) {
            return false;
        }
        // Compares the delegates with their own equals, so two distinct GroundOverlay objects
        // built around equal delegates are equal.
        return delegate.equals(((GroundOverlay) other).delegate);
    }

    /**
     * 返回覆盖层代理对象的哈希码。
     */
    @Override
    public int hashCode() {
        // Hashes the same delegate that equals compares, so handles that are equal get the same
        // hash code.
        return delegate.hashCode();
    }

}
