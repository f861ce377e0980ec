/*
 * Runs one blocking POST to the auth service and leaves the outcome in two static fields that
 * other code reads. authStatus is -1 until the first verify, then holds the server's status or 999
 * on any local or HTTP failure, with authMessage describing it. Calls are serialized by the class
 * lock.
 */
package com.qualelin.trace.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qualelin.trace.model.AppConfig;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;
import com.qualelin.trace.util.TraceUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 轨迹 SDK 的鉴权：向鉴权服务（meta-data "com.qualelin.auth.url" 加 "trace"）发送 ak、mcode 和 SDK 信息，
 * 按返回的 status 设置 authStatus，0 为通过。请求失败时为 999。
 */
public class AuthManager {
    public static int authStatus = -1;
    public static String authMessage = "";

    public static synchronized void verify(Context context, AppConfig config) {
        HttpURLConnection connection = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key fails here or at URL parsing, and ends in the
            // catch branch with 999.
            String url = info.metaData.getString("com.qualelin.auth.url") + "trace";
            String body = "ak=" + URLEncoder.encode(TraceUtils.getAccessKey(context), "UTF-8")
                    + "&mcode=" + URLEncoder.encode(TraceUtils.getMcode(context), "UTF-8")
                    + "&sdk=" + (config == null ? "" : config.getName() + "_" + config.getType());
            // The exchange blocks the calling thread; on Android's main thread it throws, which
            // also ends with 999.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                authStatus = 999;
                authMessage = "http " + connection.getResponseCode();
            } else {
                JSONObject result = new JSONObject(CommonUtils.readStream(connection.getInputStream()));
                // A 200 reply without a status field is treated as 999, and a missing message
                // becomes "".
                authStatus = result.optInt("status", 999);
                authMessage = result.optString("message");
            }
        } catch (Exception e) {
            authStatus = 999;
            authMessage = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (authStatus != 0) {
            TraceLog.error("认证失败: " + authMessage);
        }
    }
}
