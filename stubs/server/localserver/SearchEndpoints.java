// Stand-in for the search, geocode, bus and route servers behind com.qualelin.api.services: answers
// the SDK's GET requests with JSON computed from the data files in stubs/data/search (POIs,
// addresses, districts, bus lines and stops). Success is {"status":"0","info":"OK",...}; a
// rejected request is {"status":"1","info":<error text the SDK maps to its error code>}.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEndpoints {

    static final String INVALID = "无效的参数 - IllegalArgumentException";
    static final String NO_BUS_ROUTE = "两点之间无公交线路";
    /** Walking speed in m/s and bus speed in m/s (20 km/h). */
    static final double WALK_SPEED = 1.2;
    static final double BUS_SPEED = 20 / 3.6;
    /** Farthest walk to or from a bus stop, in metres. */
    static final double MAX_WALK_TO_STOP = 1000;
    /** Radius of the POIs a reverse geocode lists, in metres. */
    static final double REGEO_POI_RADIUS = 1000;
    /** Farthest seed address a reverse geocode answers with, in metres; beyond it the point has no address. */
    static final double REGEO_ADDRESS_RADIUS = 3000;

    interface Endpoint {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    public static void register(HttpServer server) {
        server.createContext("/place/search", handler(SearchEndpoints::placeSearch));
        server.createContext("/place/detail", handler(SearchEndpoints::placeDetail));
        server.createContext("/online/search/detail", handler(SearchEndpoints::complex));
        server.createContext("/assistant/inputtips", handler(SearchEndpoints::inputtips));
        server.createContext("/geocode/regeo", handler(SearchEndpoints::regeo));
        server.createContext("/bus/line", handler(params -> busSearch(params, true)));
        server.createContext("/bus/stop", handler(params -> busSearch(params, false)));
        server.createContext("/direction/walking", handler(SearchEndpoints::walking));
        server.createContext("/direction/transit", handler(SearchEndpoints::transit));
    }

    static HttpHandler handler(Endpoint endpoint) {
        return ex -> {
            JSONObject reply;
            try {
                reply = endpoint.answer(params(ex));
            } catch (JSONException | RuntimeException e) {
                reply = error(INVALID);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            LocalServer.send(ex, 200, reply.toString().getBytes("UTF-8"));
        };
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static List<JSONObject> load(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(LocalServer.DATA, "search/" + name).toPath()), "UTF-8");
            JSONArray array = new JSONArray(text);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "0").put("info", "OK");
    }

    static JSONObject error(String info) {
        try {
            return new JSONObject().put("status", "1").put("info", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String get(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    static int getInt(Map<String, String> params, String key, int def) {
        String value = get(params, key);
        return value.isEmpty() ? def : Integer.parseInt(value);
    }

    // ---- matching and geometry

    /** Empty and "全国" match every city; otherwise the name (with or without 市), city code or adcode. */
    static boolean inCity(JSONObject item, String city) {
        if (city.isEmpty() || "全国".equals(city)) {
            return true;
        }
        String name = item.optString("city");
        String adcode = item.optString("adcode");
        String prefix = city;
        while (prefix.matches("\\d+") && prefix.endsWith("00")) {
            prefix = prefix.substring(0, prefix.length() - 2);
        }
        return name.equals(city) || name.equals(city + "市") || item.optString("citycode").equals(city)
                || (prefix.matches("\\d+") && adcode.startsWith(prefix));
    }

    static boolean poiMatches(JSONObject poi, String keywords, String types) {
        boolean keywordHit = keywords.isEmpty() || poi.optString("name").contains(keywords)
                || poi.optString("type").contains(keywords) || poi.optString("address").contains(keywords);
        boolean typeHit = types.isEmpty();
        // types is a "|"-separated list of category names; one of them is enough
        for (String type : types.split("\\|")) {
            typeHit |= !type.isEmpty() && poi.optString("type").contains(type);
        }
        return keywordHit && typeHit;
    }

    /** "lon,lat" to {lon, lat}. */
    static double[] point(String lonLat) {
        String[] parts = lonLat.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static String format(double[] p) {
        return p[0] + "," + p[1];
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static double distance(JSONObject item, double[] p) {
        return distance(point(item.optString("location")), p);
    }

    /** The items of one page (page counts from 1). */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- POI search

    static JSONObject placeSearch(Map<String, String> params) throws JSONException {
        String keywords = get(params, "keywords");
        String types = get(params, "types");
        int page = getInt(params, "page", 1);
        int size = getInt(params, "offset", 20);
        if ((keywords.isEmpty() && types.isEmpty()) || page < 1 || size < 1) {
            return error(INVALID);
        }
        String city = get(params, "city");
        String location = get(params, "location");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject poi : load("pois.json")) {
            if (poiMatches(poi, keywords, types) && inCity(poi, city)) {
                hits.add(poi);
            }
        }
        if (!location.isEmpty()) {
            double[] center = point(location);
            for (JSONObject poi : hits) {
                poi.put("distance", Math.round(distance(poi, center)));
            }
            hits.sort(Comparator.comparingLong(poi -> poi.optLong("distance")));
        }
        return ok().put("count", hits.size()).put("pois", new JSONArray(page(hits, page, size)));
    }

    static JSONObject placeDetail(Map<String, String> params) throws JSONException {
        String id = get(params, "id");
        if (id.isEmpty()) {
            return error(INVALID);
        }
        JSONArray pois = new JSONArray();
        for (JSONObject poi : load("pois.json")) {
            if (poi.optString("id").equals(id)) {
                pois.put(poi);
            }
        }
        return ok().put("count", pois.length()).put("pois", pois);
    }

    /** Districts, bus lines, bus stops and POIs in that order, as the datasource list picks them, paged together. */
    static JSONObject complex(Map<String, String> params) throws JSONException {
        String keywords = get(params, "keywords");
        String types = get(params, "types");
        int page = getInt(params, "page", 1);
        int size = getInt(params, "offset", 10);
        String location = get(params, "location");
        // without keyword or type only the stops around a location can be asked (datasource=bus)
        boolean stopsAround = "bus".equals(get(params, "datasource")) && !location.isEmpty();
        if ((keywords.isEmpty() && types.isEmpty() && !stopsAround) || page < 1 || size < 1) {
            return error(INVALID);
        }
        String region = get(params, "region");
        int radius = getInt(params, "radius", 0);
        double[] center = location.isEmpty() ? null : point(location);
        List<String> sources = new ArrayList<>();
        for (String source : get(params, "datasource").split(",")) {
            sources.add(source.trim());
        }
        boolean all = get(params, "datasource").isEmpty();
        List<Object[]> hits = new ArrayList<>();
        if ((all || sources.contains("district")) && types.isEmpty()) {
            for (JSONObject d : load("districts.json")) {
                if (d.optString("name").contains(keywords) && inCity(d, region)) {
                    hits.add(new Object[] {"districts", d});
                }
            }
        }
        if ((all || sources.contains("busline")) && types.isEmpty()) {
            for (JSONObject line : load("buslines.json")) {
                if (line.optString("name").contains(keywords) && inCity(line, region)) {
                    hits.add(new Object[] {"buslines", searchedLine(line, true)});
                }
            }
        }
        if ((all || sources.contains("bus")) && types.isEmpty()) {
            for (JSONObject stop : load("busstops.json")) {
                if (stop.optString("name").contains(keywords) && inCity(stop, region) && near(stop, center, radius)) {
                    hits.add(new Object[] {"busstops", expandStop(stop)});
                }
            }
        }
        if (all || sources.contains("poi")) {
            for (JSONObject poi : load("pois.json")) {
                if (poiMatches(poi, keywords, types) && inCity(poi, region) && near(poi, center, radius)) {
                    if (center != null) {
                        poi.put("distance", Math.round(distance(poi, center)));
                    }
                    hits.add(new Object[] {"pois", poi});
                }
            }
        }
        JSONObject reply = ok().put("count", hits.size());
        for (String key : new String[] {"districts", "buslines", "busstops", "pois"}) {
            reply.put(key, new JSONArray());
        }
        for (Object[] hit : page(hits, page, size)) {
            reply.getJSONArray((String) hit[0]).put(hit[1]);
        }
        return reply;
    }

    static boolean near(JSONObject item, double[] center, int radius) {
        return center == null || radius <= 0 || distance(item, center) <= radius;
    }

    // ---- input tips

    /** Names that start with the typed text: districts, bus lines, bus stops, POIs; those of the city first. At most 10. */
    static JSONObject inputtips(Map<String, String> params) throws JSONException {
        String keywords = get(params, "keywords");
        if (keywords.isEmpty()) {
            return error(INVALID);
        }
        String city = get(params, "city");
        List<JSONObject> inCity = new ArrayList<>();
        List<JSONObject> elsewhere = new ArrayList<>();
        String[][] sources = {{"districts.json", "district"}, {"buslines.json", "busline"},
                {"busstops.json", "bus"}, {"pois.json", "poi"}};
        for (String[] source : sources) {
            for (JSONObject item : load(source[0])) {
                String name = item.optString("name");
                if (!name.startsWith(keywords) && !item.optString("key_name").startsWith(keywords)) {
                    continue;
                }
                JSONObject tip = new JSONObject().put("name", name).put("datasource", source[1])
                        .put("id", item.optString("id", item.optString("adcode")))
                        .put("type", item.optString("type")).put("address", item.optString("address"))
                        .put("city", item.optString("city")).put("district", item.optString("district"))
                        .put("adcode", item.optString("adcode"))
                        .put("location", item.optString("location", item.optString("center")));
                (inCity(item, city) ? inCity : elsewhere).add(tip);
            }
        }
        inCity.addAll(elsewhere);
        return ok().put("count", Math.min(10, inCity.size())).put("tips", new JSONArray(page(inCity, 1, 10)));
    }

    // ---- reverse geocoding

    /**
     * For each point of "lon,lat|lon,lat": the nearest address within REGEO_ADDRESS_RADIUS (else an empty one), its
     * distance, and the POIs around it if poi=true.
     */
    static JSONObject regeo(Map<String, String> params) throws JSONException {
        String location = get(params, "location");
        if (location.isEmpty()) {
            return error(INVALID);
        }
        boolean withPois = "true".equals(get(params, "poi"));
        JSONArray regeocodes = new JSONArray();
        List<JSONObject> addresses = load("addresses.json");
        for (String lonLat : location.split("\\|")) {
            double[] p = point(lonLat);
            if (Math.abs(p[0]) > 180 || Math.abs(p[1]) > 90) {
                return error(INVALID);
            }
            JSONObject nearest = null;
            for (JSONObject address : addresses) {
                if (nearest == null || distance(address, p) < distance(nearest, p)) {
                    nearest = address;
                }
            }
            String province = nearest.optString("province");
            String city = nearest.optString("city");
            JSONObject regeocode = distance(nearest, p) > REGEO_ADDRESS_RADIUS ? new JSONObject().put("formatted_address", "")
                    : new JSONObject(nearest.toString())
                    .put("formatted_address", province + (city.equals(province) ? "" : city)
                            + nearest.optString("district") + nearest.optString("street") + nearest.optString("number"))
                    .put("distance", Math.round(distance(nearest, p)));
            JSONArray pois = new JSONArray();
            if (withPois) {
                List<JSONObject> around = new ArrayList<>();
                for (JSONObject poi : load("pois.json")) {
                    poi.put("distance", Math.round(distance(poi, p)));
                    if (poi.optLong("distance") <= REGEO_POI_RADIUS) {
                        around.add(poi);
                    }
                }
                around.sort(Comparator.comparingLong(poi -> poi.optLong("distance")));
                pois = new JSONArray(around);
            }
            regeocodes.put(regeocode.put("pois", pois));
        }
        return ok().put("regeocodes", regeocodes);
    }

    // ---- bus lines and stops

    static JSONObject stopById(String id) {
        for (JSONObject stop : load("busstops.json")) {
            if (stop.optString("id").equals(id)) {
                return stop;
            }
        }
        throw new IllegalStateException("no bus stop " + id);
    }

    /** The line with its first and last stop, length, polyline and (if withStops) its stops in order. */
    static JSONObject expandLine(JSONObject line, boolean withStops) throws JSONException {
        JSONArray ids = line.getJSONArray("stops");
        JSONArray stops = new JSONArray();
        StringBuilder polyline = new StringBuilder();
        double length = 0;
        double[] last = null;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject stop = new JSONObject(stopById(ids.getString(i)).toString()).put("sequence", i + 1)
                    .put("type", "0");
            double[] p = point(stop.getString("location"));
            length += last == null ? 0 : distance(last, p);
            last = p;
            polyline.append(i == 0 ? "" : ";").append(stop.getString("location"));
            stops.put(stop);
        }
        JSONObject expanded = new JSONObject(line.toString()).put("start_stop", stops.getJSONObject(0).getString("name"))
                .put("end_stop", stops.getJSONObject(stops.length() - 1).getString("name"))
                .put("distance", Math.round(length)).put("polyline", polyline.toString());
        expanded.remove("stops");
        if (withStops) {
            expanded.put("busstops", stops);
        }
        return expanded;
    }

    /** A line as the bus line and stop searches write it: its ends in full-width brackets, "1路（A-B）". */
    static JSONObject searchedLine(JSONObject line, boolean withStops) throws JSONException {
        JSONObject expanded = expandLine(line, withStops);
        return expanded.put("name", expanded.getString("name").replace('(', '（').replace(')', '）'));
    }

    /** The stop with the lines that serve it; a stop served by more than one line is a transfer stop. */
    static JSONObject expandStop(JSONObject stop) throws JSONException {
        JSONArray lines = new JSONArray();
        for (JSONObject line : load("buslines.json")) {
            JSONArray ids = line.getJSONArray("stops");
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getString(i).equals(stop.optString("id"))) {
                    lines.put(searchedLine(line, false));
                }
            }
        }
        return new JSONObject(stop.toString()).put("type", "0").put("buslines", lines).put("transfer", lines.length() > 1);
    }

    /** Lines (lines true) or stops by id, or by a part of their name within the city. */
    static JSONObject busSearch(Map<String, String> params, boolean lines) throws JSONException {
        String id = get(params, "id");
        String keywords = get(params, "keywords");
        int page = getInt(params, "page", 1);
        int size = getInt(params, "offset", 10);
        if ((id.isEmpty() && keywords.isEmpty()) || page < 1 || size < 1) {
            return error(INVALID);
        }
        String city = get(params, "city");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject item : load(lines ? "buslines.json" : "busstops.json")) {
            boolean match = id.isEmpty() ? item.optString("name").contains(keywords) : item.optString("id").equals(id);
            // a lookup by id answers that id, whatever the city
            if (match && (!id.isEmpty() || inCity(item, city))) {
                hits.add(lines ? searchedLine(item, true) : expandStop(item));
            }
        }
        return ok().put("count", hits.size()).put(lines ? "buslines" : "busstops", new JSONArray(page(hits, page, size)));
    }

    // ---- routes

    /** A walk in one straight segment: its length and its time at walking speed. */
    static JSONObject walk(double[] from, double[] to) throws JSONException {
        long length = Math.round(distance(from, to));
        long duration = Math.round(length / WALK_SPEED);
        JSONObject step = new JSONObject().put("instruction", "步行" + length + "米").put("road", "")
                .put("distance", length).put("duration", duration).put("turn", 0)
                .put("polyline", format(from) + ";" + format(to));
        return new JSONObject().put("distance", length).put("duration", duration)
                .put("steps", new JSONArray().put(step));
    }

    static JSONObject walking(Map<String, String> params) throws JSONException {
        double[] from = point(get(params, "origin"));
        double[] to = point(get(params, "destination"));
        return ok().put("paths", new JSONArray().put(walk(from, to)));
    }

    /**
     * For every line with a stop within walking distance of the origin and a later stop (any stop on a
     * loop) within walking distance of the destination: walk, ride, walk, taking the shortest such
     * trip on that line. Strategy 14 (least walking) sorts by walking length, any other by time.
     */
    static JSONObject transit(Map<String, String> params) throws JSONException {
        double[] from = point(get(params, "origin"));
        double[] to = point(get(params, "destination"));
        final boolean leastWalk = getInt(params, "strategy", 0) == 14;
        List<JSONObject> paths = new ArrayList<>();
        for (JSONObject line : load("buslines.json")) {
            JSONObject expanded = expandLine(line, true);
            JSONArray stops = expanded.getJSONArray("busstops");
            JSONObject best = null;
            for (int i = 0; i < stops.length(); i++) {
                for (int j = 0; j < stops.length(); j++) {
                    if (i == j || (j < i && !line.optBoolean("loop"))) {
                        continue;
                    }
                    JSONObject board = stops.getJSONObject(i);
                    JSONObject alight = stops.getJSONObject(j);
                    if (distance(board, from) > MAX_WALK_TO_STOP || distance(alight, to) > MAX_WALK_TO_STOP) {
                        continue;
                    }
                    JSONObject path = busPath(from, to, expanded, stops, i, j);
                    if (best == null || path.getLong("duration") < best.getLong("duration")) {
                        best = path;
                    }
                }
            }
            if (best != null) {
                paths.add(best);
            }
        }
        if (paths.isEmpty()) {
            return error(NO_BUS_ROUTE);
        }
        paths.sort(Comparator.comparingLong(p -> leastWalk ? p.optLong("walk_distance") : p.optLong("duration")));
        return ok().put("count", paths.size()).put("paths", new JSONArray(paths));
    }

    static JSONObject busPath(double[] from, double[] to, JSONObject line, JSONArray stops, int board, int alight)
            throws JSONException {
        JSONObject boardStop = stops.getJSONObject(board);
        JSONObject alightStop = stops.getJSONObject(alight);
        StringBuilder polyline = new StringBuilder();
        double ride = 0;
        double[] last = null;
        int count = 0;
        for (int k = board; ; k = (k + 1) % stops.length()) {
            double[] p = point(stops.getJSONObject(k).getString("location"));
            ride += last == null ? 0 : distance(last, p);
            last = p;
            polyline.append(count++ == 0 ? "" : ";").append(format(p));
            if (k == alight) {
                break;
            }
        }
        JSONObject walkIn = walk(from, point(boardStop.getString("location")))
                .put("origin_name", "起点").put("terminal_name", boardStop.getString("name"));
        JSONObject walkOut = walk(point(alightStop.getString("location")), to)
                .put("origin_name", alightStop.getString("name")).put("terminal_name", "终点");
        long rideTime = Math.round(ride / BUS_SPEED);
        // the route service names a bus line by its number and ends, "1(西单路口东-北京站口东)"; the app adds 路
        JSONObject busline = new JSONObject().put("id", line.getString("id"))
                .put("name", line.getString("name").replace("路(", "("))
                .put("type", line.optString("type")).put("start_time", line.optString("start_time"))
                .put("end_time", line.optString("end_time")).put("distance", Math.round(ride))
                .put("duration", rideTime).put("departure_stop", boardStop).put("arrival_stop", alightStop)
                .put("pass_station_num", count - 2).put("polyline", polyline.toString());
        long walkLength = walkIn.getLong("distance") + walkOut.getLong("distance");
        return new JSONObject().put("distance", walkLength + Math.round(ride)).put("walk_distance", walkLength)
                .put("duration", walkIn.getLong("duration") + rideTime + walkOut.getLong("duration"))
                .put("origin", format(from)).put("destination", format(to))
                .put("steps", new JSONArray()
                        .put(new JSONObject().put("walk", walkIn).put("buslines", new JSONArray().put(busline)))
                        .put(new JSONObject().put("walk", walkOut).put("buslines", new JSONArray())));
    }
}
