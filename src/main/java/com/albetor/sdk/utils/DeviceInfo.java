/*
 * Collects device, package, network and locale facts for the SDK through static helpers that share
 * no state. Hardware values come from /proc and /sys text files, DNS servers from getprop child
 * processes, and package data from PackageManager. Most helpers catch their own failures and
 * return a fallback such as 0, null, "" or a placeholder string. Callers must supply a Context
 * where one is asked for.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public final class DeviceInfo {

    private final static String TAG = "";

    protected DeviceInfo() {
    }

    /**
     * Reads the first line of /proc/meminfo and converts its kilobyte figure to megabytes with
     * integer division, so "MemTotal: 3809332 kB" splits into tokens whose second is 3809332,
     * giving 3809332 / 1024 = 3720. An I/O error or a non-numeric token leaves the result at 0.
     */
    public static int getTotalMemoryMb() {
        int memTotal = 0;
        BufferedReader reader = null;
        FileReader fReader = null;
        try {
            fReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fReader, 8192);
            String firstLine = reader.readLine();
            String[] memInfoStr = firstLine.split("\\s+");
            try {
                memTotal = Integer.parseInt(memInfoStr[1]) / 1024;
            } catch (NumberFormatException ex) {
            }
        } catch (IOException e) {
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, so the FileReader is
            // closed directly only when the BufferedReader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            } else if (fReader != null) {
                try {
                    fReader.close();
                } catch (IOException ex) {
                }
            }
        }
        return memTotal;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the textual IP address that InetAddress resolves for the name, or null when
     * resolution or anything else throws.
     */
    public static String resolveHost(String host) {
        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
            return address.getHostAddress();
        } catch (UnknownHostException e) {
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Parses the single value in cpu0's cpuinfo_max_freq and divides it by 1024, truncating toward
     * zero: "1800000" gives 1800000 / 1024 = 1757.8, returned as 1757. Only an IOException sets
     * the flag that triggers the fallback below.
     */
    public static int getMaxCpuFrequencyMhz() {
        int maxFreqMhz = 0;
        boolean maxFreqUnreadable = false;
        FileReader fReader = null;
        BufferedReader reader = null;
        try {
            fReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            reader = new BufferedReader(fReader);
            String secondLine = reader.readLine();
            float freqHz = Float.parseFloat(secondLine);
            float ratio = 1024.0f;
            maxFreqMhz = (int) (freqHz / ratio);
        } catch (IOException e) {
            maxFreqUnreadable = true;
        } catch (Throwable t) {
            // a malformed value gives 0 without falling back to /proc/cpuinfo
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
                reader = null;
            } else if (fReader != null) {
                try {
                    fReader.close();
                } catch (IOException ex) {
                }
            }
        }
        // when the cpufreq file cannot be read, take the value from the second line of /proc/cpuinfo
        if (maxFreqUnreadable) {
            BufferedReader reader2 = null;
            try {
                FileReader fRead = new FileReader("/proc/cpuinfo");
                try {
                    reader2 = new BufferedReader(fRead, 8192);
                    reader2.readLine();
                    String secondLine = reader2.readLine();
                    String[] cpuInfoStr = secondLine.split("\\s+");
                    // The third whitespace-separated token of the second cpuinfo line is taken as
                    // MHz and truncated. Any failure in this branch is swallowed and 0 is
                    // returned.
                    float freqMHz = Float.parseFloat(cpuInfoStr[2]);
                    return (int) freqMHz;
                } finally {
                    if (reader2 != null) {
                        try {
                            reader2.close();
                        } catch (IOException ex) {
                        }
                    } else if (fRead != null) {
                        try {
                            fRead.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
        return maxFreqMhz;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Uses minute resolution in the default time zone and 24-hour clock, so two calls within the
     * same minute return equal strings.
     */
    public static String getTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Collapses any ABI containing "arm" or "ARM" to "arm", so "armeabi-v7a" and "arm64-v8a" both
     * become "arm". Other values such as "x86" pass through unchanged.
     */
    public static String getCpuAbi() {
        String abiName = Build.CPU_ABI;

        if (abiName.contains("arm") || abiName.contains("ARM")) {
            abiName = "arm";
        }
        return abiName;

    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Hashes only the first signing certificate's bytes into lowercase MD5 hex. It returns "" when
     * the package is not found, the info is null or there are no signatures, and null if md5Hex
     * cannot get MD5.
     */
    public static String getSignatureMd5(Context context) {
        PackageManager pm = context.getPackageManager();
        final int signatureFlags = PackageManager.GET_SIGNATURES;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, signatureFlags);
            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                if (signatures.length > 0) {
                    return DigestUtils.md5Hex(signatures[0].toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.toString();
        }
        return "";
    }

    /**
     * Runs getprop twice, for net.dns1 then net.dns2, and appends every non-empty output line in
     * that order. An unset property adds nothing, so the list holds zero, one or two entries.
     */
    public static List<String> getDnsServers() {
        BufferedReader bufferedReader = null;
        List<String> dnsNameList = new ArrayList<String>();
        try {
            String prop = "net.dns1";
            String execCommand = "getprop " + prop;
            Process p = Runtime.getRuntime().exec(execCommand);
            InputStream ins = p.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(ins));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() > 0) {
                    dnsNameList.add(line);
                }
            }
            // The first reader is closed here because the variable is reassigned next. The finally
            // block only reaches whichever reader was assigned last.
            bufferedReader.close();
            prop = "net.dns2";
            execCommand = "getprop " + prop;
            p = Runtime.getRuntime().exec(execCommand);
            ins = p.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(ins));
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() > 0) {
                    dnsNameList.add(line);
                }
            }
        } catch (Throwable t) {
            // Any failure is reported to CrashHandler, and the entries gathered before it are
            // still returned.
            CrashHandler.getInstance().recordCrash(t);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
            }
        }
        return dnsNameList;
    }

    /**
     * Falls back to the package name when the application info is null, the package is not found
     * or a SecurityException is thrown, so the result is not null on those paths.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        int stateFlags = 0;
        String packageName = context.getPackageName();
        String appLabel = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, stateFlags);
            if (appInfo != null) {
                appLabel = pm.getApplicationLabel(appInfo).toString();
            } else {
                appLabel = packageName;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.toString();
            appLabel = packageName;
        } catch (SecurityException ex) {
            ex.toString();
            appLabel = packageName;
        }
        return appLabel;
    }

    /**
     * True only when the calling thread is the one bound to the main Looper.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread() ? true : false;
    }

    /**
     * Returns the manifest versionName, which can itself be null, or null when the package is not
     * found. The initial "" is never returned.
     */
    public static String getVersionName(Context context) {
        PackageManager pi = context.getPackageManager();
        String installingPackageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo pkgInfo = pi.getPackageInfo(installingPackageName, 0);
            if (pkgInfo != null) {
                versionName = pkgInfo.versionName;
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * The country is lower-cased, so zh_CN and zh_TW give true while zh_HK stays "zh" and gives
     * false. The Portuguese mapping never affects the result.
     */
    private static boolean isChineseLocale() {

        Locale l = Locale.getDefault();
        String slg = l.getLanguage();
        String scn = l.getCountry().toLowerCase();
        if ("zh".equals(slg)) {
            if ("cn".equals(scn)) {
                slg = "zh-CN";
            } else if ("tw".equals(scn)) {
                slg = "zh-TW";
            }
        } else if ("pt".equals(slg)) {
            if ("br".equals(scn)) {
                slg = "pt-BR";
            } else if ("pt".equals(scn)) {
                slg = "pt-PT";
            }
        }
        if (slg != null && (slg.trim().equals("zh-CN") || slg.trim().equals("zh-TW"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the bare language code except for four pairs mapped to a tag: zh with CN or TW, and
     * pt with BR or PT. For example pt_BR gives "pt-BR" and en_US gives "en".
     */
    private static String getLocaleTag() {

        Locale l = Locale.getDefault();
        String slg = l.getLanguage();
        String scn = l.getCountry().toLowerCase();
        if ("zh".equals(slg)) {
            if ("cn".equals(scn)) {
                slg = "zh-CN";
            } else if ("tw".equals(scn)) {
                slg = "zh-TW";
            }
        } else if ("pt".equals(slg)) {
            if ("br".equals(scn)) {
                slg = "pt-BR";
            } else if ("pt".equals(scn)) {
                slg = "pt-PT";
            }
        }
        return slg;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A null device id is replaced by the literal string "null", so callers never receive a null
     * reference.
     */
    public static String getDeviceId3(Context context) {
        String deviceId = getTelephonyManager(context).getDeviceId();
        if (deviceId == null) {
            deviceId = "null";
        }
        return deviceId;
    }

    /**
     * Both null and empty subscriber ids become "Unknown".
     */
    public static String getSubscriberId3(Context context) {
        String subscriberId = getTelephonyManager(context).getSubscriberId();

        if (TextUtils.isEmpty(subscriberId) == true) {
            subscriberId = "Unknown";
        }
        return subscriberId;
    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the WindowManager, so each call
     * returns a new object.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * True when the active network's extra info equals "3gwap" ignoring case, and false when there
     * is no active network. Any exception is treated as a WAP network and also returns true.
     */
    public static boolean isWapNetwork(Context context) {
        try {
            ConnectivityManager connManager = getConnectivityManager(context);
            @SuppressWarnings("deprecation")
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                String wap = (mNetworkInfo.getExtraInfo());
                if (wap != null && wap.equalsIgnoreCase("3gwap")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ex) {
            return true;
        }
    }

    /**
     * "arm" is always the first entry, and "x86" can only follow it.
     */
    public static List<String> getSupportedAbis(Context context) {
        List<String> abiList = new ArrayList<String>();
        abiList.add("arm");

        // x86 counts as supported only when its marker asset is bundled
        try {
            InputStream in = context.getAssets().open("x86/wspx.tmp");
            abiList.add("x86");
            in.close();
        } catch (IOException ex) {
        }

        return abiList;
    }

    /**
     * The subject that the Android SDK's generated debug keystore puts in its certificate.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    /**
     * Parses each signature as an X.509 certificate and compares its subject with the debug
     * principal, stopping at the first match. A missing package or an unparsable certificate
     * leaves the result false.
     */
    private static boolean hasDebugSignature(Context context) {
        boolean debug = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature[] = packageInfo.signatures;
            debug = false;
            for (int i = 0; i < signature.length; i++) {

                //Convert the signature to a X509Certificate
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream in = new ByteArrayInputStream(signature[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                //Check is debugCertificate
                debug = cert.getSubjectX500Principal().equals(debugCertPrincipal);
                if (debug) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }
        return debug;
    }

}
