/*
 * Reads two device facts for the SDK: the IMEI, and whether the active network is Wi-Fi, mobile or
 * absent.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceIdentity {

    /** 设备的 IMEI；没有权限或取不到时为 ""。 */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 当前网络：1 Wi-Fi，2 移动网络，0 无网络。 */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi is reported as 2, Ethernet included.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
