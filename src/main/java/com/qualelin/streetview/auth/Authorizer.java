/*
 * Posts a form to the server's streetview/auth path and reads the JSON reply into the static
 * status and message fields. The form always carries the package name, and also the product and
 * SDK version when a config is given. The method is synchronized on the class, so two checks never
 * interleave their writes to those fields. status stays -1 until a check first sets it, and the
 * outcome is logged once at the end of each call.
 */
package com.qualelin.streetview.auth;

import android.content.Context;

import com.qualelin.streetview.api.StreetViewClient;
import com.qualelin.streetview.net.ClientConfig;
import com.qualelin.streetview.util.AppLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 街景鉴权: asks the street-view server for a licence. status is 0 only when the server grants
 * it; a refusal keeps the server's status and any failure gives 999.
 */
public class Authorizer {

    public static int status = -1;
    public static String message = "";

    public static synchronized void check(Context context, ClientConfig config) {
        HttpURLConnection conn = null;
        try {
            // If the base URL is empty, this becomes the relative "streetview/auth". URL rejects
            // that, and the call ends in the catch with status 999.
            String url = new StreetViewClient(context).resolveBaseUrl(context) + "streetview/auth";
            StringBuilder body = new StringBuilder();
            body.append("package=").append(URLEncoder.encode(context.getPackageName(), "UTF-8"));
            if (config != null) {
                body.append("&product=").append(URLEncoder.encode(config.product, "UTF-8"));
                body.append("&sdkver=").append(URLEncoder.encode(config.sdkVersion, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above are read from the error stream, so the JSON body of a refusal
            // still reaches the parser.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // getErrorStream can give null when there is no body. The loop then reads nothing, and
            // parsing the empty text fails, which gives 999.
            while (in != null && (len = in.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
            JSONObject result = new JSONObject(new String(data.toByteArray(), "UTF-8"));
            // A reply without a status field counts as 999, the same as a transport error. Any
            // other value, refusals included, is kept as the server sent it.
            status = result.optInt("status", 999);
            message = result.optString("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception replaces both fields. This includes a connect or read taking more than
            // 10 seconds, an encoding error, or bad JSON.
            status = 999;
            message = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        AppLogger.log("鉴权结果: " + status + " " + message);
    }
}
