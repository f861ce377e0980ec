package com.qualelin.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualelin.api.services.core.LatLonPoint;

/**
 * A geocoding match that Android can pass between components through a Parcel.
 */
public class GeocodeAddress implements Parcelable {

    private LatLonPoint latLonPoint;

    private String precise;

    private String confidence;

    private String level;

    private String province;

    private String city;

    private String district;

    private String adCode;

    private String formatAddress;

    /**
     * Android finds this field by the exact name CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<GeocodeAddress> CREATOR = new GeocodeAddressCreator();

    public GeocodeAddress() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods together, or every later field is read into the wrong slot.
     */
    public GeocodeAddress(Parcel in) {
        // readValue needs the LatLonPoint class loader to rebuild the point. It returns null when
        // a null point was written.
        latLonPoint = (LatLonPoint) in.readValue(LatLonPoint.class.getClassLoader());
        precise = in.readString();
        confidence = in.readString();
        level = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        adCode = in.readString();
        formatAddress = in.readString();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before the point, so a null point survives the round trip.
        // It throws for types that Parcel cannot write.
        dest.writeValue(latLonPoint);
        // writeString accepts null, and readString gives null back.
        dest.writeString(precise);
        dest.writeString(confidence);
        dest.writeString(level);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(adCode);
        dest.writeString(formatAddress);
    }

    /**
     * get geocode LatLonPoint
     * @return the LatLonPoint
     */
    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /**
     * set geocode LatLonPoint
     * @param var the geocode LatLonPoint
     */
    public void setLatLonPoint(LatLonPoint var) {
        this.latLonPoint = var;
    }

    /**
     * get precise
     * @return the precise
     */
    public String getPrecise() {
        return precise;
    }

    /**
     * set precise
     * @param var String
     */
    public void setPrecise(String var) {
        this.precise = var;
    }

    /**
     * get confidence
     * @return the confidence
     */
    public String getConfidence() {
        return confidence;
    }

    /**
     * set confidence
     * @param var String
     */
    public void setConfidence(String var) {
        this.confidence = var;
    }

    /**
     * get level
     * @return the level
     */
    public String getLevel() {
        return level;
    }

    /**
     * set level
     * @param var String
     */
    public void setLevel(String var) {
        this.level = var;
    }

    /**
     * get province
     * @return String
     */
    public String getProvince() {
        return province;
    }

    /**
     * set province
     * @param var String
     */
    public void setProvince(String var) {
        this.province = var;
    }

    /**
     * get city
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * set city
     * @param var String
     */
    public void setCity(String var) {
        this.city = var;
    }

    /**
     * get AdCode
     * @return String
     */
    public String getAdCode() {
        return adCode;
    }

    /**
     * set AdCode
     * @param var String
     */
    public void setAdCode(String var) {
        this.adCode = var;
    }

    /**
     * get FormatAddress
     * @return String
     */
    public String getFormatAddress() {
        return formatAddress;
    }

    /**
     * set FormatAddress
     * @param var String
     */
    public void setFormatAddress(String var) {
        this.formatAddress = var;
    }

    /**
     * get district
     * @return String
     */

    public String getDistrict() {
        return district;
    }

    /**
     * set district
     * @param var String
     */
    public void setDistrict(String var) {
        this.district = var;
    }

}
