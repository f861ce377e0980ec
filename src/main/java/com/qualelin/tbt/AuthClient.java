/*
 * Runs an authorization check against the auth URL. It builds a signed parameter map from the API
 * key and a timestamp, posts it, and parses the JSON reply into the shared authStatus and
 * authMessage fields. checkAuth is the synchronized entry point, requestAuth retries on error code
 * 23, and parseAuthResult decides the boolean result.
 */
package com.qualelin.tbt;

import android.content.Context;
import android.util.Log;

import com.qualelin.tbt.device.Digest;
import com.qualelin.tbt.device.RequestConfig;
import com.qualelin.tbt.device.RequestSigner;
import com.qualelin.tbt.http.HttpClient2;
import com.qualelin.tbt.http.RequestParams;
import com.qualelin.tbt.report.ErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {

    /**
     * Static and never reset in this class, so the process as a whole gets at most three code-23
     * retries across all checkAuth calls.
     */
    private static int retryCount = 0;

    /**
     * 0 means authorized. Other values come from the server's status field, or are 999 after a
     * failed request that is not retried.
     */
    public static int authStatus = 0;
    public static String authMessage = "";

    private static boolean requestAuth(Context context) {
        // Stays true on the ApiException path, including when a retry runs, so callers that need
        // the failure must read authStatus.
        boolean bRt = true;
        try {
            String url = getAuthUrl(context);
            HttpClient2 client = HttpClient2.getInstance(false);
            RequestParams params = new RequestParams(context);
            params.setParams(buildAuthParams(context));
            params.setUrl(url);
            byte[] data = client.makePostRequest(params);
            bRt = parseAuthResult(data);
        } catch (ApiException e) {
            if (e.getErrorCode() == 23 && retryCount < 3) {
                try {
                    // Waits five seconds before each retry of a code-23 error.
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                }
                retryCount++;
                requestAuth(context);
            } else {
                authStatus = 999;
            }
        }
        return bRt;
    }

    public static synchronized boolean checkAuth(Context context,
                                                 RequestConfig reqConfig) {
        boolean result = requestAuth(context);
        return result;
    }

    private static String getAuthUrl(Context context) {
        return AppInfo2.getAuthUrl(context);
    }

    private static boolean parseAuthResult(byte[] byteArray) {
        // A missing response body counts as a pass.
        if (byteArray == null) {
            return true;
        }
        try {
            String jsonString;
            try {
                jsonString = new String(byteArray, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                // utf-8读取异常
                jsonString = new String(byteArray);
            }
            Log.i("Auth", "res:" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // authStatus is overwritten only when the reply carries a status, so a reply without
            // one keeps the previous value; e.g. {"status":10001} sets 10001 and the method
            // returns false.
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    authStatus = 0;
                } else {
                    authStatus = status;
                }
            }
            if (jsonObject.has("message")) {
                authMessage = jsonObject.getString("message");
            }
            if (authStatus != 0) {
                Log.i("AuthFailure", authMessage);
            }
            return authStatus == 0;
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e, "Auth", "parseResult");
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(e, "Auth", "parseResult");
        }

        // Any parse failure is reported and treated as not authorized.
        return false;
    }

    private static Map<String, String> buildAuthParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        try {
            params.put("resType", "json");
            params.put("encode", "UTF-8");
            String tsStr = RequestSigner.getTimestamp();
            params.put("ts", tsStr);
            params.put("ak", AppInfo2.getApiKey(context));
            // The scode hashes the literal string resType=json&encode=UTF-8&ak=<key>, which
            // mirrors the values put above; changing any of those parameters means changing the
            // hash input to match.
            params.put(
                    "scode",
                    RequestSigner.getScode(
                            context,
                            tsStr,
                            Digest.hash("resType=json" + "&encode=UTF-8" + "&ak="
                                    + AppInfo2.getApiKey(context))));
        } catch (Throwable e) {
            // On failure the partly filled map is still returned and sent.
            ErrorReporter.getInstance().reportException(e, "Auth", "gParams");
        }

        return params;
    }
}
