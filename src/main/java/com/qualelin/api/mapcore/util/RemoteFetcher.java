/*
 * Posts a signed form request for the offline city list and wraps the reply in a DownloadResult.
 * execute returns that result or null, typed as Object.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器取城市列表（{apiUrl}/config/resource）。
 */
public class RemoteFetcher {
    private Context context;
    private String dataVersion;

    public RemoteFetcher(Context context, String dataVersion) {
        this.context = context;
        this.dataVersion = dataVersion;
    }

    /**
     * 请求失败时返回null；回答的status不是0时结果为不成功。
     */
    public Object execute() {
        try {
            // The same timestamp goes into "ts" and into the scode, so both describe one request.
            final String ts = ClientInfo.getTS();
            final Map<String, String> params = new HashMap<String, String>();
            params.put("output", "json");
            params.put("opertype", "offlinemap_with_province_vfour");
            params.put("ts", ts);
            params.put("ak", AppInfo.getKey(context));
            params.put("plattype", "android");
            // The caller's current data version is sent with the request.
            params.put("mapver", dataVersion);
            params.put("scode", ClientInfo.Scode(context, ts, ""));
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Accept-Encoding", "gzip");
            headers.put("Connection", "Keep-Alive");
            byte[] data = BaseNetManager.getInstance().makeSyncPostRequest(new Request() {
                @Override
                public String getUrl() {
                    return Util.getApiUrl(context) + "/config/resource";
                }

                @Override
                public Map<String, String> getHeadMaps() {
                    return headers;
                }

                @Override
                public Map<String, String> getRequestParam() {
                    return params;
                }
            });
            String json = new String(data, "UTF-8");
            DownloadResult result = new DownloadResult();
            // A missing status reads as -1, so only an explicit 0 counts as success. A body that
            // is not JSON throws and ends in null.
            result.setSuccess(new JSONObject(json).optInt("status", -1) == 0);
            // The raw JSON is kept even when the status is not 0.
            result.setResult(json);
            return result;
        } catch (Throwable e) {
            // Any failure, whether network or parsing, is logged and turned into null.
            ErrorLogger.logException(e, "RemoteFetcher", "execute");
            return null;
        }
    }
}
