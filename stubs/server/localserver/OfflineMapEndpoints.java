// Stand-in for the map SDK's offline-map server: answers the SDK's form POSTs to /config/version
// (the city list's version) and /config/resource (the city list), both built from
// stubs/data/offlinemap/citylist.json, with each city's download url, size and MD5 taken from its
// file in stubs/data/offlinemap/cities/; and serves those files under /offlinemap/, honouring
// "Range: bytes=N-" so that a paused download can go on. Files go out in small pieces with a short
// pause between them, like a slow link, so that a download can be paused midway.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class OfflineMapEndpoints {

    static final File DIR = new File(LocalServer.DATA, "offlinemap");
    static final int PIECE = 4096;
    static final long PIECE_PAUSE_MS = 15;

    static void register(HttpServer server) {
        server.createContext("/config/version", ex -> json(ex, false));
        server.createContext("/config/resource", ex -> json(ex, true));
        server.createContext("/offlinemap/", OfflineMapEndpoints::serveCity);
    }

    /**
     * The version only, or the whole list with each city's url, size and MD5.
     */
    static void json(HttpExchange ex, boolean wholeList) throws IOException {
        try {
            JSONObject list = readList();
            if (!wholeList) {
                JSONObject result = new JSONObject();
                result.put("offlinemap", new JSONObject().put("version", list.getString("version")));
                answer(ex, result);
                return;
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/offlinemap/";
            JSONArray provinces = list.getJSONArray("provinces");
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    String name = (String) city.remove("file");
                    byte[] data = Files.readAllBytes(new File(DIR, "cities/" + name).toPath());
                    city.put("url", base + name);
                    city.put("size", data.length);
                    city.put("md5", DigestUtils.md5Hex(data));
                }
            }
            answer(ex, list);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONObject readList() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DIR, "citylist.json").toPath()), "UTF-8"));
    }

    /**
     * Both forms need the key, a timestamp, a signature and the offline-map operation type.
     */
    static void answer(HttpExchange ex, JSONObject result) throws IOException, JSONException {
        Map<String, String> form = readForm(ex);
        JSONObject reply = new JSONObject();
        if (!"POST".equals(ex.getRequestMethod()) || isEmpty(form.get("ak")) || isEmpty(form.get("ts"))
                || isEmpty(form.get("scode")) || !"offlinemap_with_province_vfour".equals(form.get("opertype"))) {
            reply.put("status", 1).put("info", "INVALID_PARAMS");
        } else {
            reply.put("status", 0).put("result", result);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(body);
            }
            body = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(ex, 200, body);
    }

    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        return NaviEndpoints.form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static void serveCity(HttpExchange ex) throws IOException {
        File f = new File(DIR, "cities/" + new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            LocalServer.send(ex, 416, new byte[0]);
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = from; off < data.length; off += PIECE) {
                os.write(data, off, Math.min(PIECE, data.length - off));
                os.flush();
                Thread.sleep(PIECE_PAUSE_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a paused download)
        }
    }
}
