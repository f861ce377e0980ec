/*
 * Static readers of device and network properties from the telephony, Wi-Fi, Bluetooth,
 * connectivity and display services, the default locale and time zone, and the kernel boot id.
 * Most string readers wrap their call in a catch-all and map null to "". A missing permission,
 * service or piece of hardware therefore gives an empty value instead of an exception. The
 * screen-size and locale readers have no such guard.
 */
package com.qualelin.streetview.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息 for the device fingerprint. Values the app may not read (no permission, no such
 * hardware) come back as "".
 */
public class DeviceInfo {

    /**
     * Can give null when the service is absent. The callers' catch then turns the resulting
     * NullPointerException into "".
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiMac(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, not from the given one.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : orEmpty(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives the same value as getWifiMac; only the Wi-Fi interface is read.
     */
    public static String getMacAddress(Context context) {
        return getWifiMac(context);
    }

    public static String getBluetoothMac(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no default adapter and gives "".
            return adapter == null ? "" : orEmpty(adapter.getAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // The type name of the active network, or "" when no network is active.
            return info == null ? "" : orEmpty(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkOperator(Context context) {
        try {
            // The numeric operator code of the registered network, or "" when there is none.
            return orEmpty(telephony(context).getNetworkOperator());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Pixel sizes come from the current display metrics, so width and height swap with
     * orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * These four read the process defaults. For example, a locale of zh_CN gives country CN and
     * language zh.
     */
    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM serial number and the line number.
     */
    public static String[] getSubscriberInfo(Context context) {
        // Both slots start as "". If the first read throws, the second is never tried and stays
        // "". If only the second throws, the first keeps its value.
        String[] info = {"", ""};
        try {
            info[0] = orEmpty(telephony(context).getSimSerialNumber());
            info[1] = orEmpty(telephony(context).getLine1Number());
        } catch (Exception e) {
            // left empty
        }
        return info;
    }

    public static String getBootId() {
        try {
            // The kernel creates a new boot_id on each boot, so this value changes across
            // restarts. Any read error gives "".
            BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"));
            try {
                // Only the first line is read. readLine gives null for an empty file, which is
                // mapped to "".
                return orEmpty(reader.readLine());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
