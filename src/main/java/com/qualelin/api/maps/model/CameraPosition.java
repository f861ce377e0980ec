/*
 * Immutable camera value made of a target, zoom, tilt and bearing, plus a Builder that collects
 * the same four values and builds a new instance. Starting the Builder from an existing position
 * copies all four, so changing one of them keeps the rest. A fresh Builder starts with a null
 * target and zeros.
 */
package com.qualelin.api.maps.model;

/**
 * 相机位置：中心点、缩放级别、倾斜角度和旋转角度。
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        // Prints for example target=lat/lng: (1.0,2.0) zoom=10.0 tilt=0.0 bearing=0.0, using
        // LatLng's own text for the target.
        return "target=" + target + " zoom=" + zoom + " tilt=" + tilt + " bearing=" + bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            this.target = previous.target;
            this.zoom = previous.zoom;
            this.tilt = previous.tilt;
            this.bearing = previous.bearing;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
