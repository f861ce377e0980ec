// Stand-in for the trace SDK's servers: the REST endpoints under /tracesdk/ (track points and
// history, entities, entity and track columns, geofences with their status and alarms), the point
// upload socket on 127.0.0.1:8091 (frames of a 4-byte big-endian length, then UTF-8 JSON), and the
// trace licence check at /auth/trace, which always refuses. All data is kept in memory.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each HTTP call under BASE has its parameters read from the query or the POST body. It is then
 * routed by path in dispatch while holding the class lock, and socket uploads take the same lock,
 * so the shared static tables are changed by one thread at a time. A missing or unparsable
 * parameter becomes a status 2 reply, and an unknown path becomes a 404. Fence ids come from one
 * counter shared by all services. Points, entities, columns and fences are grouped per service id,
 * each in its own insertion-ordered table. Each socket client is served on its own daemon thread,
 * one length-prefixed frame at a time, until the stream ends or a frame is broken.
 */
public class TraceEndpoints {

    public static final String BASE = "/tracesdk/";
    public static final int SOCKET_PORT = 8091;

    /** Points per "serviceId/entityName", in upload order. */
    static final Map<String, List<JSONObject>> points = new HashMap<>();
    /** Entities, entity columns and track columns per service id, by name or column key. */
    static final Map<Long, Map<String, JSONObject>> entities = new HashMap<>();
    static final Map<Long, Map<String, JSONObject>> entityColumns = new HashMap<>();
    static final Map<Long, Map<String, JSONObject>> trackColumns = new HashMap<>();
    /** Fences per service id, by fence id. */
    static final Map<Long, Map<Integer, JSONObject>> fences = new HashMap<>();
    static int lastFenceId = 0;

    static void register(HttpServer server) throws IOException {
        server.createContext(BASE, TraceEndpoints::handle);
        server.createContext("/auth/trace", ex -> reply(ex, result(101, "licence refused")));
        ServerSocket socket = new ServerSocket(SOCKET_PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread reader = new Thread(() -> serveSocket(client), "trace-socket");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "trace-socket-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        JSONObject answer;
        try {
            Map<String, String> p = params(ex);
            synchronized (TraceEndpoints.class) {
                answer = dispatch(path, p);
            }
        } catch (Exception e) {
            answer = result(2, "参数错误: " + e.getMessage());
        }
        if (answer == null) {
            LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
            return;
        }
        reply(ex, answer);
    }

    static JSONObject dispatch(String path, Map<String, String> p) throws JSONException {
        long sid = Long.parseLong(required(p, "service_id"));
        switch (path) {
            case "trace/addpointlist":
                return addPoints(sid, required(p, "entity_name"), new JSONArray(required(p, "params")));
            case "trace/gethistory":
                return history(sid, p);
            case "trace/addcolumn":
                return addColumn(trackColumns, sid, p);
            case "trace/listcolumn":
                return listColumns(trackColumns, sid);
            case "trace/deletecolumn":
                return deleteColumn(trackColumns, sid, p);
            case "entity/add":
                return saveEntity(sid, p, true);
            case "entity/update":
                return saveEntity(sid, p, false);
            case "entity/delete":
                return table(entities, sid).remove(required(p, "entity_name")) == null
                        ? result(3, "entity 不存在") : result(0, "成功");
            case "entity/list":
                return listEntities(sid, p);
            case "entity/addcolumn":
                return addColumn(entityColumns, sid, p);
            case "entity/listcolumn":
                return listColumns(entityColumns, sid);
            case "entity/deletecolumn":
                return deleteColumn(entityColumns, sid, p);
            case "fence/create":
                return saveFence(sid, p, new JSONObject().put("fence_id", ++lastFenceId)
                        .put("create_time", now()));
            case "fence/update": {
                JSONObject fence = fenceOf(sid, p);
                return fence == null ? result(3, "fence 不存在") : saveFence(sid, p, fence);
            }
            case "fence/delete":
                return table(fences, sid).remove(Integer.parseInt(required(p, "fence_id"))) == null
                        ? result(3, "fence 不存在") : result(0, "成功");
            case "fence/list":
                return listFences(sid, p);
            case "fence/querystatus":
                return fenceStatus(sid, p);
            case "fence/historyalarm":
                return historyAlarms(sid, p);
            default:
                return null;
        }
    }

    // ---- points ----

    /** Stores the valid points, one per entity and time; the ids of the others come back as error points. */
    static JSONObject addPoints(long sid, String entity, JSONArray list) throws JSONException {
        JSONArray errors = new JSONArray();
        int accepted = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject in = list.getJSONObject(i);
            try {
                double lon = Double.parseDouble(in.getString("longitude"));
                double lat = Double.parseDouble(in.getString("latitude"));
                long time = Long.parseLong(in.getString("loc_time"));
                if (Math.abs(lon) > 180 || Math.abs(lat) > 90 || time <= 0) {
                    throw new NumberFormatException("out of range");
                }
                JSONObject point = new JSONObject().put("entity_name", entity).put("longitude", lon)
                        .put("latitude", lat).put("loc_time", time).put("create_time", now())
                        .put("speed", Double.parseDouble(in.optString("speed", "0")))
                        .put("direction", (int) Double.parseDouble(in.optString("direction", "0")))
                        .put("custom_field", extend(in.optString("extend", "")));
                List<JSONObject> track = points.computeIfAbsent(sid + "/" + entity, k -> new ArrayList<>());
                track.removeIf(old -> old.optLong("loc_time") == time); // a point sent again replaces itself
                track.add(point);
                touchEntity(sid, entity, point);
                accepted++;
            } catch (RuntimeException e) {
                errors.put(new JSONObject().put("id", in.optLong("id")).put("reason", "坐标或时间无效"));
            }
        }
        return result(0, "成功").put("total", accepted).put("error_points", errors);
    }

    /** The SDK's "extend" text "key:value,key:value" as an object. */
    static JSONObject extend(String text) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String pair : text.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                fields.put(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
        return fields;
    }

    /** An entity that uploads points exists from then on; its realtime point is the newest one. */
    static void touchEntity(long sid, String entity, JSONObject point) throws JSONException {
        JSONObject e = table(entities, sid).get(entity);
        if (e == null) {
            e = new JSONObject().put("entity_name", entity).put("create_time", now()).put("modify_time", now());
            table(entities, sid).put(entity, e);
        }
        JSONObject last = e.optJSONObject("realtime_point");
        if (last == null || last.getLong("loc_time") <= point.getLong("loc_time")) {
            e.put("realtime_point", new JSONObject().put("loc_time", point.getLong("loc_time"))
                    .put("location", new JSONArray().put(point.getDouble("longitude")).put(point.getDouble("latitude")))
                    .put("speed", point.getDouble("speed")).put("direction", point.getInt("direction"))
                    .put("trackColumns", point.getJSONObject("custom_field")));
        }
    }

    static List<JSONObject> pointsOf(long sid, String entity, long from, long to) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject point : points.getOrDefault(sid + "/" + entity, new ArrayList<>())) {
            long t = point.getLong("loc_time");
            if (t >= from && t <= to) {
                found.add(point);
            }
        }
        found.sort(Comparator.comparingLong(point -> point.optLong("loc_time")));
        return found;
    }

    /**
     * History between start_time and end_time (seconds), sorted by time (sort_type 1: oldest first, as the footprint
     * pages number and thin the points; otherwise newest first), paged.
     */
    static JSONObject history(long sid, Map<String, String> p) throws JSONException {
        String entity = required(p, "entity_name");
        List<JSONObject> found = pointsOf(sid, entity, Long.parseLong(p.getOrDefault("start_time", "0")),
                Long.parseLong(p.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE))));
        double distance = 0;
        for (int i = 1; i < found.size(); i++) {
            distance += meters(found.get(i - 1), found.get(i));
        }
        if (!"1".equals(p.get("sort_type"))) {
            java.util.Collections.reverse(found);
        }
        JSONArray page = page(found, p.getOrDefault("page_index", "1"), p.getOrDefault("page_size", "100"));
        return result(0, "成功").put("entity_name", entity).put("total", found.size()).put("size", page.length())
                .put("distance", Math.round(distance * 10) / 10.0).put("points", page);
    }

    static JSONArray page(List<JSONObject> all, String index, String size) {
        int n = Integer.parseInt(size);
        int from = (Integer.parseInt(index) - 1) * n;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + n, all.size()); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    static double meters(JSONObject a, JSONObject b) throws JSONException {
        return meters(a.getDouble("longitude"), a.getDouble("latitude"), b.getDouble("longitude"), b.getDouble("latitude"));
    }

    static double meters(double lon1, double lat1, double lon2, double lat2) {
        double rad = Math.PI / 180;
        double h = Math.pow(Math.sin((lat2 - lat1) * rad / 2), 2)
                + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.pow(Math.sin((lon2 - lon1) * rad / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- columns and entities ----

    static JSONObject addColumn(Map<Long, Map<String, JSONObject>> columns, long sid, Map<String, String> p)
            throws JSONException {
        String key = required(p, "column_key");
        if (table(columns, sid).containsKey(key)) {
            return result(3, "列已存在");
        }
        table(columns, sid).put(key, new JSONObject().put("service_id", sid).put("column_key", key)
                .put("column_desc", p.getOrDefault("column_desc", "")).put("column_type", p.getOrDefault("column_type", "1"))
                .put("create_time", now()).put("modify_time", now()));
        return result(0, "成功");
    }

    static JSONObject listColumns(Map<Long, Map<String, JSONObject>> columns, long sid) throws JSONException {
        return result(0, "成功").put("columns", new JSONArray(table(columns, sid).values()));
    }

    static JSONObject deleteColumn(Map<Long, Map<String, JSONObject>> columns, long sid, Map<String, String> p)
            throws JSONException {
        return table(columns, sid).remove(required(p, "column_key")) == null ? result(3, "列不存在") : result(0, "成功");
    }

    /** Adds or updates an entity; parameters named like an entity column set that column. */
    static JSONObject saveEntity(long sid, Map<String, String> p, boolean add) throws JSONException {
        String name = required(p, "entity_name");
        JSONObject e = table(entities, sid).get(name);
        if (add == (e != null)) {
            return result(3, add ? "entity 已存在" : "entity 不存在");
        }
        if (e == null) {
            e = new JSONObject().put("entity_name", name).put("create_time", now());
            table(entities, sid).put(name, e);
        }
        e.put("modify_time", now());
        for (String column : table(entityColumns, sid).keySet()) {
            if (p.containsKey(column)) {
                e.put(column, p.get(column));
            }
        }
        return result(0, "成功");
    }

    /** Entities by name list, active time and column values, paged. */
    static JSONObject listEntities(long sid, Map<String, String> p) throws JSONException {
        List<String> names = p.containsKey("entity_names") ? Arrays.asList(p.get("entity_names").split(",")) : null;
        long active = Long.parseLong(p.getOrDefault("active_time", "0"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : table(entities, sid).values()) {
            JSONObject point = e.optJSONObject("realtime_point");
            boolean match = (names == null || names.contains(e.getString("entity_name")))
                    && (active == 0 || (point != null && point.getLong("loc_time") >= active));
            for (String column : table(entityColumns, sid).keySet()) {
                match &= !p.containsKey(column) || p.get(column).equals(e.optString(column));
            }
            if (match) {
                found.add(e);
            }
        }
        JSONArray page = page(found, p.getOrDefault("page_index", "1"), p.getOrDefault("page_size", "50"));
        return result(0, "成功").put("total", found.size()).put("size", page.length()).put("entities", page);
    }

    // ---- fences ----

    static JSONObject fenceOf(long sid, Map<String, String> p) {
        return table(fences, sid).get(Integer.parseInt(required(p, "fence_id")));
    }

    /** Stores the fence fields sent; center is "lon,lat", coordStr "lon,lat;lon,lat;...". */
    static JSONObject saveFence(long sid, Map<String, String> p, JSONObject fence) throws JSONException {
        for (String key : new String[]{"name", "desc", "creator", "observers", "valid_date", "valid_days", "coordStr"}) {
            if (p.containsKey(key)) {
                fence.put(key, p.get(key));
            }
        }
        for (String key : new String[]{"shape", "coord_type", "valid_cycle", "alarm_condition"}) {
            if (p.containsKey(key)) {
                fence.put(key, Integer.parseInt(p.get(key)));
            }
        }
        if (p.containsKey("radius")) {
            fence.put("radius", (int) Double.parseDouble(p.get("radius")));
        }
        if (p.containsKey("monitored_persons")) {
            fence.put("monitored_persons", "[" + p.get("monitored_persons") + "]");
        }
        if (p.containsKey("center") && !p.get("center").isEmpty()) {
            String[] c = p.get("center").split(",");
            fence.put("center", new JSONObject().put("longitude", Double.parseDouble(c[0])).put("latitude", Double.parseDouble(c[1])));
        }
        JSONArray times = new JSONArray();
        for (String span : p.getOrDefault("valid_times", "").split(";")) {
            String[] t = span.split(",");
            if (t.length == 2) {
                times.put(new JSONObject().put("start", Integer.parseInt(t[0])).put("end", Integer.parseInt(t[1])));
            }
        }
        fence.put("valid_times", times).put("modify_time", now());
        table(fences, sid).put(fence.getInt("fence_id"), fence);
        return result(0, "成功").put("fence_id", fence.getInt("fence_id"));
    }

    static JSONObject listFences(long sid, Map<String, String> p) throws JSONException {
        List<String> ids = p.containsKey("fence_ids") ? Arrays.asList(p.get("fence_ids").split(",")) : null;
        JSONArray found = new JSONArray();
        for (JSONObject fence : table(fences, sid).values()) {
            if ((ids == null || ids.contains(String.valueOf(fence.getInt("fence_id"))))
                    && (!p.containsKey("creator") || p.get("creator").equals(fence.optString("creator")))) {
                found.put(fence);
            }
        }
        return result(0, "成功").put("size", found.length()).put("fences", found);
    }

    static boolean inside(JSONObject fence, JSONObject point) throws JSONException {
        double lon = point.getDouble("longitude");
        double lat = point.getDouble("latitude");
        if (fence.optInt("shape", 1) == 1) {
            JSONObject c = fence.getJSONObject("center");
            return meters(c.getDouble("longitude"), c.getDouble("latitude"), lon, lat) <= fence.getInt("radius");
        }
        String[] vertexes = fence.getString("coordStr").split(";");
        boolean in = false;
        for (int i = 0, j = vertexes.length - 1; i < vertexes.length; j = i++) {
            String[] a = vertexes[i].split(",");
            String[] b = vertexes[j].split(",");
            double xi = Double.parseDouble(a[0]), yi = Double.parseDouble(a[1]);
            double xj = Double.parseDouble(b[0]), yj = Double.parseDouble(b[1]);
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    static List<String> persons(JSONObject fence, Map<String, String> p) {
        String list = p.containsKey("monitored_persons") ? p.get("monitored_persons") : fence.optString("monitored_persons");
        return Arrays.asList(list.replace("[", "").replace("]", "").split(","));
    }

    /** Each person's status by the newest point: 1 inside, 2 outside, 0 no point yet. */
    static JSONObject fenceStatus(long sid, Map<String, String> p) throws JSONException {
        JSONObject fence = fenceOf(sid, p);
        if (fence == null) {
            return result(3, "fence 不存在");
        }
        JSONArray statuses = new JSONArray();
        for (String person : persons(fence, p)) {
            List<JSONObject> track = pointsOf(sid, person, 0, Long.MAX_VALUE);
            int status = track.isEmpty() ? 0 : inside(fence, track.get(track.size() - 1)) ? 1 : 2;
            statuses.put(new JSONObject().put("monitored_person", person).put("monitored_status", status));
        }
        return result(0, "成功").put("size", statuses.length()).put("monitored_person_statuses", statuses);
    }

    /** Alarms from each person's points between begin_time and end_time: action 1 enter, 2 exit. */
    static JSONObject historyAlarms(long sid, Map<String, String> p) throws JSONException {
        JSONObject fence = fenceOf(sid, p);
        if (fence == null) {
            return result(3, "fence 不存在");
        }
        int condition = fence.optInt("alarm_condition", 3);
        JSONArray all = new JSONArray();
        for (String person : persons(fence, p)) {
            List<JSONObject> alarms = new ArrayList<>();
            boolean wasInside = false;
            for (JSONObject point : pointsOf(sid, person, Long.parseLong(p.getOrDefault("begin_time", "0")),
                    Long.parseLong(p.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE))))) {
                boolean in = inside(fence, point);
                int action = in ? 1 : 2;
                if (in != wasInside && (condition & action) != 0) {
                    alarms.add(new JSONObject().put("time", point.getLong("loc_time")).put("action", action));
                }
                wasInside = in;
            }
            JSONArray page = page(alarms, p.getOrDefault("page_num", "1"), p.getOrDefault("page_size", "100"));
            all.put(new JSONObject().put("monitored_person", person).put("alarm_size", alarms.size()).put("alarms", page));
        }
        return result(0, "成功").put("size", all.length()).put("monitored_person_alarms", all);
    }

    // ---- upload socket ----

    /** Each frame carries {service_id, entity_name, points}; the reply lists the rejected ids. */
    static void serveSocket(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject frame = new JSONObject(new String(body, "UTF-8"));
                JSONObject added;
                synchronized (TraceEndpoints.class) {
                    added = addPoints(frame.getLong("service_id"), frame.getString("entity_name"), frame.getJSONArray("points"));
                }
                StringBuilder errorList = new StringBuilder();
                JSONArray errors = added.getJSONArray("error_points");
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject e = errors.getJSONObject(i);
                    errorList.append(i == 0 ? "" : ";").append(e.getLong("id")).append(",").append(e.getString("reason"));
                }
                byte[] reply = new JSONObject().put("success", added.getInt("total"))
                        .put("error_list", errorList.toString()).toString().getBytes("UTF-8");
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException | JSONException e) {
            // the client closed the connection or sent a broken frame
        }
    }

    // ---- helpers ----

    static <K> Map<K, JSONObject> table(Map<Long, Map<K, JSONObject>> tables, long sid) {
        return tables.computeIfAbsent(sid, k -> new LinkedHashMap<>());
    }

    static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(key);
        }
        return value;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static JSONObject result(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query and form parameters; values the SDK did not encode are kept as sent. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        String text = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            text = body.toString("UTF-8");
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // a raw value with a stray "%"
                }
                p.put(pair.substring(0, eq), value);
            }
        }
        return p;
    }

    static void reply(HttpExchange ex, JSONObject answer) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(ex, 200, answer.toString().getBytes("UTF-8"));
    }
}
