/*
 * Holds a province name and its city list. getCitiesList returns the list field itself, so callers
 * fill the province by adding to it.
 */
package com.nordafen.adcode;

import java.util.ArrayList;

/**
 * 省份及其城市。
 */
public class AdProvince {

    private String name;

    private final ArrayList<AdCity> cities = new ArrayList<AdCity>();

    public void SetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AdCity> getCitiesList() {
        return cities;
    }
}
