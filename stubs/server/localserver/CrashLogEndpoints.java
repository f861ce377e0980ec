// Stand-in for the map SDK's log server: /log/crash takes the crash logs that the SDK posts as a
// form (ak, ts, scode, log), keeps them in memory, and lists them, oldest first, as a JSON array to
// a GET of the same path.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashLogEndpoints {

    static final List<String> LOGS = new CopyOnWriteArrayList<>();

    static void register(HttpServer server) {
        server.createContext("/log/crash", CrashLogEndpoints::crash);
    }

    static void crash(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            NaviEndpoints.json(ex, new JSONArray(LOGS).toString());
            return;
        }
        Map<String, String> form = OfflineMapEndpoints.readForm(ex);
        String log = form.get("log");
        if (OfflineMapEndpoints.isEmpty(form.get("ak")) || OfflineMapEndpoints.isEmpty(form.get("ts"))
                || OfflineMapEndpoints.isEmpty(form.get("scode")) || OfflineMapEndpoints.isEmpty(log)) {
            NaviEndpoints.json(ex, "{\"status\":1,\"info\":\"INVALID_PARAMS\"}");
            return;
        }
        LOGS.add(log);
        NaviEndpoints.json(ex, "{\"status\":0}");
    }
}
