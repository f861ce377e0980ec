/*
 * Keeps the local offline city list in offlineMap.data in step with the server.
 * checkVersionAndDownJson starts a background thread that reads the local version and asks the
 * version endpoint for the server's version. It downloads the resource endpoint's body into the
 * file only when the two differ, trying up to three times, and then tells the listener. The static
 * version field carries the local version into the check request and the server version into the
 * download request, so the check must run first.
 */
package com.qualelin.api.maps.offlinemap;

import android.content.Context;

import com.ixravik.map.log.ConfigableConstDecode;
import com.qualelin.api.mapcore.util.AppInfo;
import com.qualelin.api.mapcore.util.BaseNetManager;
import com.qualelin.api.mapcore.util.ClientInfo;
import com.qualelin.api.mapcore.util.ErrorLogger;
import com.qualelin.api.mapcore.util.IMMapCoreException;
import com.qualelin.api.mapcore.util.Request;
import com.qualelin.api.mapcore.util.SDKInfo;
import com.qualelin.api.mapcore.util.Util;
import com.qualelin.api.mapcore.util.Utility;
import com.qualelin.api.maps.MapsInitializer;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server's offline city list version and, when it differs from the one in
 * offlineMap.data, downloads the new list into that file. All state is static, so checks run
 * one at a time on the class lock.
 */
public class OfflineCityInfoManager {
    /**
     * Holds the local version before the check; parseResult overwrites it with the server version.
     * gParamsMap sends it as mapver.
     */
    private static String version;
    /**
     * Counts download attempts in the current run, which is capped at three; reset to 0 at the
     * start of each run.
     */
    private static int downCount;
    /**
     * Set to true after any request that got a response and was handled; it is not read in the
     * code shown.
     */
    private static boolean isRequestFinished = false;
    private static SDKInfo sdkInfo;

    public interface DownCityListJsonListener {
        void done();

        void fail();
    }

    /**
     * Sends one synchronous POST and routes the body to saveJson when flag is true or to
     * parseResult when false, returning their result. It sends nothing and returns false when the
     * app key is null or empty. Any throwable is logged and gives false, including a failed header
     * lookup when sdkInfo is null.
     */
    private static boolean request(Context context, SDKInfo sdkInfo, boolean flag) {
        OfflineCityInfoManager.sdkInfo = sdkInfo;
        boolean result = false;
        try {
            String key = AppInfo.getKey(context);
            if (key != null && key.length() != 0) {
                final String url = getCheckVersionURL(context, flag);
                final Map<String, String> ths_header = new HashMap<String, String>();
                ths_header.put("Content-Type", "application/x-www-form-urlencoded");
                ths_header.put("Accept-Encoding", "gzip");
                ths_header.put("Connection", "Keep-Alive");
                // The User-Agent comes from the SDKInfo built by the caller.
                ths_header.put("User-Agent", sdkInfo.useragen);
                BaseNetManager bnm = BaseNetManager.getInstance();
                CityInfoRequest req = new CityInfoRequest();
                req.setSDKInfo(ths_header);
                // Form parameters are built at this point, so mapver carries whatever version
                // holds when the call is made.
                req.setDevInfo(gParamsMap(context));
                req.setUrl(url);
                byte[] data = bnm.makeSyncPostRequest(req);
                if (flag) {
                    result = saveJson(data, context);
                } else {
                    result = parseResult(data);
                }
                isRequestFinished = true;
                return result;
            }
        } catch (Throwable e) {
            ErrorLogger.logException(e, "Offline", "getCityInfo");
        }

        return false;
    }

    private static boolean downOfflineJson(Context context, SDKInfo sdkInfo) {
        return request(context, sdkInfo, true);
    }

    private static boolean checkCityInfoForNet(Context context, SDKInfo sdkInfo) {
        return request(context, sdkInfo, false);
    }

    /**
     * Returns at once; the work runs on a new thread. The listener is called on that thread, and
     * only when a download was attempted. When the versions match or the check fails, it gets no
     * call at all.
     */
    public static void checkVersionAndDownJson(final Context context, final DownCityListJsonListener listener) {
        new Thread() {
            @Override
            public void run() {
                // The class lock makes overlapping calls run one after another, because they share
                // the static version, downCount and sdkInfo.
                synchronized (OfflineCityInfoManager.class) {
                downCount = 0;
                SDKInfo sdkInfo = null;
                try {
                    // If building the SDKInfo throws, sdkInfo stays null and the requests below go
                    // ahead with it.
                    sdkInfo = new SDKInfo.createSDKInfo(
                            "",
                            MapsInitializer.getVersion(),
                            ConfigableConstDecode.userAgent,
                            ""
                    ).setPackageName(new String[]{"com.qualelin.api.maps"}).build();
                } catch (IMMapCoreException e) {
                    e.printStackTrace();
                }

                String localVersion = getLocalVersion(context);
                // Starting from the local version means the comparison below sees "unchanged"
                // unless parseResult stored a different server version.
                version = localVersion;
                // Example: local "A", server reports "B": the check returns true, "B" differs from
                // "A", so the download loop runs. With a null response body the check also returns
                // true, but version stays "A" and nothing is downloaded.
                if (checkCityInfoForNet(context, sdkInfo) && !version.equals(localVersion)) {
                    boolean result = false;
                    // Stops on the first successful save or after three attempts; three failures
                    // lead to listener.fail().
                    while (!result && downCount < 3) {
                        result = downOfflineJson(context, sdkInfo);
                        downCount++;
                    }
                    if (listener != null) {
                        if (result) {
                            listener.done();
                        } else {
                            listener.fail();
                        }
                    }
                }
                }
            }
        }
                .start();
    }

    /**
     * Reads result.version from offlineMap.data. It falls back to the fixed default string when
     * the file is missing, has no such key, or is not valid JSON; a parse error is only printed.
     */
    private static String getLocalVersion(Context context) {
        String localVersion = "20150631";
        File mFile = new File(
                Util.getMapDataPath(context) + "offlineMap.data"
        );
        if (mFile.exists()) {
            String offlineMapData = Utility.readOfflineSD(mFile);
            try {
                JSONObject jsonObject = new JSONObject(offlineMapData);
                if (jsonObject.has("result")) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result != null && result.has("version")) {
                        localVersion = result.getString("version");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localVersion;
    }

    /**
     * true selects the resource endpoint that returns the full list, false the version endpoint.
     */
    private static String getCheckVersionURL(Context context, boolean isDownJson) {
        if (isDownJson) {
            return Util.getApiUrl(context) + "/config/resource";
        } else {
            return Util.getApiUrl(context) + "/config/version";
        }
    }

    /**
     * Overwrites offlineMap.data with the response body, creating missing parent directories
     * first. The body is written as received, without parsing. It returns false for a null body or
     * any write error, which the caller counts as a failed attempt.
     */
    private static boolean saveJson(byte[] data, Context context) {
        if (data == null) {
            return false;
        }
        String j = null;
        try {
            // Decodes as UTF-8, falling back to the platform charset only if that encoding is
            // reported unsupported.
            j = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            j = new String(data);
        }

        final String json = j;
        final String outputFile = Util.getMapDataPath(context) + "offlineMap.data";

        try {
            final File file = new File(outputFile);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            // false opens the file for overwrite, not append.
            FileWriter fw = new FileWriter(outputFile, false);

            try {
                fw.write(json);
            } finally {
                // Closing in finally releases the file even if the write throws; that exception is
                // then logged by the outer catch.
                fw.close();
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e, "Offline", "saveJson");
            return false;
        }
    }

    /**
     * Returns true and stores result.offlinemap.version only when status is present and 0 and that
     * path exists. A null body also returns true but leaves version unchanged. Malformed JSON or
     * any other outcome returns false.
     */
    private static boolean parseResult(byte[] data) {
        if (data == null) {
            return true;
        }
        try {
            String j = null;
            try {
                j = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                j = new String(data);
            }

            JSONObject jsonObject = new JSONObject(j);

            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    if (jsonObject.has("result")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null && result.has("offlinemap")) {
                            JSONObject version = result.getJSONObject("offlinemap");
                            if (version != null && version.has("version")) {
                                OfflineCityInfoManager.version = version.getString("version");
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e, "Offline", "parse");
        } catch (Throwable e) {
            ErrorLogger.logException(e, "Offline", "parse");
        }
        return false;
    }

    /**
     * Builds the form parameters, including a timestamp and a code that ClientInfo.Scode derives
     * from that same timestamp. If a step throws, the error is logged and the map is returned with
     * the entries put before the failure.
     */
    private static Map<String, String> gParamsMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("output", "json");
            map.put("opertype", "offlinemap_with_province_vfour");
            String ts = ClientInfo.getTS();
            map.put("ts", ts);
            map.put("ak", AppInfo.getKey(context));
            map.put("plattype", "android");
            map.put("mapver", version);
            map.put("scode", ClientInfo.Scode(
                    context,
                    ts,
                    ""
            ));
        } catch (Throwable e) {
            ErrorLogger.logException(e, "Offline", "gParams");
        }

        return map;
    }

    /*
     * 离线城市信息的http请求
     */
    static class CityInfoRequest extends Request {

        private String url;
        private Map<String, String> sdkInfo = new HashMap<String, String>();
        private Map<String, String> devInfo = new HashMap<String, String>();

        /**
         * Copies into this request's own map, clearing first, so later changes to the caller's map
         * do not reach the request and a second call replaces the first.
         */
        void setSDKInfo(Map<String, String> sdkInfo) {
            this.sdkInfo.clear();
            this.sdkInfo.putAll(sdkInfo);
        }

        void setUrl(String url) {
            this.url = url;
        }

        void setDevInfo(Map<String, String> devInfo) {
            this.devInfo.clear();
            this.devInfo.putAll(devInfo);
        }


        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Map<String, String> getHeadMaps() {
            return this.sdkInfo;
        }

        @Override
        public Map<String, String> getRequestParam() {
            return devInfo;
        }
    }
}
