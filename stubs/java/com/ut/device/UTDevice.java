// Stand-in for the device-id SDK (com.ut.device): a random id made on first use and kept in the
// app's preferences, so it stays the same for the app's lifetime on this device.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

    public static String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("utdevice", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
