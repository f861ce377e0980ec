// Stand-in for the user server behind nordafen_user_url: accounts (seeded from
// stubs/data/user/accounts.json), SMS codes, captchas, reset-mail tokens and sessions are kept in
// memory. SMS codes are not sent anywhere: tests read them from /userstub/sms?tel=..., the
// captcha's text from /userstub/captcha and the logged-in user's id from /userstub/session. The app
// sends no cookies, so a session is kept per client address. Mobile numbers and passwords arrive RSA-encrypted with the public key of
// config.properties (user_rsa_public_key); this server holds its private key.
// Replies: {"status":0|1, "code":"0"|error code, "message":..., user fields} (see unnamed.ResponseParser).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class UserEndpoints {

    /** Private half of user_rsa_public_key (a key made for this stand-in only). */
    static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMYDCNOG+lrUF/xuDuGj7yRPnTSwEw1en6874C7RT/DmuhsiL88TDvnd+1arECE/8qc95CVDppMWk46NV8f6rXls5sTcdM/xTRLcvLJuutwaXy/JRGvHLr1GThizQ15iW8E8nplwdjhMdhylBDkKu9kx1EGUgc/MiVqW6Wyh+2t5AgMBAAECgYAUBpKJ8gi3zuNuICNZJp806OhZP8VtgLhdnIybr4eKMYt42whCxQaqtoyIw1wqQLFlwJimPCVIkuvxatIJ44xPobm882V0QiAlmHVF2q9/023KWITOjyOrIoNd6YGWGyv9wHcmBlZQJtGv/xATCyt48IC9MsGYd4pDeIRGc+EuAQJBAPdj0PngJ7hXmpJ1W1SvgW2TlhQAkUbb0nyFfdJrOJ0FnjWcTxkRpkxnb5nrhpJFh0TWOJuF07ZfkScgMSbKQQkCQQDM50WR10Id6Aocb+ImWgzZsPVjuU5gGkijN6vW0kqqhxOPZOrOL/INlPqSRx5+FNQqudYpsnl+V7Xc3r9CqSLxAkBMVZJf59iZuv5I/slFojnvk8CVP2+US7PxFEe0q7z2RouAw1BszdNgc/Itrk0ByU5p4SfqZSrkdSyWxAomi/XxAkEAuRpkGq/fJq0sFSxtnD/VRAM8au5IA0E7RVdRgStQEGUeIngENmfRvrtK8UIWJcgjMsXW1qxIXP5XaERBe7LXwQJANTxK56sK4wF9BUU9pMrS7Snsu0GAKgxZtySQDNvsGqR0jVy8VvypCASTQc1VjQIcQ7wmPOignkEnqODc6KDSKA==";

    /** After this many wrong passwords a verified captcha must come before each login. */
    static final int CAPTCHA_AFTER = 3;

    static class Account {
        String id;
        String email;
        String mobile;
        String password;
    }

    static class Session {
        String userId;
        String captcha;
        boolean captchaPassed;
        int failures;
    }

    static final List<Account> accounts = new ArrayList<>();
    /** Last code sent to each mobile. */
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Set<String> tokens = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static int nextId = 20001;

    interface Endpoint {
        JSONObject answer(Map<String, String> p, Session s) throws Exception;
    }

    static void register(HttpServer server) {
        System.setProperty("java.awt.headless", "true");
        try {
            JSONArray seed = new JSONArray(new String(Files.readAllBytes(
                    new File(LocalServer.DATA, "user/accounts.json").toPath()), "UTF-8"));
            for (int i = 0; i < seed.length(); i++) {
                JSONObject o = seed.getJSONObject(i);
                Account a = new Account();
                a.id = o.getString("id");
                a.email = o.getString("email");
                a.mobile = o.getString("mobile");
                a.password = o.getString("password");
                accounts.add(a);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Endpoint> routes = new HashMap<>();
        routes.put("/loginApp", UserEndpoints::login);
        routes.put("/logout", (p, s) -> {
            s.userId = null;
            return reply(0, "0", "已退出");
        });
        routes.put("/uc/checkpassword", UserEndpoints::checkPassword);
        routes.put("/uc/bindMobile", UserEndpoints::bindMobile);
        routes.put("/uc/user/checkMobile", (p, s) -> checkFree(byMobile(p.get("mobile"))));
        routes.put("/uc/user/checkUsername", (p, s) -> checkFree(byUsername(p.get("username"))));
        routes.put("/uc/user/doRegister", UserEndpoints::doRegister);
        routes.put("/uc/user/checkValidateCode", UserEndpoints::checkCaptcha);
        routes.put("/uc/user/changePassword", UserEndpoints::changePassword);
        routes.put("/uc/user/resetPwdByMobile", UserEndpoints::resetByMobile);
        routes.put("/uc/user/getToken", (p, s) -> {
            String token = Long.toHexString(random.nextLong());
            tokens.add(token);
            return reply(0, "0", token);
        });
        routes.put("/uc/user/sendResetMail", UserEndpoints::sendResetMail);
        routes.put("/sms/getValidCode", UserEndpoints::sendSms);
        routes.put("/sms/checkValidCode", (p, s) -> codeMatches(p.get("tel"), p.get("code"))
                ? reply(0, "0", "验证码正确") : reply(1, "E0004", "验证码错误"));
        routes.put("/userstub/sms", (p, s) -> reply(0, "0", smsCodes.get(p.get("tel"))));
        routes.put("/userstub/captcha", (p, s) -> reply(0, "0", s.captcha));
        routes.put("/userstub/session", (p, s) -> reply(0, "0", s.userId));
        for (String prefix : new String[]{"/loginApp", "/logout", "/uc/", "/sms/", "/userstub/"}) {
            server.createContext(prefix, ex -> handle(ex, routes));
        }
    }

    static void handle(HttpExchange ex, Map<String, Endpoint> routes) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Session s;
            synchronized (UserEndpoints.class) {
                s = sessions.computeIfAbsent(ex.getRemoteAddress().getAddress().getHostAddress(),
                        k -> new Session());
            }
            if (path.equals("/uc/user/validateCode")) {
                byte[] image;
                synchronized (UserEndpoints.class) {
                    image = captcha(s);
                }
                ex.getResponseHeaders().set("Content-Type", "image/png");
                LocalServer.send(ex, 200, image);
                return;
            }
            Endpoint e = routes.get(path);
            if (e == null) {
                LocalServer.send(ex, 404, "not found".getBytes("UTF-8"));
                return;
            }
            JSONObject answer;
            synchronized (UserEndpoints.class) {
                answer = e.answer(p, s);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            LocalServer.send(ex, 200, answer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            LocalServer.send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** Query and form parameters together. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        for (String raw : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (raw == null) {
                continue;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static JSONObject reply(int status, String code, String message) throws Exception {
        return new JSONObject().put("status", status).put("code", code).put("message", message == null ? "" : message);
    }

    /** Undoes RsaUtil.encryptWithBuiltinKey: hex of RSA/ECB/PKCS1 blocks. Null when it cannot. */
    static String decrypt(String hex) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < hex.length(); i += 256) {
                byte[] block = new byte[128];
                for (int j = 0; j < 128; j++) {
                    block[j] = (byte) Integer.parseInt(hex.substring(i + 2 * j, i + 2 * j + 2), 16);
                }
                out.append(new String(cipher.doFinal(block), "UTF-8"));
            }
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    static Account byUsername(String username) {
        if (username != null && username.contains("@")) {
            for (Account a : accounts) {
                if (a.email.equalsIgnoreCase(username)) {
                    return a;
                }
            }
            return null;
        }
        return byMobile(username);
    }

    static Account byId(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Code "0": nobody has this number or name yet. */
    static JSONObject checkFree(Account a) throws Exception {
        return a == null ? reply(0, "0", "未注册") : reply(0, "E0002", "已注册").put("id", a.id);
    }

    static boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    static JSONObject sendSms(Map<String, String> p, Session s) throws Exception {
        String tel = p.get("tel") == null ? null : decrypt(p.get("tel"));
        if (tel == null || !tel.matches("1\\d{10}")) {
            return reply(1, "E0001", "手机号码错误");
        }
        smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
        return reply(0, "0", "验证码已发送");
    }

    static JSONObject doRegister(Map<String, String> p, Session s) throws Exception {
        String mobile = decrypt(p.getOrDefault("mobile", ""));
        String password = decrypt(p.getOrDefault("password", ""));
        if (mobile == null || password == null) {
            return reply(1, "E0001", "参数错误");
        }
        if (byMobile(mobile) != null) {
            return reply(1, "E0002", "手机号码已被注册");
        }
        if (!codeMatches(mobile, p.get("vCode"))) {
            return reply(1, "E0004", "验证码错误");
        }
        smsCodes.remove(mobile);
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.email = "";
        a.mobile = mobile;
        a.password = password;
        accounts.add(a);
        return reply(0, "0", "注册成功").put("id", a.id);
    }

    static JSONObject login(Map<String, String> p, Session s) throws Exception {
        Account a = byUsername(p.get("username"));
        if ("4".equals(p.get("logintype"))) {
            if (a == null || !codeMatches(a.mobile, p.get("vCode"))) {
                return reply(1, "E0004", "验证码错误");
            }
            smsCodes.remove(a.mobile);
        } else {
            if (s.failures >= CAPTCHA_AFTER && !s.captchaPassed) {
                return reply(1, "E0003", "请输入校验码");
            }
            s.captchaPassed = false;
            String password = decrypt(p.getOrDefault("password", ""));
            if (a == null || !a.password.equals(password)) {
                s.failures++;
                return reply(1, "E0010", "账号或者密码错误");
            }
        }
        s.failures = 0;
        s.userId = a.id;
        return reply(0, "0", "登录成功").put("id", a.id).put("email", a.email).put("mobile", a.mobile);
    }

    static byte[] captcha(Session s) throws IOException {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        s.captcha = text.toString();
        s.captchaPassed = false;
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(s.captcha, 8, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JSONObject checkCaptcha(Map<String, String> p, Session s) throws Exception {
        String code = p.get("vCode");
        s.captchaPassed = s.captcha != null && code != null && s.captcha.equalsIgnoreCase(code);
        return s.captchaPassed ? reply(0, "0", "校验码正确") : reply(1, "E0003", "校验码错误");
    }

    static JSONObject checkPassword(Map<String, String> p, Session s) throws Exception {
        Account a = byId(p.getOrDefault("userId", ""));
        return a != null && a.password.equals(p.get("password"))
                ? reply(0, "0", "密码正确") : reply(1, "E0013", "密码不正确");
    }

    static JSONObject changePassword(Map<String, String> p, Session s) throws Exception {
        Account a = byId(p.getOrDefault("id", ""));
        if (a == null || !a.id.equals(s.userId)) {
            return reply(1, "E0012", "请先登录");
        }
        String old = decrypt(p.getOrDefault("oldPassword", ""));
        String password = decrypt(p.getOrDefault("password", ""));
        if (password == null || !a.password.equals(old)) {
            return reply(1, "E0013", "原密码不正确");
        }
        a.password = password;
        return reply(0, "0", "密码修改成功");
    }

    static JSONObject resetByMobile(Map<String, String> p, Session s) throws Exception {
        String mobile = decrypt(p.getOrDefault("mobile", ""));
        String password = decrypt(p.getOrDefault("password", ""));
        Account a = byMobile(mobile);
        if (a == null || password == null) {
            return reply(1, "E0006", "手机号尚未注册");
        }
        if (!codeMatches(mobile, p.get("vCode"))) {
            return reply(1, "E0004", "验证码错误");
        }
        smsCodes.remove(mobile);
        a.password = password;
        return reply(0, "0", "密码已重置");
    }

    static JSONObject bindMobile(Map<String, String> p, Session s) throws Exception {
        Account a = byId(p.getOrDefault("id", ""));
        String mobile = p.get("mobile");
        if (a == null || !a.id.equals(s.userId)) {
            return reply(1, "E0012", "请先登录");
        }
        if (byMobile(mobile) != null) {
            return reply(1, "E0002", "手机号码已被注册");
        }
        if (!codeMatches(mobile, p.get("vCode"))) {
            return reply(1, "E0004", "验证码错误");
        }
        smsCodes.remove(mobile);
        a.mobile = mobile;
        return reply(0, "0", "绑定成功");
    }

    static JSONObject sendResetMail(Map<String, String> p, Session s) throws Exception {
        if (!tokens.remove(p.getOrDefault("token", ""))) {
            return reply(1, "E0008", "请求已失效,请重试");
        }
        if (byUsername(p.get("email")) == null || !p.get("email").contains("@")) {
            return reply(1, "E0009", "邮箱不存在");
        }
        return reply(0, "0", "邮件已发送");
    }
}
