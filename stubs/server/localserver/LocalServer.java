// Stand-in for the app's servers (user, search, route, trace, street view, offline maps, update):
// one small HTTP server on 127.0.0.1 that the settings point at. Each area adds its endpoints here;
// anything else is served as a file from stubs/data.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class LocalServer {

    public static final int PORT = 8090;
    public static final File DATA = new File(System.getProperty("localserver.data", "stubs/data"));

    private static HttpServer server;

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        // Robolectric loads this class once per sandbox, so the JVM-wide flag says whether another
        // sandbox of this JVM already serves the port.
        if (server != null || Boolean.getBoolean("localserver.started")) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", LocalServer::serveFile);
        // each area's endpoints
        NaviEndpoints.register(server);
        OfflineMapEndpoints.register(server);
        SearchEndpoints.register(server);
        StreetViewEndpoints.register(server);
        TraceEndpoints.register(server);
        AlbetorEndpoints.register(server);
        UserEndpoints.register(server);
        SettingsEndpoints.register(server);
        CrashLogEndpoints.register(server);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("localserver.started", "true");
    }

    static void serveFile(HttpExchange ex) throws IOException {
        File f = new File(DATA, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!f.getPath().startsWith(DATA.getCanonicalPath()) || !f.isFile()) {
            send(ex, 404, "not found".getBytes("UTF-8"));
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("local server on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
