/*
 * Typed key-value store for the last known location. Getters fall back to their @DefaultValue when
 * nothing is saved; coordinates and altitude are kept as strings and accuracy as a float.
 */
package com.ixravik.map.location;

import com.nordafen.library.io.KeyValueStorage;

public interface LocationStorage extends KeyValueStorage<LocationStorage> {
    boolean isFistLocateCompleted();

    @DefaultValue(jsonValue = "116.475022")
    String getLongitude();

    @DefaultValue(jsonValue = "39.988334")
    String getLatitude();

    @DefaultValue(0f)
    String getAltitude();

    @DefaultValue(500f)
    float getAccuracy();

    void setLongitude(String longitude);

    void setLatitude(String latitude);

    void setAltitude(String altitude);

    void setAccuracy(float accuracy);

    void setFistLocateCompleted(boolean completed);
}
