// Stand-in for the navigation SDK's servers: the route service that the navigation engine asks
// through FrameForTBT.requestHttp, and the SDK's licence server, which always refuses.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviEndpoints {

    /** Average driving speed used for the times of a route (km/h). */
    static final double SPEED_KMH = 40;
    /** Strategy of a multiple-route request and the strategies of the routes it gives. */
    static final int MULTIPLE_ROUTES = 6;
    static final int[] MULTIPLE_STRATEGIES = {11, 0, 12};

    static void register(HttpServer server) {
        server.createContext("/navi/route", NaviEndpoints::route);
        server.createContext("/auth/", NaviEndpoints::auth);
    }

    /**
     * Form fields start=lon,lat, way=lon,lat;lon,lat (may be empty), end=lon,lat, strategy. The
     * route runs in straight steps from the start through each waypoint to the end; each step has
     * its length (m) and time (s). Answer: {"status":0,"routes":[{"id","strategy","steps":[{"coords":
     * [[lon,lat],[lon,lat]],"length","time"}]}]}, or {"status":6,"message"} for missing points.
     */
    static void route(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<double[]> points = new ArrayList<>();
        try {
            points.add(lonLat(form.get("start")));
            String way = form.getOrDefault("way", "");
            if (!way.isEmpty()) {
                for (String p : way.split(";")) {
                    points.add(lonLat(p));
                }
            }
            points.add(lonLat(form.get("end")));
        } catch (RuntimeException e) {
            json(ex, "{\"status\":6,\"message\":\"起点或终点无效\"}");
            return;
        }
        int strategy = Integer.parseInt(form.getOrDefault("strategy", "0"));
        int[] strategies = strategy == MULTIPLE_ROUTES ? MULTIPLE_STRATEGIES : new int[]{strategy};
        StringBuilder routes = new StringBuilder();
        for (int id = 0; id < strategies.length; id++) {
            StringBuilder steps = new StringBuilder();
            for (int i = 1; i < points.size(); i++) {
                double[] a = points.get(i - 1);
                double[] b = points.get(i);
                long length = Math.round(distance(a, b));
                long time = Math.round(length / (SPEED_KMH / 3.6));
                steps.append(i == 1 ? "" : ",").append("{\"coords\":[[").append(a[0]).append(',').append(a[1])
                        .append("],[").append(b[0]).append(',').append(b[1]).append("]],\"length\":").append(length)
                        .append(",\"time\":").append(time).append('}');
            }
            routes.append(id == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"strategy\":")
                    .append(strategies[id]).append(",\"steps\":[").append(steps).append("]}");
        }
        json(ex, "{\"status\":0,\"routes\":[" + routes + "]}");
    }

    /** The licence server: every key is refused. */
    static void auth(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        json(ex, "{\"status\":1,\"message\":\"key 无效\"}");
    }

    static double[] lonLat(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }

    /** The pairs of a form body or a raw query, names and values decoded. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void json(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }
}
