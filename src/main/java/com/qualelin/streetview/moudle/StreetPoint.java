/*
 * Point on a street, as used for StationInfoEx junctions, with a label, latitude, longitude,
 * level, image URL and yaw; only imageUrl and level can be read back.
 */
package com.qualelin.streetview.moudle;

public class StreetPoint {
        private String label;
        private double lat;
        private double lon;
        private int level;
        private String imageUrl;
        private double yaw;

        public StreetPoint() {
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Widens the stored int to a float, so level 3 reads back as 3.0f; ints up to 2^24 in size
         * keep their exact value.
         */
        public float getLevel() {
            return (float)this.level;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setYaw(double yaw) {
            this.yaw = yaw;
        }
    }
