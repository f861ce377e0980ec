// Stand-in for the street-view server: station lookup (property/nearest, property/nearby,
// property/i/{id}) from the station file stubs/data/streetview/stations.json, plain generated
// panorama images (image/icon/{id}: six square faces side by side; image/tile/{id}: one quarter of
// a face), plain pictures of a station's cameras for the single-camera viewer (image/icon and
// image/tile of the station's "a-b-c" id with the camera's number as b: a 512x382 thumbnail, 512x512
// tiles) and the SDK licence request (streetview/auth), which it always refuses.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every route passes through handle, which sends an exception's text back with status 500, unless
 * the exception is an IOException, which it rethrows. The station file is read again on each
 * request, so edits to it show up without a restart. Image requests must carry a sign parameter:
 * the MD5 hex of the raw query text that comes before it, without the joining character. Each
 * picture is one solid face colour, made darker by the station's position in the file (modulo 6)
 * and by the tile's quarter, and is sent as PNG.
 */
public class StreetViewEndpoints {

    /** A station counts as "here" within this many metres of the point asked about. */
    static final double NEAREST_RANGE = 50;
    static final int FACE = 64;
    static final int TILE = 128;
    /** A camera's picture (the single-camera viewer's icon) and its tiles. */
    static final int CAMERA_ICON_WIDTH = 512;
    static final int CAMERA_ICON_HEIGHT = 382;
    static final int CAMERA_TILE = 512;
    /** Face colours: front, right, back, left, up, down. */
    static final Color[] FACE_COLOURS = {new Color(200, 60, 60), new Color(60, 160, 60), new Color(60, 80, 200),
            new Color(210, 180, 40), new Color(120, 190, 230), new Color(110, 110, 110)};

    static void register(HttpServer server) {
        System.setProperty("java.awt.headless", "true");
        server.createContext("/property/", ex -> handle(ex, StreetViewEndpoints::property));
        server.createContext("/image/", ex -> handle(ex, StreetViewEndpoints::image));
        server.createContext("/streetview/auth", ex -> handle(ex, e -> json(e, new JSONObject()
                .put("status", 1).put("message", "licence refused").toString())));
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    static void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            h.handle(ex);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            LocalServer.send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    static List<JSONObject> stations() throws Exception {
        File f = new File(LocalServer.DATA, "streetview/stations.json");
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }

    static void property(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        List<JSONObject> all = stations();
        if (path.startsWith("/property/i/")) {
            String id = path.substring("/property/i/".length());
            for (JSONObject s : all) {
                if (s.getString("StationID").equals(id)) {
                    json(ex, s.toString());
                    return;
                }
            }
            json(ex, new JSONObject().put("message", "no station " + id).toString());
            return;
        }
        String[] lonlat = q.getOrDefault("lonlat", "").split(",");
        if (lonlat.length != 2) {
            LocalServer.send(ex, 400, "lonlat=LON,LAT".getBytes("UTF-8"));
            return;
        }
        double lon = Double.parseDouble(lonlat[0]);
        double lat = Double.parseDouble(lonlat[1]);
        Map<JSONObject, Double> d = new HashMap<>();
        for (JSONObject s : all) {
            d.put(s, distance(s, lon, lat));
        }
        all.sort((a, b) -> Double.compare(d.get(a), d.get(b)));
        if (path.equals("/property/nearest")) {
            if (all.isEmpty() || d.get(all.get(0)) > NEAREST_RANGE) {
                json(ex, new JSONObject().put("message", "no station here").toString());
            } else {
                json(ex, all.get(0).toString());
            }
        } else if (path.equals("/property/nearby")) {
            double r = Double.parseDouble(q.getOrDefault("r", "500"));
            int size = Integer.parseInt(q.getOrDefault("size", "20"));
            int from = Math.max(0, Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
            JSONArray out = new JSONArray();
            int n = 0;
            for (JSONObject s : all) {
                if (d.get(s) <= r && n++ >= from && out.length() < size) {
                    out.put(s);
                }
            }
            json(ex, out.toString());
        } else {
            LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
        }
    }

    static void image(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = query(ex);
        int signAt = raw == null ? -1 : raw.lastIndexOf("sign=");
        if (signAt < 0 || !md5(raw.substring(0, Math.max(0, signAt - 1))).equals(q.get("sign"))) {
            LocalServer.send(ex, 403, "bad sign".getBytes("UTF-8"));
            return;
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        int index = -1;
        int camera = -1;
        List<JSONObject> all = stations();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getString("StationID").equals(id)) {
                index = i;
            }
            // a camera's picture: the station's id with the camera's number in its middle part
            JSONArray cameras = all.get(i).getJSONArray("Camera");
            for (int c = 0; c < cameras.length(); c++) {
                if (all.get(i).getString("StationID").replaceFirst("-[^-]*-", "-" + cameras.getJSONObject(c).getString("CameraNo") + "-").equals(id)) {
                    index = i;
                    camera = c;
                }
            }
        }
        if (index < 0) {
            LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
            return;
        }
        BufferedImage img;
        if (path.startsWith("/image/icon/") && camera >= 0) {
            img = new BufferedImage(CAMERA_ICON_WIDTH, CAMERA_ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(shade(FACE_COLOURS[camera], index, 0));
            g.fillRect(0, 0, CAMERA_ICON_WIDTH, CAMERA_ICON_HEIGHT);
            g.dispose();
        } else if (path.startsWith("/image/icon/")) {
            img = new BufferedImage(FACE * 6, FACE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            for (int face = 0; face < 6; face++) {
                g.setColor(shade(FACE_COLOURS[face], index, 0));
                g.fillRect(face * FACE, 0, FACE, FACE);
            }
            g.dispose();
        } else if (path.startsWith("/image/tile/")) {
            int face = camera >= 0 ? camera + 1 : Integer.parseInt(q.getOrDefault("face", "1"));
            int quarter = Integer.parseInt(q.getOrDefault("row", "0")) * 2 + Integer.parseInt(q.getOrDefault("col", "0"));
            if (face < 1 || face > 6) {
                LocalServer.send(ex, 404, "no face".getBytes("UTF-8"));
                return;
            }
            int size = camera >= 0 ? CAMERA_TILE : TILE;
            img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(shade(FACE_COLOURS[face - 1], index, quarter));
            g.fillRect(0, 0, size, size);
            g.dispose();
        } else {
            LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        LocalServer.send(ex, 200, out.toByteArray());
    }

    /** Each station and quarter gets its own shade of the face colour. */
    static Color shade(Color c, int station, int quarter) {
        float k = 1f - 0.08f * (station % 6) - 0.04f * quarter;
        return new Color((int) (c.getRed() * k), (int) (c.getGreen() * k), (int) (c.getBlue() * k));
    }

    static double distance(JSONObject s, double lon, double lat) throws JSONException {
        JSONObject p = s.getJSONObject("LonLatShape");
        double dLat = Math.toRadians(p.getDouble("Y") - lat);
        double dLon = Math.toRadians(p.getDouble("X") - lon) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        return NaviEndpoints.form(raw == null ? "" : raw);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void json(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(ex, 200, body.getBytes("UTF-8"));
    }
}
