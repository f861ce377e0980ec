/*
 * Checks that coordinates resolve to city names and administrative codes from the bundled lookup
 * data, and that the projection helper's offset shifts a Beijing point slightly east while leaving
 * a Paris point unchanged.
 */
package com.nordafen.adcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.Projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCodeTest {

    @Test
    public void pointsFindTheirCityInTheShippedData() {
        // GeoPoint takes longitude first, then latitude, as the two getter checks confirm.
        GeoPoint tiananmen = new GeoPoint(116.3979, 39.9082);
        assertEquals(116.3979, tiananmen.getLongitude(), 1e-5);
        assertEquals(39.9082, tiananmen.getLatitude(), 1e-5);
        assertEquals("北京市", tiananmen.getCity());
        assertEquals(110000L, tiananmen.getAdCode());
        assertEquals("上海市", new GeoPoint(121.50, 31.24).getCity());

        AdCity shenzhen = AdCodeMonitor.getAdCodeInst().getAdCityName("深圳");
        assertEquals("440300", shenzhen.getAdCode());
        assertEquals("0755", shenzhen.getCode());
        assertEquals("sz", shenzhen.getInitial());
        // The city's centre values come back as strings and are parsed to ints for this
        // constructor; the point built from them must resolve back to the same city.
        GeoPoint centre = new GeoPoint(Integer.parseInt(shenzhen.getCx()), Integer.parseInt(shenzhen.getCy()));
        assertEquals("深圳市", centre.getCity());
    }

    @Test
    public void gpsOffsetAppliesInsideChinaOnly() {
        GeoPoint raw = Projection.LatLongToPixels(39.9082, 116.3979, 20);
        // The shift is measured in longitude degrees between the raw point at zoom 20 and the
        // offset one.
        double shift = Projection.offsetCoordinat(raw.x, raw.y).getLongitude() - raw.getLongitude();
        // The shift must lie strictly between 0.003 and 0.01 degrees; the value is the failure
        // message, so a miss shows the actual number.
        assertTrue(String.valueOf(shift), shift > 0.003 && shift < 0.01);
        GeoPoint paris = Projection.LatLongToPixels(48.8566, 2.3522, 20);
        GeoPoint same = Projection.offsetCoordinat(paris.x, paris.y);
        assertEquals(paris.x, same.x);
        assertEquals(paris.y, same.y);
    }
}
