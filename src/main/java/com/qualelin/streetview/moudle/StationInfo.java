/*
 * Plain record of one street view station: its id, longitude and latitude, pitch and yaw angles,
 * city code and road name, with a getter and a setter for each field.
 */
package com.qualelin.streetview.moudle;

public class StationInfo {
    private String stationId;
    private double lon;
    private double lat;
    private double pitch;
    private double yaw;
    private String cityCode;
    private String roadName;


    /**
     * Fields start at null and 0.0 until set, so an unfilled station reads as longitude and
     * latitude 0.0.
     */
    public StationInfo() {
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLon() {
        return this.lon;
    }

    public double getPitch() {
        return this.pitch;
    }

    public String getRoadName() {
        return this.roadName;
    }

    public String getStationId() {
        return this.stationId;
    }

    public double getYaw() {
        return this.yaw;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    /**
     * Quotes the string fields and prints the numbers bare; a null roadName prints as 'null'
     * inside quotes.
     */
    public String toString() {
        return "StationInfo{stationId='" + this.stationId + '\'' + ", lon=" + this.lon + ", lat=" + this.lat + ", pitch=" + this.pitch + ", yaw=" + this.yaw + ", cityCode='" + this.cityCode + '\'' + ", roadName='" + this.roadName + '\'' + '}';
    }
}
