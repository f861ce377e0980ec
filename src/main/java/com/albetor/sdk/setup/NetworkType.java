/*
 * Classifies the device's active connection into a label. detect asks ConnectivityManager for the
 * active network. Wi-Fi becomes "WIFI", and mobile networks are mapped by TelephonyManager's
 * subtype to "3G", "EDGE", "GPRS", "CDMA" or "LTE". No connection, an unlisted subtype or any
 * other connection type gives "Unknown". The remaining methods only read that stored label, and
 * getTypeCode and getGenerationName fold EDGE, GPRS and CDMA into 2G.
 */
package com.albetor.sdk.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.albetor.sdk.utils.DeviceInfo;

/**
 * Suppresses warnings for NetworkInfo and related connectivity calls, which the platform marks
 * deprecated.
 */
@SuppressWarnings("deprecation")
public final class NetworkType {

    /**
     * Numeric codes returned by getTypeCode.
     */
    private static int TYPE_UNKNOWN = 0;

    private static int TYPE_WIFI = 1;

    private static int TYPE_2G = 2;

    private static int TYPE_3G = 3;

    private static int TYPE_LTE = 4;

    private String typeName = "Unknown";

    private NetworkType(String typeName) {
        this.typeName = typeName;
    }

    public static NetworkType detect(Context context) {

        ConnectivityManager cm = DeviceInfo
                .getConnectivityManager(context);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; a network that is present but not
        // connected is treated the same way.
        if (info == null || !info.isConnected()) {
            return new NetworkType("Unknown");
        }

        String typeName;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                typeName = "WIFI";
                break;

            case ConnectivityManager.TYPE_MOBILE:
                TelephonyManager tm = DeviceInfo
                        .getTelephonyManager(context);
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        typeName = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        typeName = "EDGE";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        typeName = "GPRS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        typeName = "CDMA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        typeName = "LTE";
                        break;

                    // Subtypes missing from the cases above, such as EHRPD or NR, end up here and
                    // give "Unknown".
                    default:
                        typeName = "Unknown";
                        break;
                }
                break;

            // Connection types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, are
            // reported as "Unknown".
            default:
                return new NetworkType("Unknown");
        }

        return new NetworkType(typeName);
    }

    /**
     * Maps numeric codes back to names; any code outside 1..4 yields upper-case "UNKNOWN", which
     * differs in case from the "Unknown" label that detect stores.
     */
    private static String typeToName(int type) {
        switch (type) {
            case 1:
                return "WIFI";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Compares the exact labels, so EDGE and GPRS count as different even though both fold to 2G;
     * other must not be null.
     */
    public boolean isSameType(NetworkType other) {
        return this.typeName.equals(other.typeName);
    }

    /**
     * For example, "CDMA" gives TYPE_2G (2), and any unmatched label, including "Unknown", gives
     * TYPE_UNKNOWN (0).
     */
    public int getTypeCode() {
        if (typeName.equals("WIFI")) {
            return TYPE_WIFI;
        } else if (typeName.equals("EDGE") || typeName.equals("GPRS")
                || typeName.equals("CDMA")) {
            return TYPE_2G;
        } else if (typeName.equals("3G")) {
            return TYPE_3G;
        } else if (typeName.equals("LTE")) {
            return TYPE_LTE;
        } else
            return TYPE_UNKNOWN;
    }

    public boolean isWifi() {
        return typeName.equals("WIFI");
    }

    // one of "2G", "3G", "LTE", "WIFI" or "Unknown"
    public String getGenerationName() {
        // EDGE, GPRS and CDMA become "2G"; every other label is returned unchanged.
        if (typeName.equals("EDGE") || typeName.equals("GPRS")
                || typeName.equals("CDMA")) {
            return "2G";
        } else
            return this.typeName;
    }
}
