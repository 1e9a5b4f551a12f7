/*
 * Stand-in for the app's API server, on the JDK's HttpServer. It keeps its state in memory, seeded
 * from data.properties beside it (sign salt, franchisees, car types, service hotline, users), checks
 * each sign, and answers every Engine call with the status codes the screens handle.
 * Sent codes are not texted: they go to standard output and to sms(mobile).
 *   java stubs/server/apiserver/ApiServer.java [port] [data file]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ApiServer {

    static final long CODE_RESEND_MS = 60_000, CODE_VALID_MS = 600_000;

    final Properties data = new Properties();
    final String salt;
    final Map<String, String> franchisees = new TreeMap<>(), carTypes = new TreeMap<>();
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, sent at}
    final Map<String, Map<String, String>> enrolments = new HashMap<>();
    final List<String> uploads = new ArrayList<>();
    final Path uploadDir;
    final HttpServer http;

    public ApiServer(int port, Path dataFile) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        salt = data.getProperty("salt");
        for (String key : data.stringPropertyNames()) {
            String[] k = key.split("\\.", 2);
            if (k[0].equals("franchisee")) franchisees.put(k[1], data.getProperty(key));
            if (k[0].equals("cartype")) carTypes.put(k[1], data.getProperty(key));
            if (k[0].equals("user")) {
                String[] f = data.getProperty(key).split(",", -1);
                addUser(k[1], f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
            }
        }
        uploadDir = Files.createTempDirectory("uploads");
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/index.php/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.properties"));
        System.out.println("API stand-in on http://localhost:" + server.port() + "/index.php/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to a mobile, as its owner would read it. */
    public synchronized String sms(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    void addUser(String id, String mobile, String password, String nickname, String type, String alipay,
                 String userMoney, String commission, String frozenMoney) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("user_id", id);
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("nickname", nickname);
        u.put("user_type", type);
        u.put("alipay", alipay);
        u.put("user_money", userMoney);
        u.put("commission", commission);
        u.put("frozen_money", frozenMoney);
        users.put(id, u);
    }

    Map<String, String> userByMobile(String mobile) {
        for (Map<String, String> u : users.values()) {
            if (u.get("mobile").equals(mobile)) return u;
        }
        return null;
    }

    static Map<String, String> profile(Map<String, String> u) {
        Map<String, String> p = new LinkedHashMap<>(u);
        p.remove("password");
        return p;
    }

    /** The app signs with md5(head + salt + tail), in lowercase hex. */
    String sign(String head, String tail) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((head + salt + tail).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 0 when the code sent to the mobile is right and fresh, else the status to answer. */
    int checkCode(String mobile, String code) {
        String[] sent = codes.get(mobile);
        if (sent == null) return 203;
        if (!sent[0].equals(code)) return 101;
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_VALID_MS) return 201;
        return 0;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Object[] answer;
        try {
            String path = ex.getRequestURI().getPath();
            answer = call(path.substring(path.lastIndexOf('/') + 1), ex);
        } catch (Exception e) {
            answer = new Object[]{100, e.toString(), ""};
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", answer[0]);
        out.put("msg", answer[1]);
        out.put("result", answer[2]);
        byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    Object[] call(String name, HttpExchange ex) throws Exception {
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (name.equals("upImg")) return upImg(ex.getRequestHeaders().getFirst("Content-Type"), raw);
        Map<String, String> f = form(new String(raw, StandardCharsets.UTF_8));
        String mobile = f.getOrDefault("mobile", ""), code = f.get("code"), pwd = f.get("password");
        Map<String, String> user = users.get(f.get("user_id"));
        switch (name) {
            case "login": {
                if (!sign(mobile, pwd).equals(f.get("sign"))) return fail("sign");
                Map<String, String> u = userByMobile(mobile);
                if (u == null) return new Object[]{1080, "no such user", ""};
                if (!u.get("password").equals(pwd)) return new Object[]{1081, "wrong password", ""};
                return ok(profile(u));
            }
            case "sendIdenCode": {
                if (!mobile.matches("1[3-9]\\d{9}") || !sign(mobile, code).equals(f.get("sign"))) return fail("sign");
                String[] sent = codes.get(mobile);
                if (sent != null && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_RESEND_MS) {
                    return new Object[]{107, "sent less than a minute ago", ""};
                }
                codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("SMS to " + mobile + ": code " + code);
                return ok("");
            }
            case "register": {
                if (!sign(mobile, code + pwd).equals(f.get("sign"))) return fail("sign");
                if (userByMobile(mobile) != null) return new Object[]{102, "mobile registered", ""};
                int c = checkCode(mobile, code);
                if (c != 0) return new Object[]{c, "code", ""};
                codes.remove(mobile);
                String id = String.valueOf(users.size() + 1);
                addUser(id, mobile, pwd, f.get("nickname"), "0", f.get("alipay"), "0.00", "0.00", "0.00");
                return ok(profile(users.get(id)));
            }
            case "forgetPwd": {
                if (!sign(mobile, code + pwd).equals(f.get("sign"))) return fail("sign");
                Map<String, String> u = userByMobile(mobile);
                if (u == null) return new Object[]{1080, "no such user", ""};
                int c = checkCode(mobile, code);
                if (c != 0) return new Object[]{c, "code", ""};
                codes.remove(mobile);
                u.put("password", pwd);
                return ok("");
            }
            case "getUserMoney": {
                if (!sign(f.get("user_id"), "").equals(f.get("sign"))) return fail("sign");
                if (user == null) return new Object[]{201, "no such user", ""};
                Map<String, String> money = new LinkedHashMap<>();
                for (String k : new String[]{"user_money", "commission", "frozen_money"}) money.put(k, user.get(k));
                return ok(money);
            }
            case "tiXian": {
                String amount = f.get("money");
                if (!sign(f.get("user_id"), amount).equals(f.get("sign"))) return fail("sign");
                if (user == null) return new Object[]{201, "no such user", ""};
                BigDecimal want = new BigDecimal(amount), has = new BigDecimal(user.get("commission"));
                if (want.signum() <= 0 || user.get("alipay").isEmpty()) return fail("amount or alipay");
                if (want.compareTo(has) > 0) return new Object[]{202, "beyond commission", ""};
                user.put("commission", has.subtract(want).setScale(2).toPlainString());
                // In this stub a withdrawal pays nothing: it only lowers the stored commission and
                // prints the payee.
                System.out.println("Paid " + amount + " to Alipay " + user.get("alipay"));
                return ok("");
            }
            case "updateUserInfo": {
                if (user == null) return new Object[]{201, "no such user", ""};
                String nickname = f.getOrDefault("nickname", ""), alipay = f.getOrDefault("alipay", "");
                if (nickname.isEmpty() && alipay.isEmpty()) return fail("nothing to change");
                if (!nickname.isEmpty()) user.put("nickname", nickname);
                if (!alipay.isEmpty()) user.put("alipay", alipay);
                return ok("");
            }
            case "getCharge":
                return ok(Map.of("kf_tel", data.getProperty("hotline")));
            case "loadCarType":
                return ok(carTypes);
            case "enroll": {
                String fid = null;
                for (String id : franchisees.keySet()) {
                    if (sign(mobile, id).equals(f.get("key"))) fid = id;
                }
                if (fid == null) return new Object[]{106, "no such franchisee", ""};
                if (enrolments.containsKey(mobile)) return new Object[]{201, "mobile enrolled", ""};
                for (String k : new String[]{"sfz_imga", "sfz_imgb", "jsimg", "xsimg_a", "xsimg_b"}) {
                    if (!uploads.contains(f.get(k))) return fail(k + " not uploaded");
                }
                if (user == null || !carTypes.containsKey(f.get("cartype"))) return fail("user or car type");
                f.put("fid", fid);
                enrolments.put(mobile, f);
                System.out.println("Enrolled " + f);
                return ok("");
            }
            default:
                return new Object[]{404, "no such call", ""};
        }
    }

    Object[] upImg(String contentType, byte[] raw) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"img\"")) continue;
            String file = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String stored = "uploads/" + (uploads.size() + 1) + "_" + Paths.get(file).getFileName();
            Files.write(uploadDir.resolve(stored.substring(8)), content);
            uploads.add(stored);
            return ok(List.of(stored));
        }
        return fail("no img");
    }

    static Object[] ok(Object result) {
        return new Object[]{200, "ok", result};
    }

    static Object[] fail(String why) {
        return new Object[]{100, why, ""};
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        if (o instanceof Number) return o.toString();
        return '"' + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
