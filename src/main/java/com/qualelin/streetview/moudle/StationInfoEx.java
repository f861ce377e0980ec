/*
 * Extended station record for one street view point. It holds the ids of the point and its
 * neighbours, planar and geographic coordinates, orientation, capture and data type details,
 * feature flags, junctions, cameras and label lists. Only some fields have accessors; the rest are
 * visible only through toString. getStatus derives the kind of answer from tag alone, so any
 * non-null tag marks the record as a message rather than a station.
 */
package com.qualelin.streetview.moudle;

import java.util.List;

public class StationInfoEx {
    //StationInfo的扩展类
    private String stationId;
    /**
     * x and y sit beside lat and lon as a second coordinate pair; each has its own setter, and
     * this class never converts one pair into the other.
     */
    private double x, y, lat, lon;
    private double height;
    private double yaw;
    private double pitch;
    private double roll;
    private String time, segmentGuid;
    private int sortIdx;
    private int direction;
    private String linkGuid;
    private int dataType;
    private String dataTypeCode;
    private String extend;
    private String stationIdPre, stationIdNext, vid, address;
    private int versionNum;
    private int imgNos;
    private String matchedImgNos;
    private boolean hasBrothers;
    private boolean hasMarkerNum, hasHistory, hasNarrowImg, hasWideImg, hasSinglePano, hasSequencePano, hasPortableImg, hasReversedImg;
    /**
     * These start at 404.0 rather than 0.0, so a fresh record does not print a zero neighbour
     * position.
     */
    private double preLongitude = 404.0D, preLatitude= 404.0D, nextLongitude= 404.0D, nextLatitude= 404.0D;//前后两个点的位置
    /**
     * cityCode starts as the string 010, so getCityCode returns that string rather than null until
     * setCityCode replaces it; the two road names start null.
     */
    private String preRoadName, nextRoadName, cityCode="010";//前后两个点的路名
    /**
     * Both lists are stored by reference through their setters. A null list prints as null in
     * toString, and StreetPoint items print in Object's default form because StreetPoint has no
     * toString.
     */
    private List<StreetPoint> junctions;
    private List<Camera2> cameras;
    /**
     * dmiSelectorIndex and, further down, markerType both start at 1 rather than 0.
     */
    private int dmiSelectorIndex = 1;
    private boolean isReset;
    /**
     * The wildcard type lets a list of PositionInfo, or of any other BaseInfo subtype, be stored
     * here, but nothing except null can be added through this field's type.
     */
    private List<? extends BaseInfo> labelLists;
    private double queryLongitude;
    private double queryLatitude;
    private String name;
    private int fetchType;
    private int markerType = 1;
    private String junctionItemsString;
    private String camerasString;
    private boolean alwaysAimCarHead;
    /**
     * tag is the only field toString leaves out, even though getStatus depends on it.
     */
    private String tag;

    public StationInfoEx() {
    }

    public String getTag() {
        return this.tag;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setJunctions(List<StreetPoint> junctions) {
        this.junctions = junctions;
    }


    public void setReset(boolean isReset) {
        this.isReset = isReset;
    }

    public String getStationId() {
        return this.stationId;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setFetchType(int fetchType) {
        this.fetchType = fetchType;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setCameras(List<Camera2> cameras) {
        this.cameras = cameras;
    }

    /**
     * The parameter named money sets alwaysAimCarHead, which has no getter and appears only in
     * toString.
     */
    public void setAlwaysAimCarHead(boolean money) {
        this.alwaysAimCarHead = money;
    }

    public double getLat() {
        return this.lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setSegmentGuid(String segmentGuid) {
        this.segmentGuid = segmentGuid;
    }

    public void setLabelLists(List<? extends BaseInfo> labelLists) {
        this.labelLists = labelLists;
    }

    public double getLon() {
        return this.lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setStationIdPre(String stationID) {
        this.stationIdPre = stationID;
    }

    public double getYaw() {
        return this.yaw;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setStationIdNext(String id) {
        this.stationIdNext = id;
    }

    public double getPitch() {
        return this.pitch;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStationIdPre() {
        return this.stationIdPre;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public void setDataTypeCode(String code) {
        this.dataTypeCode = code;
    }

    public int getDataType() {
        return this.dataType;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setQueryLongitude(double lon) {
        this.queryLongitude = lon;
    }

    public void setJunctionItemsString(String junctionItemsString) {
        this.junctionItemsString = junctionItemsString;
    }

    public String getAddress() {
        return this.address;
    }

    public void setQueryLatitude(double queryLatitude) {
        this.queryLatitude = queryLatitude;
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public List<StreetPoint> getJunctions() {
        return this.junctions;
    }

    public List<Camera2> getCameras() {
        return this.cameras;
    }

    public int getFetchType() {
        return this.fetchType;
    }

    public String getStationIdNext() {
        return this.stationIdNext;
    }

    /**
     * 0 for a station, 1 when the server answered with a message instead (kept in tag).
     */
    public int getStatus() {
        // A new record gives 0 because tag starts null; once setTag stores any non-null string,
        // the result is 1.
        return this.tag == null ? 0 : 1;
    }

    /**
     * Joins every field except tag into one line. Some labels differ from the field names, such as
     * pich, h, sortIDX, DataType, DataTypeCode, Extend and MatchedImgNos, so searches in printed
     * output must use those spellings.
     */
    public String toString() {
        return "StationInfoEx{stationId='" + this.stationId + '\'' + ", x=" + this.x + ", y=" + this.y + ", lat=" + this.lat + ", lon=" + this.lon + ", h=" + this.height + ", yaw=" + this.yaw + ", pich=" + this.pitch + ", roll=" + this.roll + ", time='" + this.time + '\'' + ", segmentGuid='" + this.segmentGuid + '\'' + ", sortIDX=" + this.sortIdx + ", direction=" + this.direction + ", linkGuid='" + this.linkGuid + '\'' + ", DataType=" + this.dataType + ", DataTypeCode='" + this.dataTypeCode + '\'' + ", Extend='" + this.extend + '\'' + ", stationIdPre='" + this.stationIdPre + '\'' + ", stationIdNext='" + this.stationIdNext + '\'' + ", vid='" + this.vid + '\'' + ", address='" + this.address + '\'' + ", versionNum=" + this.versionNum + ", imgNos=" + this.imgNos + ", MatchedImgNos='" + this.matchedImgNos + '\'' + ", hasBrothers=" + this.hasBrothers + ", hasMarkerNum=" + this.hasMarkerNum + ", hasHistory=" + this.hasHistory + ", hasNarrowImg=" + this.hasNarrowImg + ", hasWideImg=" + this.hasWideImg + ", hasSinglePano=" + this.hasSinglePano + ", hasSequencePano=" + this.hasSequencePano + ", hasPortableImg=" + this.hasPortableImg + ", hasReversedImg=" + this.hasReversedImg + ", preLongitude=" + this.preLongitude + ", preLatitude=" + this.preLatitude + ", preRoadName='" + this.preRoadName + '\'' + ", nextLongitude=" + this.nextLongitude + ", nextLatitude=" + this.nextLatitude + ", nextRoadName='" + this.nextRoadName + '\'' + ", cityCode='" + this.cityCode + '\'' + ", junctions=" + this.junctions + ", cameras=" + this.cameras + ", dmiSelectorIndex=" + this.dmiSelectorIndex + ", isReset=" + this.isReset + ", labelLists=" + this.labelLists + ", queryLongitude=" + this.queryLongitude + ", queryLatitude=" + this.queryLatitude + ", name='" + this.name + '\'' + ", fetchType=" + this.fetchType + ", markerType=" + this.markerType + ", junctionItemsString='" + this.junctionItemsString + '\'' + ", camerasString='" + this.camerasString + '\'' + ", alwaysAimCarHead=" + this.alwaysAimCarHead + '}';
    }
}
