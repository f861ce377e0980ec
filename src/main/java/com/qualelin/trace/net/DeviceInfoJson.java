/*
 * Builds a text of JSON key-value pairs describing the app and device. It reads app fields through
 * AppInfo2, the IMEI through DeviceIdentity, and model and OS release from Build, and writes every
 * value as a quoted string. Any error is reported through CrashReporter.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.os.Build;

public class DeviceInfoJson {
    public static String buildPublicJson(Context context) {
        StringBuilder sb = new StringBuilder();

        try {
            // The result holds only the pairs, with no enclosing braces. Values are appended as
            // returned, without escaping.
            sb.append("\"key\":\"");
            sb.append(AppInfo2.getKey(context));
            sb.append("\",");
            sb.append("\"platform\":");
            sb.append("\"");
            sb.append("android");
            sb.append("\",");
            sb.append("\"imei\":");
            sb.append("\"");
            sb.append(DeviceIdentity.getImei(context));
            sb.append("\",");
            sb.append("\"pkg\":");
            sb.append("\"");
            sb.append(AppInfo2.getPackageName(context));
            sb.append("\",");

            sb.append("\"model\":");
            sb.append("\"");
            sb.append(Build.MODEL);
            sb.append("\",");
            sb.append("\"appname\":");
            sb.append("\"");
            sb.append(AppInfo2.getAppName(context));
            sb.append("\",");
            sb.append("\"appver\":");
            sb.append("\"");
            sb.append(AppInfo2.getAppVersion(context));
            sb.append("\",");
            sb.append("\"sysver\":");
            sb.append("\"");
            sb.append(Build.VERSION.RELEASE);
            sb.append("\"");

        } catch (Throwable e) {
            // After a failure, the text appended so far is still returned. For example, if the
            // IMEI lookup throws, the result ends right after "imei":".
            CrashReporter.report(e, "CInfo", "getPublicJSONInfo");
        }

        return sb.toString();
    }
}
