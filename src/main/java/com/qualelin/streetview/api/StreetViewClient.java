/*
 * Reads the server base URL from the app's manifest meta-data, adds a trailing slash when one is
 * missing, and stores the result in UrlConfig.baseUrl for other code to read.
 */
package com.qualelin.streetview.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 街景服务地址: the base URL of the street-view server, from the manifest meta-data
 * com.qualelin.streetview.url. It always ends in "/", and UrlConfig.baseUrl is set to it.
 */
public class StreetViewClient {

    public static final String META_URL = "com.qualelin.streetview.url";

    private Context context;

    public StreetViewClient(Context context) {
        this.context = context;
    }

    public String resolveBaseUrl(Context ctx) {
        // A null argument falls back to the context given to the constructor.
        Context c = ctx != null ? ctx : context;
        String url = null;
        try {
            ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                url = meta.getString(META_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing key or unknown package gives "", which gets no slash; a value such as "a/b"
        // becomes "a/b/", and "a/b/" is left as it is.
        if (url == null) {
            url = "";
        } else if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Written on every call, the empty case included, so the last call wins.
        UrlConfig.baseUrl = url;
        return url;
    }
}
