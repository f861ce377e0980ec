package com.qualelin.streetview.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络信息 for the log parameters: SIM operator, Wi-Fi state, network type, mobile network code and
 * network class. Each is "" when unknown.
 */
public class NetworkInfo2 {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static String simOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    /** SIM operator code (MCC and MNC). */
    public static String getSimInfo(Context context) {
        return simOperator(context);
    }

    /** "1" when on Wi-Fi, else "0". */
    public static String getWnt(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    /** wifi, mobile or none. */
    public static String getNetType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** Mobile network code: the SIM operator code after its three-digit country code. */
    public static String getMnc(Context context) {
        String op = simOperator(context);
        return op.length() > 3 ? op.substring(3) : "";
    }

    /** Network subtype name, e.g. LTE. */
    public static String getNct(Context context) {
        NetworkInfo info = active(context);
        return info == null || info.getSubtypeName() == null ? "" : info.getSubtypeName();
    }
}
