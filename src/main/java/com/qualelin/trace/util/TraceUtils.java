/*
 * Reads app identity values from the package manager: the access key and service addresses from
 * manifest meta-data, and the signing certificate's SHA1 joined with the package name. It also
 * turns a JSON object of custom columns into URL query pairs added to a buffer.
 */
package com.qualelin.trace.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;

/**
 * 读取应用的 ak、mcode，以及拼接自定义列参数。
 */
public class TraceUtils {

    /**
     * ak 取自 AndroidManifest 的 meta-data "com.qualelin.apikey"，没有时返回 ""。
     */
    public static String getAccessKey(Context context) {
        // A missing key gives "" instead of null, so callers can put it straight into strings.
        String ak = getMetaData(context, "com.qualelin.apikey");
        return ak == null ? "" : ak;
    }

    /**
     * mcode 为签名证书的 SHA1 加 ";" 加包名；取不到签名时只有包名。
     */
    public static String getMcode(Context context) {
        String packageName = context.getPackageName();
        try {
            // GET_SIGNATURES fills info.signatures. Any failure here falls through to returning
            // the bare package name.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first certificate is hashed; the SHA1 digest is 20 bytes before it is
                // turned into hex.
                byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
                return com.qualelin.trace.net.TraceUtils.toHex(sha1) + ";" + packageName;
            }
        } catch (Exception e) {
            TraceLog.error("get mcode failed: " + e.getMessage());
        }
        return packageName;
    }

    /**
     * Package-private and also used by CommonUtils for its addresses. A value of any type becomes
     * text, e.g. the integer 8080 gives "8080".
     */
    static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            TraceLog.error("read meta-data " + key + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * columnKey 为 JSON 对象，如 {"team":"A"}，每个键值以 "&键=值" 追加到 sb，值按 UTF-8 编码。
     * columnKey 不是 JSON 对象时不追加，返回 false。
     */
    public static boolean appendColumnParams(String columnKey, String name, StringBuffer sb) {
        try {
            // A null or non-object columnKey throws here and ends in the catch.
            JSONObject columns = new JSONObject(columnKey);
            // Pairs are collected apart and added to sb only after every key has worked, so a
            // failure partway leaves sb unchanged.
            StringBuilder pairs = new StringBuilder();
            Iterator<String> keys = columns.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only values are encoded, not keys, e.g. {"team":"A b"} adds "&team=A+b".
                pairs.append("&").append(key).append("=").append(URLEncoder.encode(columns.getString(key), "UTF-8"));
            }
            sb.append(pairs);
            return true;
        } catch (Exception e) {
            TraceLog.log(name + " is not a JSON object: " + columnKey);
            return false;
        }
    }
}
