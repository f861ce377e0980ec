// Stand-in for the feedback server behind feedback_url: feedback/service/needValidateCode says
// whether the next report needs a captcha (once three reports came in within a minute),
// getValidateCode draws a fresh 4-digit code as a PNG, feedbackCreate checks the report (text,
// contact, the code when one is due) and keeps it in memory. The update JSON and the update file
// are plain files under stubs/data/ixravik_app_update/update/.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SettingsEndpoints {

    static final String BASE = "/feedback/service/";
    /** Reports within this window that make the next one need a captcha. */
    static final int FLOOD_COUNT = 3;
    static final long FLOOD_WINDOW_MS = 60_000;

    /** Each accepted report, as its query parameters. */
    public static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<>();
    static final List<Long> times = new ArrayList<>();
    static final Random random = new Random();
    /** The code last drawn, or null when none is pending. */
    static String code;

    static void register(HttpServer server) {
        server.createContext(BASE + "needValidateCode", ex -> reply(ex, result("0", String.valueOf(captchaDue()), "")));
        server.createContext(BASE + "getValidateCode", SettingsEndpoints::captcha);
        server.createContext(BASE + "feedbackCreate", SettingsEndpoints::create);
    }

    static synchronized boolean captchaDue() {
        long now = System.currentTimeMillis();
        times.removeIf(t -> now - t > FLOOD_WINDOW_MS);
        return times.size() >= FLOOD_COUNT;
    }

    static void captcha(HttpExchange ex) throws IOException {
        String drawn;
        synchronized (SettingsEndpoints.class) {
            drawn = String.format("%04d", random.nextInt(10000));
            code = drawn;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        LocalServer.send(ex, 200, digitsPng(drawn));
    }

    static void create(HttpExchange ex) throws IOException {
        Map<String, String> p = SearchEndpoints.params(ex);
        String content = p.getOrDefault("content", "").trim();
        String contact = p.getOrDefault("contact_content", "").trim();
        synchronized (SettingsEndpoints.class) {
            if (content.isEmpty()) {
                reply(ex, result("1", "", "反馈内容不能为空"));
                return;
            }
            if (contact.isEmpty()) {
                reply(ex, result("1", "", "联系方式不能为空"));
                return;
            }
            if (captchaDue() && (code == null || !code.equals(p.get("validateCode")))) {
                reply(ex, result("1", "", "{\"validateCode\":\"验证码错误\"}"));
                return;
            }
            code = null;
            times.add(System.currentTimeMillis());
            FEEDBACK.add(p);
        }
        reply(ex, result("0", "提交成功", ""));
    }

    static String result(String status, String message, String error) {
        try {
            return new JSONObject().put("status", status).put("message", message).put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(ex, 200, json.getBytes("UTF-8"));
    }

    // ---- captcha picture: the digits as seven-segment strokes, grey on white ----

    static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    static byte[] digitsPng(String digits) throws IOException {
        int w = 96, h = 40;
        byte[] rgb = new byte[w * h * 3];
        java.util.Arrays.fill(rgb, (byte) 0xff);
        for (int i = 0; i < digits.length(); i++) {
            int s = SEGMENTS[digits.charAt(i) - '0'];
            int x = 8 + i * 22, y = 6, dx = 14, dy = 14;
            if ((s & 1) != 0) bar(rgb, w, x, y, dx, 2);
            if ((s & 2) != 0) bar(rgb, w, x + dx - 2, y, 2, dy);
            if ((s & 4) != 0) bar(rgb, w, x + dx - 2, y + dy, 2, dy);
            if ((s & 8) != 0) bar(rgb, w, x, y + 2 * dy - 2, dx, 2);
            if ((s & 16) != 0) bar(rgb, w, x, y + dy, 2, dy);
            if ((s & 32) != 0) bar(rgb, w, x, y, 2, dy);
            if ((s & 64) != 0) bar(rgb, w, x, y + dy - 1, dx, 2);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int row = 0; row < h; row++) {
            raw.write(0);
            raw.write(rgb, row * w * 3, w * 3);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void bar(byte[] rgb, int w, int x, int y, int bw, int bh) {
        for (int j = y; j < y + bh; j++) {
            for (int i = x; i < x + bw; i++) {
                int o = (j * w + i) * 3;
                rgb[o] = rgb[o + 1] = rgb[o + 2] = (byte) 0x55;
            }
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
