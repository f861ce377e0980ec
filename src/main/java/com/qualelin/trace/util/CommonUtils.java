/*
 * Helpers for the trace service: endpoint addresses read from manifest meta-data, connectivity
 * checks, stream reading and JSON encoding of track points. Points go through groupReports, which
 * splits them by service and entity, and then into toBytes. toBytes frames one group for the
 * socket and records it in ReportCache so the server's reply can be matched later.
 */
package com.qualelin.trace.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualelin.trace.core.ReportModel;
import com.qualelin.trace.core.TraceConfig;
import com.qualelin.trace.socket.ReportCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 轨迹服务的地址、网络状态和轨迹点的序列化。
 */
public class CommonUtils {

    /**
     * 轨迹 REST 服务的根地址，以 "/" 结尾，取自 meta-data "com.qualelin.trace.url"。
     */
    public static String getBaseUrl(Context context) {
        // Like the other address getters, this returns null when the key or the meta-data bundle
        // is missing or when the lookup fails.
        return TraceUtils.getMetaData(context, "com.qualelin.trace.url");
    }

    /**
     * 轨迹上传 socket 的地址 "host:port"，取自 meta-data "com.qualelin.trace.socket"。
     */
    public static String getSocketAddress(Context context) {
        return TraceUtils.getMetaData(context, "com.qualelin.trace.socket");
    }

    /**
     * 轨迹文件上传的根地址，以 "/" 结尾，取自 meta-data "com.qualelin.trace.file.url"。
     */
    public static String getFileUploadUrl(Context context) {
        return TraceUtils.getMetaData(context, "com.qualelin.trace.file.url");
    }

    /**
     * SDK 日志收集服务的根地址，以 "/" 结尾，取自 meta-data "com.qualelin.trace.log.url"。
     */
    public static String getLogUrl(Context context) {
        return TraceUtils.getMetaData(context, "com.qualelin.trace.log.url");
    }

    /**
     * pcn is the app's package name.
     */
    public static String getPcn(Context context) {
        return context.getPackageName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager there is no network info, so both checks below return
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Also requires isAvailable, so this check is stricter than isNetworkConnected.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads in 1 KB chunks until the end of the stream. Decoding happens once at the end, so a
        // multi-byte UTF-8 character split across two chunks stays whole.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closes the caller's stream after the full read.
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 一个轨迹点的 JSON，键与 trace/addpointlist 的点字段相同。
     */
    public static String toJson(ReportModel model) {
        return toJsonObject(model).toString();
    }

    private static JSONObject toJsonObject(ReportModel model) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.getId());
            json.put("longitude", model.getLongitude());
            json.put("latitude", model.getLatitude());
            json.put("loc_time", model.getLoc_time());
            json.put("direction", model.getDirection());
            json.put("speed", model.getSpeed());
            json.put("radius", model.getRadius());
            json.put("loc_type", model.getLoc_type());
            json.put("altitude", model.getAltitude());
            json.put("carloc", model.getCarLoc());
            json.put("extend", model.getExtend());
        } catch (JSONException e) {
            TraceLog.error("point to json failed: " + e.getMessage());
        }
        return json;
    }

    /**
     * 轨迹点 JSON 数组，trace/addpointlist 的 params。
     */
    public static String toJsonArray(List<ReportModel> models) {
        JSONArray array = new JSONArray();
        for (ReportModel model : models) {
            // Adding the JSONObject itself, not its text, keeps each point a nested object rather
            // than a quoted string.
            array.put(toJsonObject(model));
        }
        return array.toString();
    }

    /**
     * 按 serviceId 和 entityName 分组，键如 "12_car1"，保持原顺序。
     */
    public static Map<String, List<ReportModel>> groupReports(List<ReportModel> models) {
        // LinkedHashMap keeps the groups in the order their first point was seen.
        Map<String, List<ReportModel>> groups = new LinkedHashMap<String, List<ReportModel>>();
        for (ReportModel model : models) {
            // serviceId 12 with entity "car1" gives "12_car1"; a null entity name gives "12_null".
            String key = model.getServiceId() + "_" + model.getEntityName();
            List<ReportModel> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<ReportModel>();
                groups.put(key, group);
            }
            group.add(model);
        }
        return groups;
    }

    /**
     * 一组轨迹点的 socket 帧：4 字节大端长度，后接 UTF-8 的 JSON
     * {"ak","service_id","entity_name","points":[...]}。这些点记入 ReportCache，等服务端回复后删除。
     */
    public static byte[] toBytes(List<ReportModel> models, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("ak", TraceConfig.ak);
            // The service and entity come from the first point, so the list must be a single group
            // from groupReports. An empty list throws here and yields null.
            json.put("service_id", models.get(0).getServiceId());
            json.put("entity_name", models.get(0).getEntityName());
            // Parses the array text back into a JSONArray so the points nest as an array, not as a
            // string.
            json.put("points", new JSONArray(toJsonArray(models)));
            byte[] body = json.toString().getBytes("UTF-8");
            // Points are cached only after the body has been encoded, so an earlier failure leaves
            // ReportCache untouched.
            ReportCache.getInstance().addAll(models);
            // ByteBuffer is big-endian by default, and the prefix counts only the body. A 100-byte
            // body gives a 104-byte frame that starts 00 00 00 64.
            return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
        } catch (Exception e) {
            TraceLog.error("points to bytes failed: " + e.getMessage());
            // Any failure gives null, which the caller must check.
            return null;
        }
    }
}
