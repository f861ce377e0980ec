// Stand-in for the albetor SDK's servers: the report endpoint that takes log uploads (multipart,
// signed with the app's secret) and speed-test results (JSON), the target of speed probes, and the
// tunnel service's local proxy on 127.0.0.1:8123 (sockets that start with "MATO" go to the
// destination registered through HttpHandler, other connections are HTTP proxy requests).
package localserver;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * register hangs report and the probe on the shared HttpServer, then opens the proxy listener,
 * whose thread runs tunnel for each accepted socket on its own daemon thread. report keeps JSON
 * bodies as sent; a multipart body is split on its boundary into named fields plus the last part
 * with a filename. The 32-digit MD5 hex of timestamp, secret and packageName must equal authKey
 * before the gzip file goes into LOGS. tunnel reads four bytes to choose the target, dials it, and
 * pipes each direction on its own thread.
 */
public class AlbetorEndpoints {

    public static final int PROXY_PORT = 8123;
    private static final String API_SECRET = "YOUR_API_SECRET";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Log text of each accepted upload, unzipped. */
    public static final List<String> LOGS = new CopyOnWriteArrayList<>();
    /** Each speed-test report as received (a JSON array). */
    public static final List<String> SPEED_RESULTS = new CopyOnWriteArrayList<>();

    static void register(HttpServer server) throws IOException {
        server.createContext("/albetor/report", AlbetorEndpoints::report);
        server.createContext("/albetor/probe", ex -> LocalServer.send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8)));
        startProxy();
    }

    static void report(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json")) {
            SPEED_RESULTS.add(new String(body, StandardCharsets.UTF_8));
            LocalServer.send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            LocalServer.send(ex, 400, "bad content type".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find() || part.length() < head + 6) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                file = value;
            } else {
                fields.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        String sign = md5Hex(fields.get("timestamp") + API_SECRET + fields.get("packageName"));
        if (!sign.equals(fields.get("authKey"))) {
            LocalServer.send(ex, 403, "bad authKey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null || !"gzip".equals(fields.get("codec"))) {
            LocalServer.send(ex, 400, "no gzip file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(file))) {
            LOGS.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        LocalServer.send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startProxy() throws IOException {
        ServerSocket listener = new ServerSocket(PROXY_PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> tunnel(client), "albetor-tunnel").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "albetor-proxy");
        t.setDaemon(true);
        t.start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            byte[] start = in.readNBytes(4);
            InetSocketAddress target;
            ByteArrayOutputStream first = new ByteArrayOutputStream();
            if ("MATO".equals(new String(start, StandardCharsets.ISO_8859_1))) {
                target = HttpHandler.takeTarget(c.getPort());
            } else {
                // an HTTP proxy request: its line names the absolute URL
                first.write(start);
                int b;
                while ((b = in.read()) >= 0 && b != '\n') {
                    first.write(b);
                }
                first.write('\n');
                String[] line = first.toString("ISO-8859-1").split(" ");
                URI uri = URI.create(line.length > 1 ? line[1] : "");
                target = uri.getHost() == null ? null
                        : InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
            }
            if (target == null) {
                return;
            }
            try (Socket up = new Socket(target.getHostString(), target.getPort())) {
                // Replays the proxy request line already read; after MATO the buffer is empty, so
                // those four bytes never reach the target.
                up.getOutputStream().write(first.toByteArray());
                daemon(() -> pipe(in, up), "albetor-tunnel-up").start();
                pipe(up.getInputStream(), c);
            }
        } catch (IOException e) {
            // the connection ends
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }
}
