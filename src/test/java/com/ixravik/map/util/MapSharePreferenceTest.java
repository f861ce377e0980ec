/*
 * Checks two ways of keeping small settings under Robolectric. With MapSharePreference, values
 * written through one instance of a named preferences file are read back by a fresh instance of
 * the same file, but another file does not see them. The storage interface that StorageFactory
 * builds returns defaults until a transaction's writes are committed, and after that every
 * instance reads the committed values. A reset on any instance brings the defaults back for all of
 * them.
 */
package com.ixravik.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixravik.map.location.LocationStorage;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;
import com.nordafen.library.io.StorageFactory;
import com.nordafen.plugin.IMPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSharePreferenceTest {

    @Test
    public void valuesAreKeptAcrossInstancesOfTheSameFile() {
        MapSharePreference first = new MapSharePreference(SharePreferenceName.SharedPreferences);
        // Asserting false first shows that the later true comes from the put and not from an
        // existing value.
        assertFalse(first.getBooleanValue(SharePreferenceKeyEnum.screenon, false));
        first.putBooleanValue(SharePreferenceKeyEnum.screenon, true);
        first.putIntValue(SharePreferenceKeyEnum.NaviModeSet, 17);
        first.putStringValue(SharePreferenceKeyEnum.UpdateUrl, "http://127.0.0.1:8090/app.apk");

        MapSharePreference second = new MapSharePreference(SharePreferenceName.SharedPreferences);
        assertTrue(second.getBooleanValue(SharePreferenceKeyEnum.screenon, false));
        // The default passed here is 16 and the stored value is 17, so a pass proves that the read
        // came from the file.
        assertEquals(17, second.getIntValue(SharePreferenceKeyEnum.NaviModeSet, 16));
        // raw access by the key's name, as UpdateManager reads it
        assertEquals("http://127.0.0.1:8090/app.apk", second.getSharedPreferences().getString("UpdateUrl", null));
        // another file does not see them
        assertEquals(16, new MapSharePreference(SharePreferenceName.user_setting)
                .getIntValue(SharePreferenceKeyEnum.NaviModeSet, 16));
    }

    @Test
    public void keyValueStorageGivesDefaultsThenCommittedValues() {
        LocationStorage storage = StorageFactory.create(IMPluginManager.getApplication(), LocationStorage.class);
        // A fresh storage returns its built-in defaults before anything is written.
        assertEquals("116.475022", storage.getLongitude());
        assertEquals(500f, storage.getAccuracy(), 0);
        assertFalse(storage.isFistLocateCompleted());

        // Writes made after beginTransaction are held back: other still reads the default latitude
        // until commit, and then it sees both the latitude and the flag set through storage.
        storage.beginTransaction().setLatitude("31.2");
        storage.setFistLocateCompleted(true);
        LocationStorage other = StorageFactory.create(IMPluginManager.getApplication(), LocationStorage.class);
        assertEquals("39.988334", other.getLatitude()); // not written before commit
        storage.commit();
        assertEquals("31.2", other.getLatitude());
        assertTrue(other.isFistLocateCompleted());

        // A reset through one instance clears the shared values, so storage also falls back to the
        // default latitude.
        other.reset();
        assertEquals("39.988334", storage.getLatitude());
    }
}
