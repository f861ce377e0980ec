/*
 * Gathers device, network, telephony and storage facts for reporting, with each read behind its
 * own permission check so that a missing grant gives an empty, null or -1 result instead of an
 * exception. The MAC address, resolution, device id and subscriber id are cached in static fields
 * after the first non-empty read, so later calls skip the system services. Most public getters
 * catch every Throwable and pass it to ErrorReporter, while the private read helpers throw and
 * rely on those wrappers. getUuid keeps one identifier in SharedPreferences and in a file on
 * external storage, checks them in that order, and creates a new one only when both are empty.
 */
package com.qualelin.tbt.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qualelin.tbt.report.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息类
 */

public class DeviceInfo {
    /**
     * An empty or null cached value counts as not yet read, so the next call queries the system
     * again.
     */
    private static String cachedMacAddress = "";
    private static String cachedResolution = "";
    private static String cachedDeviceId = "";
    private static String cachedSubscriberId = "";
    private static String cachedWifiInfo = "";
    private static boolean initialized;

    /**
     * This is computed once, at class load, so uuidFilePath below follows the external storage
     * root as it was at that moment.
     */
    static String externalStorageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    static String uuidFilePath = externalStorageDir + "/qualelin/data/uuid.data";


    /**
     * Tags the calling thread's network traffic by calling TrafficStats.setThreadStatsTag through
     * reflection, and only when SDK_INT is above 14. Every failure is reported and none is
     * rethrown.
     */
    public static void setTrafficTag() {
        try {
            if (Build.VERSION.SDK_INT > 14) {
                TrafficStats.class.getDeclaredMethod("setThreadStatsTag",
                        new Class[]{Integer.TYPE}).invoke(null,
                        Integer.valueOf(40964));
            }

        } catch (NoSuchMethodException e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "setTraficTag");
        } catch (IllegalAccessException e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "setTraficTag");
        } catch (IllegalArgumentException e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "setTraficTag");
        } catch (InvocationTargetException e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "setTraficTag");
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "setTraficTag");
        }
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection. It returns null when the context is null,
     * ACCESS_WIFI_STATE is not granted, Wi-Fi is off, or any call throws.
     */
    static String getWifiBssid(Context context) {
        String str = null;
        if (context == null)
            return str;

        try {
            // checkCallingOrSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission
            // is held, so any other value means it is denied.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")
                    != 0) {
                return str;
            }
            WifiManager wifiManager = (WifiManager) context.
                    getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                str = wifiInfo.getBSSID();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getWifiMacs");
        }
        return str;
    }


    /**
     * Joins up to seven BSSIDs from the last scan with ";", taken in the order sortByLevel leaves
     * them. It returns "" for a null context, a missing permission, Wi-Fi off, an empty scan, or
     * any error. For example, B1 at -40, B2 at -70 and B3 at -55 give "B2;B3;B1".
     */
    static String getWifiMacs(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            if (context == null)
                return sb.toString();

            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")
                    != 0) {
                return sb.toString();
            }
            WifiManager wifiManager = (WifiManager) context.
                    getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                List<ScanResult> listScanResult = wifiManager.getScanResults();
                if ((listScanResult == null) || (listScanResult.size() == 0)) {
                    return sb.toString();
                }
                // sortByLevel reorders the scan list in place, in ascending order of level.
                listScanResult = sortByLevel(listScanResult);
                // bfirst makes the separator go only between entries, so the result has no leading
                // ";".
                boolean bfirst = true;
                for (int i = 0; (i < listScanResult.size()) && (i < 7); i++) {
                    ScanResult scanResult = listScanResult.get(i);
                    if (bfirst) {
                        bfirst = false;
                    } else {
                        sb.append(";");
                    }
                    sb.append(scanResult.BSSID);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getWifiMacs");

        }

        return sb.toString();
    }


    /**
     * Caches the MAC address from the current WifiInfo. Unlike getWifiBssid, it does not check
     * whether Wi-Fi is enabled. A null context throws inside the try block, is reported, and the
     * cached value is returned.
     */
    static String getDeviceMac(Context context) {
        try {
            if (!TextUtils.isEmpty(cachedMacAddress)) {
                return cachedMacAddress;
            }
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")
                    != 0) {
                return cachedMacAddress;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            cachedMacAddress = wifiInfo.getMacAddress();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getDeviceMac");
        }
        return cachedMacAddress;
    }


    /**
     * Returns a two-element array: the cell identifiers joined by "||", and the radio kind "gsm"
     * or "cdma". Both elements are empty when either permission is missing, when the location is
     * null or of another type, or when any call throws.
     */
    static String[] getCellInfo(Context context) {
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                    != 0 || context.checkCallingOrSelfPermission("android.permission" +
                    ".ACCESS_COARSE_LOCATION") != 0) {
                return new String[]{"", ""};
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if ((cellLocation instanceof GsmCellLocation)) {
                int i = ((GsmCellLocation) cellLocation).getCid();
                // The GSM order is LAC then CID, so LAC 4321 and CID 98765 give "4321||98765".
                return new String[]{((GsmCellLocation) cellLocation).getLac() + "||" + i, "gsm"};
            }
            if ((cellLocation instanceof CdmaCellLocation)) {
                // The CDMA order is system id, network id, then base station id.
                return new String[]{((CdmaCellLocation) cellLocation).getSystemId() + "||"
                        + ((CdmaCellLocation) cellLocation).getNetworkId() + "||"
                        + ((CdmaCellLocation) cellLocation).getBaseStationId(),
                        "cdma"};
            }

        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "cellInfo");
        }
        return new String[]{"", ""};
    }


    /**
     * getNetworkOperator gives the MCC followed by the MNC, and dropping the first three
     * characters keeps the MNC, so "46001" gives "01". A null value or one shorter than three
     * characters gives "", and so does any error.
     */
    static String getMnc(Context context) {
        String str = "";
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                    != 0) {
                return str;
            }

            str = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).
                    getNetworkOperator();

            if ((TextUtils.isEmpty(str)) || (str.length() < 3))
                return "";

            str = str.substring(3);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getMNC");
            str = "";
        }
        return str;
    }


    /**
     * Returns TelephonyManager.getNetworkType. It returns -1 when READ_PHONE_STATE is missing or
     * when the read throws.
     */
    public static int getNetWorkType(Context context) {
        int i = -1;
        try {
            return readNetworkType(context);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getNetWorkType");
        }
        return i;
    }


    /**
     * Returns the ConnectivityManager type of the active network. It returns -1 for a null
     * context, a missing permission, no active network, or any error.
     */
    public static int getActiveNetWorkType(Context context) {
        int i = -1;
        try {
            return readActiveNetworkType(context);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getActiveNetWorkType");
        }
        return i;
    }


    /**
     * Unlike the other getters, this has no catch, so a null context or a failing system call
     * reaches the caller. It returns null without ACCESS_NETWORK_STATE or a ConnectivityManager.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")
                != 0) {
            return networkInfo;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return null;

        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * Returns the extra info of the active network, or null when there is no active network or
     * something throws.
     */
    public static String getNetworkExtraInfo(Context context) {
        String str = null;
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo == null) {
                return str;
            }
            return networkInfo.getExtraInfo();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getNetworkExtraInfo");
        }
        return str;
    }


    /**
     * Caches the screen size as "height*width" in pixels, so a 1080-wide, 1920-high display gives
     * "1920*1080".
     */
    static String getResolution(Context context) {
        try {
            if (!TextUtils.isEmpty(cachedResolution)) {
                return cachedResolution;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(displayMetrics);
            int i = displayMetrics.widthPixels;
            cachedResolution = displayMetrics.heightPixels + "*" + i;

        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getReslution");
        }
        return cachedResolution;
    }


    /**
     * Caches the telephony device id. A null result becomes "", which leaves the cache empty so
     * that it is queried again on the next call. A missing permission returns "" and caches
     * nothing.
     */
    public static String getDeviceId2(Context context) {
        try {
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                return cachedDeviceId;
            }

            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                return cachedDeviceId;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            cachedDeviceId = telephonyManager.getDeviceId();
            if (cachedDeviceId == null)
                cachedDeviceId = "";
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getDeviceID");
        }
        return cachedDeviceId;
    }


    /**
     * Returns readSubscriberId's value, or "" when it throws.
     */
    public static String getSubscriberId2(Context context) {
        String str = "";
        try {
            str = readSubscriberId(context);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getSubscriberId");

        }
        return str;
    }


    /**
     * Returns the helper's result, which is null when READ_PHONE_STATE is missing, or "" when the
     * helper throws.
     */
    static String getNetworkOperatorName(Context context) {
        try {
            return readNetworkOperatorName(context);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "DeviceInfo", "getNetworkOperatorName");

        }
        return "";
    }

    /**
     * Follows the same caching rule as getDeviceId2, but leaves any exception to getSubscriberId2.
     */
    private static String readSubscriberId(Context context) {
        if (!TextUtils.isEmpty(cachedSubscriberId)) {
            return cachedSubscriberId;
        }
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return cachedSubscriberId;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        cachedSubscriberId = telephonyManager.getSubscriberId();
        if (cachedSubscriberId == null)
            cachedSubscriberId = "";
        return cachedSubscriberId;
    }


    /**
     * Prefers the SIM operator name and falls back to the network operator name when the SIM name
     * is null or empty.
     */
    private static String readNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = null;
        String str = null;

        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0)
            return str;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        str = telephonyManager.getSimOperatorName();
        if (TextUtils.isEmpty(str))
            str = telephonyManager.getNetworkOperatorName();
        return str;

    }

    /**
     * Returns -1 for a null context, a missing permission, no ConnectivityManager, or no active
     * network.
     */
    private static int readActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = null;
        if ((context == null) || (context.checkCallingOrSelfPermission("android.permission" +
                ".ACCESS_NETWORK_STATE") != 0)) {
            return -1;
        }
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return -1;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return -1;

        return networkInfo.getType();
    }

    /**
     * There is no null check on the context here, so a null context throws and getNetWorkType
     * reports it and returns -1.
     */
    private static int readNetworkType(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return -1;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
    }

    /**
     * Reads Settings.Secure "android_id" directly, with no permission check or exception handling.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }


    // Bubble sort by signal level, weakest first
    private static List<ScanResult> sortByLevel(List<ScanResult> scanResults) {
        // Sorts in place and returns the same list. Because it only swaps adjacent items when one
        // is strictly greater, equal levels keep their order. After pass i the largest i+1 levels
        // sit at the end, which is why the inner loop's bound shrinks each pass.
        int k = scanResults.size();
        for (int i = 0; i < k - 1; i++) {
            for (int j = 1; j < k - i; j++) {
                if (scanResults.get(j - 1).level > scanResults.get(j).level) {
                    ScanResult temp = scanResults.get(j - 1);
                    scanResults.set(j - 1, scanResults.get(j));
                    scanResults.set(j, temp);
                }
            }
        }
        return scanResults;
    }


    /**
     * Runs cat on cpu0's cpuinfo_max_freq and appends the output in 24-byte chunks. The result is
     * trimmed, and an IOException gives "N/A".
     */
    public static String getCpuFreq() {
        String freq = "";
        try {
            String[] args = new String[]{"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};

            ProcessBuilder cmd;
            cmd = new ProcessBuilder(args);
            java.lang.Process process = cmd.start();
            InputStream inStream = process.getInputStream();
            byte[] buffer = new byte[24];
            while (inStream.read(buffer) != -1) {
                freq = freq + new String(buffer);
            }
            inStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            freq = "N/A";
        }
        return freq.trim();
    }


    /**
     * Parses the first line of /proc/meminfo, expected in the form "MemTotal: <n> kB". Dropping
     * the last two characters removes "kB", and multiplying by 1024 gives bytes, so 2048000
     * becomes "2097152000". An IOException returns "", but parse errors are not caught.
     */
    public static String getTotalMemory() {
        String str = "";
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String firstLine = reader.readLine();

            String[] parts = firstLine.split(":");
            str = parts[1].substring(0, parts[1].length() - 2).trim();
            str = "" + Long.parseLong(str) * 1024L;
            reader.close();
        } catch (IOException e) {

        }


        return str;
    }


    /**
     * Returns the total size of the data partition in bytes as block size times block count, so
     * 4096 × 1000000 gives 4096000000.
     */
    public static long getTotalRom() {
        File dataDir = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDir.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        long rom = blockSize * blockCount;
        return rom;
    }


    /**
     * Joins the three readings as "cpuFreq:<freq>_Ram:<bytes>_Rom:<bytes>".
     */
    public static String getDeviceInfoSummary() {

        return "cpuFreq:" + getCpuFreq() + "_Ram:" + getTotalMemory() + "_Rom:" + getTotalRom();

    }


    /**
     * Looks in SharedPreferences first, then in the file. A value found in the file is returned
     * without being copied back to the preferences. Only when both are empty is a random UUID
     * created, and it is then written to both places.
     */
    public static String getUuid(Context context) {
        String uuid;
        uuid = readStoredUuid(context);
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        uuid = readUuidFile();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        uuid = UUID.randomUUID().toString();
        storeUuid(context, uuid);
        FileStore.writeFile(new File(uuidFilePath), uuid);

        return uuid;
    }

    /**
     * Returns "" for a null context. The preferences file "UUID_config" is opened with mode 0
     * (private).
     */
    private static String readStoredUuid(Context context) {
        String uuid = "";
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("UUID_config", 0);
            uuid = sp.getString("uuid", "");
        }
        return uuid;
    }


    /**
     * commit writes synchronously. A null context stores nothing.
     */
    private static void storeUuid(Context context, String uuid) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("UUID_config", 0).edit();
            edit.putString("uuid", uuid).commit();
        }
    }

    /**
     * Returns null when the file is absent or the read throws an IOException.
     */
    public static String readUuidFile() {
        String str = null;
        if (FileStore.exists(uuidFilePath)) {
            try {
                str = FileStore.readFile(uuidFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    /**
     * Always returns "", whatever context is passed.
     */
    public static String getPlaceholder(Context context) {

        return "";
    }

}
