/*
 * Sorts the active network connection into a small numeric code and derives a connected flag from
 * that code.
 */
package com.nordafen.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态。
 */
public class NetworkUtil {

    /**
     * @return 0 无网络，1 WIFI，2 2G，3 3G，4 4G
     */
    public static int getCheckNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not connected all give 0.
        if (info == null || !info.isConnected())
            return 0;
        // Every non-WiFi type falls through to the subtype check. A non-mobile type such as
        // Ethernet normally reports an unknown subtype and ends up as 3.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Every subtype not listed, including unknown and newer ones, counts as 3G.
            default:
                return 3;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // Depends on 0 meaning "no connection" in getCheckNetWork.
        return getCheckNetWork(context) != 0;
    }
}
