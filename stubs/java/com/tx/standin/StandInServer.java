/*
 * A plain stand-in of the app's backend, not the real service: sign-in (accounts, tokens, SMS codes,
 * third-party binding), user data, orders and their readings, billing, data blocks (articles, pay
 * types), version data and the web white list, held in memory for the tests and the start command.
 * Static data comes from standin/data.json on the class path. A reading only echoes the order's
 * name, gender and birth time into fixed texts. Billing answers unpaid: only a test's own
 * markOrderPaid pays an order.
 */
package com.tx.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    public static final int PORT = 18621;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /**
     * expires_in is reported as one week, but no token here lapses by time; only expireTokens,
     * logout or reset ends one.
     */
    private static final long EXPIRES_IN = 7 * 24 * 3600;
    private static final Gson GSON = new Gson();
    private static final Set<String> LOGIN_PATHS = new HashSet<>(List.of("v1/pass.authorize/bind.html",
            "v1/pass.authorize/unBind.html", "v1/pass.helper/isAppIdBind.html", "v1/pass.user/info.html",
            "v1/pass.user/edit.html", "v1/pass.user/username.html", "v1/pass.user/password.html",
            "v1/pass.avatar/base64.html", "v1/pass.other/info.html", "v1/pass.other/save.html",
            "v1/pass.login/logout.html", "v1/czsy.order/records.html"));
    private static final String PID = String.valueOf(ProcessHandle.current().pid());
    private static StandInServer instance;

    private final JsonObject data;
    private final Random random = new Random();
    private final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> binds = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonArray versions = new JsonArray();
    private int seq;
    private String failPath;
    private JsonObject failAnswer;

    private StandInServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/data.json"), UTF_8)).getAsJsonObject();
        long end = System.currentTimeMillis() + 10 * 60 * 1000;
        while (true) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", this::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                return;
            } catch (BindException e) {
                // this JVM's server (started in another Robolectric sandbox) is shared; another
                // JVM's test run is waited out
                if (PID.equals(ping())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /**
     * Starts the server once; a later call, or one from another class loader, finds it running.
     * While another JVM holds the port (another test run), waits for it up to ten minutes.
     * The test calls below reach the running server over HTTP, so every loader shares its state.
     */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not listen on " + PORT, e);
            }
        }
        return instance;
    }

    public static void markOrderPaid(String orderSn) {
        call("markOrderPaid", "sn", orderSn);
    }

    /** The last SMS code sent to the mobile, or null. */
    public static String smsCode(String mobile) {
        String code = call("smsCode", "mobile", mobile);
        return code.isEmpty() ? null : code;
    }

    /** Makes the version data offer this version, with an APK file the server serves. */
    public static void offerNewVersion(int versionCode, String versionName, String content, boolean force) {
        call("offerNewVersion", "code", String.valueOf(versionCode), "name", versionName, "content", content,
                "force", String.valueOf(force));
    }

    /** Every token given so far answers error_code 20002 from now on. */
    public static void expireTokens() {
        call("expireTokens");
    }

    public static void reset() {
        call("reset");
    }

    /** The next request whose path contains pathPart gets this answer instead (for error paths). */
    public static void failNext(String pathPart, int errorCode, int status, String msg) {
        call("failNext", "path", pathPart, "code", String.valueOf(errorCode), "status", String.valueOf(status), "msg", msg);
    }

    private static String ping() {
        try {
            return call("ping");
        } catch (IllegalStateException e) {
            return "";
        }
    }

    private static String call(String command, String... keyValues) {
        StringBuilder url = new StringBuilder(BASE + "standin/" + command + "?");
        for (int i = 0; i < keyValues.length; i += 2) {
            url.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], UTF_8)).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in call failed: " + command, e);
        }
    }

    private String control(String command, Map<String, String> p) {
        switch (command) {
            case "ping":
                return PID;
            case "markOrderPaid":
                orders.get(p.get("sn")).addProperty("status", 1);
                break;
            case "smsCode":
                return codes.getOrDefault(p.get("mobile"), "");
            case "offerNewVersion": {
                String versionName = p.get("name");
                // The APK is repeated text, not an installable package. The size and MD5 in the
                // version data are computed from these bytes, so they match it.
                byte[] apk = ("stand-in package " + versionName + "\n").repeat(8000).getBytes(UTF_8);
                String name = "download/txczsy_" + versionName + ".apk";
                files.put(name, apk);
                JsonObject v = new JsonObject();
                v.addProperty("channel", "tx");
                v.addProperty("versionname", versionName);
                v.addProperty("versioncodenow", p.get("code"));
                v.addProperty("versioncodestart", Boolean.parseBoolean(p.get("force")) ? p.get("code") : "0");
                v.addProperty("description", p.get("content"));
                v.addProperty("url", BASE + name);
                v.addProperty("apksize", String.valueOf(apk.length));
                v.addProperty("mdfive", md5(apk));
                versions = new JsonArray();
                versions.add(v);
                break;
            }
            case "failNext":
                failPath = p.get("path");
                failAnswer = answer(Integer.parseInt(p.get("status")), Integer.parseInt(p.get("code")), p.get("msg"), "");
                break;
            case "expireTokens":
                expired.addAll(tokens.keySet());
                tokens.clear();
                break;
            case "reset":
                accounts.clear();
                tokens.clear();
                expired.clear();
                codes.clear();
                binds.clear();
                orders.clear();
                files.clear();
                versions = new JsonArray();
                failPath = null;
                break;
        }
        return "";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p, false);
            String queryAppId = p.get("app_id");
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p, true);
            }
            if (path.startsWith("standin/")) {
                String answer;
                synchronized (this) {
                    answer = control(path.substring(8), p);
                }
                send(ex, "text/plain; charset=utf-8", answer.getBytes(UTF_8));
            } else if (path.startsWith("v1/")) {
                JsonObject answer;
                synchronized (this) {
                    // a request naming two apps is refused, as the app it acts for is unclear
                    answer = queryAppId == null || queryAppId.equals(p.get("app_id")) ? api(path, p) : fail("app_id 不一致");
                }
                send(ex, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
            } else {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                if (file != null) {
                    send(ex, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", file);
                } else if (path.endsWith(".png")) {
                    // A .png path that was never uploaded gets a made-up 48-by-48 picture of one
                    // colour, so every image link resolves.
                    send(ex, "image/png", image(path));
                } else {
                    // Any other path gets a generated page titled after the data block item whose
                    // url matches, or after the path itself.
                    String title = pageTitle(BASE + path);
                    send(ex, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                            + "</title></head><body><h3>" + title + "</h3><p>" + path + "</p></body></html>").getBytes(UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String path, Map<String, String> p) {
        if (failPath != null && path.contains(failPath)) {
            failPath = null;
            return failAnswer;
        }
        JsonObject user = null;
        if ("1".equals(p.get("is_need_access_token"))) {
            String token = p.get("access_token");
            if (expired.contains(token)) {
                return answer(0, 20002, "该帐号已在其他设备登录，请重新登录", "");
            }
            Integer uid = tokens.get(token);
            user = uid == null ? null : accounts.get(uid);
        }
        if (user == null && LOGIN_PATHS.contains(path)) {
            return answer(0, 20000, "您还未登录", "");
        }
        JsonObject order = orders.get(p.get("order_sn"));
        String bind = p.get("appid") + " " + p.get("openid");
        switch (path) {
            case "v1/pass.login/sendVerificationCode.html": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail("请输入正确的手机号");
                }
                // The code is only kept in memory for smsCode to read, and no message is sent. A
                // new code for the same phone replaces the old one.
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(true);
            }
            case "v1/pass.login/verificationCheck.html": {
                String code = codes.get(p.get("phone"));
                return ok(code != null && code.equals(p.get("code")));
            }
            case "v1/pass.verification/mobile.html":
                return ok(find("mobile", p.get("mobile")) != null);
            case "v1/pass.verification/username.html":
                return ok(find("username", p.get("username")) != null);
            case "v1/pass.user/register.html": {
                String mobile = p.getOrDefault("mobile", "");
                if (find("username", p.get("username")) != null) {
                    return fail("用户名已存在");
                }
                if (!mobile.isEmpty() && find("mobile", mobile) != null) {
                    return fail("手机号已注册");
                }
                if (!p.get("password").equals(p.get("pwdconfirm"))) {
                    return fail("两次密码输入不一致");
                }
                JsonObject a = new JsonObject();
                a.addProperty("uid", accounts.size() + 1);
                a.addProperty("username", p.get("username"));
                a.addProperty("nickname", p.get("username"));
                a.addProperty("actual_name", "");
                a.addProperty("avatar", "");
                a.addProperty("mobile", mobile);
                a.addProperty("gender", 0);
                a.addProperty("birthday", 0);
                a.addProperty("password", p.get("password"));
                a.add("extend", new JsonObject());
                accounts.put(a.get("uid").getAsInt(), a);
                return ok(login(a));
            }
            case "v1/pass.login/account.html": {
                JsonObject a = find("username", p.get("username"));
                a = a != null ? a : find("mobile", p.get("username"));
                if (a == null || !a.get("password").getAsString().equals(p.get("password"))) {
                    return fail("用户名或密码错误");
                }
                return ok(login(a));
            }
            case "v1/pass.login/mobile.html": {
                String code = codes.get(p.get("mobile"));
                if (code == null || !code.equals(p.get("captcha"))) {
                    return fail("验证码错误");
                }
                JsonObject a = find("mobile", p.get("mobile"));
                return a == null ? fail("该手机号未注册") : ok(login(a));
            }
            case "v1/pass.login/authorize.html":
                // The appid and openid are taken as sent. Nothing here confirms them with the
                // sign-in provider; a pair bound earlier through bind.html is enough.
                return binds.containsKey(bind) ? ok(login(accounts.get(binds.get(bind)))) : fail("该账号未绑定");
            case "v1/pass.authorize/bind.html":
                binds.put(bind, user.get("uid").getAsInt());
                return ok(true);
            case "v1/pass.authorize/unBind.html":
                binds.remove(bind);
                return ok(true);
            case "v1/pass.helper/isAppIdBind.html":
                for (Map.Entry<String, Integer> e : binds.entrySet()) {
                    if (e.getKey().startsWith(p.get("appid") + " ") && e.getValue() == user.get("uid").getAsInt()) {
                        return ok(true);
                    }
                }
                return ok(false);
            case "v1/pass.user/info.html": {
                JsonObject info = user.deepCopy();
                info.remove("password");
                info.remove("extend");
                JsonObject both = info.deepCopy();
                both.addProperty("status", 1);
                both.add("data", info);
                return ok(both);
            }
            case "v1/pass.user/edit.html":
                for (String key : new String[]{"nickname", "actual_name", "gender", "birthday"}) {
                    String v = p.get(key);
                    if (v != null) {
                        if (v.matches("-?\\d+")) {
                            user.addProperty(key, Long.valueOf(v));
                        } else {
                            user.addProperty(key, v);
                        }
                    }
                }
                return ok(true);
            case "v1/pass.user/username.html": {
                JsonObject other = find("username", p.get("username"));
                if (other != null && other != user) {
                    return fail("用户名已存在");
                }
                user.addProperty("username", p.get("username"));
                return ok(true);
            }
            case "v1/pass.user/password.html":
                if (!p.get("password").equals(p.get("pwdconfirm"))) {
                    return fail("两次密码输入不一致");
                }
                user.addProperty("password", p.get("password"));
                return ok(true);
            case "v1/pass.avatar/base64.html": {
                String name = "upload/avatar_" + user.get("uid").getAsInt() + "_" + (++seq) + ".png";
                files.put(name, Base64.getMimeDecoder().decode(p.get("data")));
                user.addProperty("avatar", BASE + name);
                JsonObject r = new JsonObject();
                r.addProperty("url", BASE + name);
                return ok(r);
            }
            case "v1/pass.other/info.html":
                return ok(user.get("extend"));
            case "v1/pass.other/save.html":
                for (int i = 0; p.containsKey("title[" + i + "][key]"); i++) {
                    user.getAsJsonObject("extend").addProperty(p.get("title[" + i + "][key]"), p.get("title[" + i + "][value]"));
                }
                return ok(true);
            case "v1/pass.login/logout.html":
                tokens.remove(p.get("access_token"));
                return ok(true);
            case "v1/app.datablock/getlist.html": {
                JsonObject v = new JsonObject();
                v.addProperty("status", 1);
                v.addProperty("msg", "");
                // Version data is answered only for bid 109 together with app_id 22. It stays
                // empty until a test calls offerNewVersion.
                v.add("data", "109".equals(p.get("bid")) && "22".equals(p.get("app_id")) ? versions : new JsonArray());
                return ok(v);
            }
            case "v1/app.whitelist/atdomain.html":
                return ok(data.get("whitelist"));
            case "v1/app.datablock/getdata.html": {
                JsonArray all = data.getAsJsonObject("blocks").getAsJsonArray(p.get("bid"));
                JsonArray list = new JsonArray();
                for (int i = 0; all != null && i < all.size() && i < Integer.parseInt(p.get("limit")); i++) {
                    list.add(all.get(i));
                }
                return ok(list);
            }
            case "v1/czsy.order/create.html": {
                if (p.getOrDefault("username", "").isEmpty()) {
                    return fail("请输入姓名");
                }
                JsonObject o = data.getAsJsonObject("order").deepCopy();
                o.addProperty("order_sn", "CZ" + System.currentTimeMillis() / 1000 + (++seq));
                o.addProperty("username", p.get("username"));
                o.addProperty("gender", Integer.parseInt(p.get("gender")));
                o.addProperty("birthday", LocalDate.parse(p.get("birthday")).atTime(Integer.parseInt(p.get("hour")), 0)
                        .atZone(ZoneId.systemDefault()).toEpochSecond());
                o.addProperty("status", 0);
                o.addProperty("uid", user == null ? 0 : user.get("uid").getAsInt());
                orders.put(o.get("order_sn").getAsString(), o);
                JsonObject info = pick(o, "order_sn", "order_title", "business_types", "money", "relation");
                info.add("order_info", pick(o, "username", "gender", "birthday"));
                return ok(info);
            }
            case "v1/czsy.order/reading.html":
                return order == null ? fail("订单不存在") : ok(reading(order));
            case "v1/czsy.order/info.html":
                return order == null ? fail("订单不存在") : ok(pick(order, "order_sn", "money", "status"));
            case "v1/czsy.order/payinfo.html":
                return order == null ? fail("订单不存在") : ok(pick(order, "order_sn", "order_title", "business_types", "money", "relation"));
            case "v1/czsy.pay/launch.html":
                if ("alipay".equals(p.get("paytype"))) {
                    // This order string carries no sign field, unlike an Alipay app order string.
                    // The order stays unpaid, as only markOrderPaid sets its status to 1.
                    return ok("app_id=standin&method=alipay.trade.app.pay&subject=" + URLEncoder.encode(p.get("order_title"), UTF_8)
                            + "&total_amount=" + p.get("money") + "&return_url=" + URLEncoder.encode(p.get("url"), UTF_8));
                } else if ("wxpay".equals(p.get("paytype"))) {
                    JsonObject w = new JsonObject();
                    w.addProperty("appid", "wxstandin");
                    w.addProperty("partnerid", "standin");
                    w.addProperty("prepayid", "wx" + (++seq));
                    w.addProperty("package", "Sign=WXPay");
                    w.addProperty("noncestr", Long.toHexString(random.nextLong()));
                    w.addProperty("timestamp", System.currentTimeMillis() / 1000);
                    // The sign is an MD5 of this object's JSON without any merchant key, not
                    // WeChat Pay's signature.
                    w.addProperty("sign", md5(w.toString().getBytes(UTF_8)));
                    return ok(w);
                }
                return fail("不支持的支付方式");
            case "v1/czsy.order/records.html": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject o : orders.values()) {
                    if (o.get("uid").getAsInt() == user.get("uid").getAsInt()) {
                        mine.add(0, pick(o, "order_sn", "username", "gender", "birthday", "status", "servers_id"));
                    }
                }
                int limit = Integer.parseInt(p.get("limit"));
                int from = (Integer.parseInt(p.get("page")) - 1) * limit;
                JsonObject r = new JsonObject();
                r.add("list", GSON.toJsonTree(mine.subList(Math.min(from, mine.size()), Math.min(from + limit, mine.size()))));
                return ok(r);
            }
            case "v1/czsy.servers/info.html": {
                JsonObject r = new JsonObject();
                for (String id : p.get("ids").split(",")) {
                    if (data.getAsJsonObject("servers").has(id)) {
                        r.add(id, data.getAsJsonObject("servers").get(id));
                    }
                }
                return ok(r);
            }
            default:
                return answer(0, 404, "接口不存在", "");
        }
    }

    private JsonObject find(String key, String value) {
        for (JsonObject a : accounts.values()) {
            if (a.get(key).getAsString().equals(value)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject login(JsonObject account) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, account.get("uid").getAsInt());
        account.addProperty("current_login_ip", "127.0.0.1");
        account.addProperty("current_login_time", System.currentTimeMillis() / 1000);
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("expires_in", EXPIRES_IN);
        return r;
    }

    /** The fixed reading texts with the order's name, gender and birth time written in. */
    private JsonElement reading(JsonObject order) {
        ZonedDateTime birth = Instant.ofEpochSecond(order.get("birthday").getAsLong()).atZone(ZoneId.systemDefault());
        String text = data.get("reading").toString()
                .replace("{name}", escape(order.get("username").getAsString()))
                .replace("{sex}", order.get("gender").getAsInt() == 1 ? "女" : "男")
                .replace("{birth}", birth.getYear() + "年" + birth.getMonthValue() + "月" + birth.getDayOfMonth() + "日 " + birth.getHour() + "时");
        return JsonParser.parseString(text);
    }

    private String pageTitle(String url) {
        for (Map.Entry<String, JsonElement> block : data.getAsJsonObject("blocks").entrySet()) {
            for (JsonElement item : block.getValue().getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                if (o.has("url") && url.equals(o.get("url").getAsString())) {
                    return o.get("title").getAsString();
                }
            }
        }
        return url.substring(BASE.length());
    }

    private static String escape(String s) {
        String json = GSON.toJson(s);
        return json.substring(1, json.length() - 1);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key));
        }
        return o;
    }

    private static JsonObject ok(Object data) {
        return answer(1, 0, "", data);
    }

    private static JsonObject fail(String msg) {
        return answer(0, 0, msg, "");
    }

    private static JsonObject answer(int status, int errorCode, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error_code", errorCode);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static void parse(String text, Map<String, String> into, boolean override) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            if (override) {
                into.put(key, value);
            } else {
                into.putIfAbsent(key, value);
            }
        }
    }

    /** A plain one-colour picture, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }
}
