// Stand-in for every backend the app calls: the coupon and campaign backend (crm.service.example and
// its sandbox, pre-production and preprod hosts), the voice-call service (voice.example,
// api.voice.example and their sandbox hosts), the image hosts (voz-images.example), the Retrofit
// coupon-book host (crm.sandbox.example) and the web pages on app.example. It listens on 127.0.0.1
// only (HTTPS 443, HTTP 80); the app reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts
// it through -Djavax.net.ssl.trustStore (see stubs/certs.sh). Every reply is computed from the data
// set stubs/server/data.json, which is held in memory and changed as the app acts on it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Locale ES = new Locale("es", "ES");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static final Map<String, Long> TOKENS = new HashMap<>();
    private static boolean started;
    private static JsonObject db;
    private static String caCertPem = "";

    /** A computed reply: HTTP status, content type and body. */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubBackend listening on 127.0.0.1 (https " + httpsPort() + ", http " + httpPort() + ")");
        Thread.currentThread().join();
    }

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        reset();
        try {
            SSLContext ssl = sslContext();
            HttpsServer https = bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort()), 64));
            if (https != null) {
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https);
            }
            HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort()), 64));
            if (http != null) serve(http);
        } catch (Exception e) {
            throw new IllegalStateException("StubBackend could not start: " + e, e);
        }
        started = true;
    }

    /** Reloads the data file into memory and forgets issued API tokens. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                String file = System.getProperty("stub.data", "stubs/server/data.json");
                db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("StubBackend could not read its data file: " + e, e);
            }
            long now = System.currentTimeMillis();
            for (JsonElement e : db.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("redeemed_hours_ago")) {
                    c.addProperty("redeemed_at", now - c.get("redeemed_hours_ago").getAsLong() * 3600_000L);
                    c.remove("redeemed_hours_ago");
                }
            }
            TOKENS.clear();
        }
    }

    private static int httpsPort() { return Integer.getInteger("stub.https.port", 443); }
    private static int httpPort() { return Integer.getInteger("stub.http.port", 80); }

    private interface Binder<T> { T create() throws Exception; }

    /** A port already taken is reported and skipped: another running stand-in is then serving it. */
    private static <T> T bind(Binder<T> b) throws Exception {
        try {
            return b.create();
        } catch (BindException e) {
            System.err.println("StubBackend: port in use, assuming another stand-in serves it (" + e.getMessage() + ")");
            return null;
        }
    }

    /** Threads made while starting inherit daemon status, so the server never keeps a test JVM alive. */
    private static void serve(HttpServer server) throws InterruptedException {
        server.createContext("/", StubBackend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start, "stub-backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-certs/server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        } catch (java.io.FileNotFoundException e) {
            throw new IllegalStateException("keystore " + path + " missing: run stubs/certs.sh first", e);
        }
        Certificate cert = ks.getCertificate("server");
        caCertPem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static void handle(HttpExchange ex) {
        Reply r;
        try {
            JsonObject p = params(ex);
            synchronized (LOCK) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, obj("success", false, "message", "Error interno del servidor"));
        }
        if (Boolean.getBoolean("stub.verbose"))
            System.err.println("StubBackend " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status);
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Query parameters and body fields in one object; the body may be JSON or form-encoded. */
    private static JsonObject params(HttpExchange ex) throws Exception {
        JsonObject p = new JsonObject();
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    p.add(e.getKey(), e.getValue());
            } catch (Exception ignored) {
                // A malformed JSON body carries no usable fields.
            }
        } else if (!body.isEmpty()) {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, JsonObject p) throws Exception {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.addProperty(k, v);
        }
    }

    /**
     * JSON reply. Several callers URL-decode the whole body, so '+' and '%' are written as JSON
     * escapes (they only occur inside strings here), which every JSON parser reads back unchanged.
     */
    private static Reply json(int status, JsonElement body) {
        String s = GSON.toJson(body).replace("+", "\\u002B").replace("%", "\\u0025");
        return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonElement body) { return json(200, body); }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + s + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return json(404, obj("success", false, "message", "Ruta no encontrada"));
    }

    // ------------------------------------------------------------------------------------------
    // Routing

    private static Reply route(String method, String path, JsonObject p, Headers h) throws Exception {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Matcher m;
        if ((m = match("/api/coupon/check/(.+)", path)) != null) return check(m.group(1));
        if (path.equals("/api/coupon/check_new")) return checkNew(str(p, "code", "value", "coupon", "cupon", "unicode"));
        if (path.equals("/api/coupon/token/create")) return token();
        if ((m = match("/api/coupon/redeem/(.+)", path)) != null) return redeem(m.group(1), p, h);
        if ((m = match("/api/coupon/(suspend|expire)/(.+)", path)) != null) return unlink(m.group(1), m.group(2));
        if ((m = match("/api/set/coupon(?:/(.+))?", path)) != null) return setUserCoupon(m.group(1), p);
        if (path.equals("/api/create/users")) return createUser(p);
        if (path.equals("/api/payjoy/validate/service")) return checkBlacklist(str(p, "number"));
        if (path.equals("/api/payjoy/store/phone_number")) return storeBlacklist(str(p, "number"));
        if (path.equals("/api/payjoy/validate/status/devicetag")) return checkTag(str(p, "devicetag"));
        if (path.equals("/api/dispatchSingle")) return dispatchSingle(p, h);
        if ((m = match("/api/validate/(.+)", path)) != null) return nutriValidate(m.group(1), p);
        if (path.equals("/api/wallia/redeem")) return walliaRedeem(p);
        if (path.equals("/api/ticket/products")) return products(str(p, "key"));
        if (path.equals("/api/ticket/validate")) return ticketValidate(p);
        if (path.equals("/api/logTickets")) return logTicket(p);
        if (path.equals("/api/emergency/set-phones")) return setPhones(p);
        if (path.equals("/api/emergency/send-message")) return sendMessage(p);
        if ((m = match("/api/emergency/getStatusBE/(.+)", path)) != null) return statusBE(m.group(1));
        if ((m = match("/api/emergency/services(?:/(.+))?", path)) != null) return emergencyServices(m.group(1));
        if (path.equals("/api/coppel/cupones")) return json(db.getAsJsonArray("cuponera"));
        if (path.equals("/api/coppel/register")) return coppelRegister(p);
        if ((m = match("/api/coppel/coupon/(\\d+)", path)) != null) return coppelCoupon(str(p, "coupon"));
        if ((m = match("/api/check-coupon/(.+)", path)) != null) return vozCheckCoupon(m.group(1));
        if (path.endsWith("/POST_MakeCall.php")) return makeCall(p);
        if (path.endsWith("/POST_getImageFromCoupon.php")) return imageName(str(p, "CouponCode", "coupon"));
        if (path.endsWith("/POST_ValidateCouponV2.php")) return vozLogIn(p);
        if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)")) return image(path);
        if (path.startsWith("/legal/")) return legal();
        if ((m = match("/formulario/(.+)", path)) != null) return webForm(m.group(1), p);
        return notFound();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ------------------------------------------------------------------------------------------
    // Coupon check, token, redeem, suspend/expire

    /** GET /api/coupon/check/{code}: always HTTP 200; failures carry the coupon's real state. */
    private static Reply check(String code) {
        JsonObject c = coupon(code);
        String why = refusal(c);
        JsonObject r = obj("app_version", db.get("app_version"));
        if (why != null) {
            r.addProperty("success", false);
            r.addProperty("status", why);
            r.addProperty("message", refusalMessage(why));
            return json(r);
        }
        JsonObject camp = campaign(c);
        JsonArray benefits = new JsonArray();
        for (JsonElement g : camp.getAsJsonArray("groups")) {
            JsonObject grp = g.getAsJsonObject();
            JsonArray apps = new JsonArray();
            for (JsonElement a : grp.getAsJsonArray("applications")) {
                JsonObject app = a.getAsJsonObject();
                apps.add(obj("application_id", num(app, "id"), "application", s(app, "name"), "mb", num(app, "mb"),
                        "hours", num(app, "hours"), "hours_activate", num(app, "hours_activate")));
            }
            benefits.add(obj("group_id", num(grp, "group_id"), "group_name", s(grp, "group_name"),
                    "group_type", s(grp, "group_type"), "applications", apps));
        }
        r.addProperty("success", true);
        r.addProperty("status", s(c, "state"));
        r.addProperty("message", "Cupón válido");
        r.addProperty("type", s(camp, "type"));
        r.add("benefits", benefits);
        r.add("campaign", obj("id", num(camp, "id"), "name", s(camp, "name"), "form_url", s(camp, "form_url"),
                "show_form", num(camp, "show_form"), "form_url_end", s(camp, "form_url_end"),
                "redeem_type", s(camp, "redeem_type"), "logo", s(camp, "logo")));
        r.add("coupon", obj("id", String.valueOf(num(c, "id")), "code", s(c, "code")));
        return json(r);
    }

    /** Why a coupon cannot be redeemed, as the check endpoint names it; null when it can. */
    private static String refusal(JsonObject c) {
        if (c == null) return "El cupón no existe";
        switch (s(c, "state")) {
            case "en_uso": return "En uso";
            case "expirado": return "Expirado";
            case "suspendido": return "Suspendido";
            default: return campaignEnded(campaign(c)) ? "Expirado" : null;
        }
    }

    private static String refusalMessage(String why) {
        switch (why) {
            case "En uso": return "Este cupón ya fue utilizado previamente";
            case "Expirado": return "Este cupón ya ha expirado";
            case "Suspendido": return "Este cupón ya fue suspendido";
            default: return "El cupón no existe";
        }
    }

    private static Reply token() {
        String t = randomString(40);
        TOKENS.put(t, System.currentTimeMillis() + 3600_000L);
        return json(obj("access_token", t, "token_type", "Bearer", "expires_in", 3600));
    }

    private static boolean tokenValid(JsonObject p, Headers h) {
        String t = h.getFirst("Authorization");
        if (t == null || t.isEmpty()) t = str(p, "access_token", "api_token", "apiToken", "token");
        if (t == null) return false;
        t = t.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        Long exp = TOKENS.get(t);
        return exp != null && exp > System.currentTimeMillis();
    }

    /** /api/coupon/redeem/{code}: needs a token from token/create; marks the coupon used. */
    private static Reply redeem(String code, JsonObject p, Headers h) {
        if (!tokenValid(p, h)) return json(obj("status", false, "message", "Token inválido o expirado"));
        JsonObject c = coupon(code);
        String why = refusal(c);
        if (why != null) {
            if ("Expirado".equals(why) && c != null) c.addProperty("state", "expirado");
            return json(obj("status", false, "message", refusalMessage(why)));
        }
        JsonObject camp = campaign(c);
        JsonObject group = camp.getAsJsonArray("groups").get(0).getAsJsonObject();
        String gid = str(p, "group_id", "groupId");
        for (JsonElement g : camp.getAsJsonArray("groups"))
            if (String.valueOf(num(g.getAsJsonObject(), "group_id")).equals(gid)) group = g.getAsJsonObject();
        c.addProperty("state", "en_uso");
        c.addProperty("redeemed_at", System.currentTimeMillis());
        c.addProperty("group_id", num(group, "group_id"));
        c.addProperty("vpn_username", s(c, "code"));
        c.addProperty("vpn_password", randomString(12));
        c.add("redemption", p.deepCopy());
        return json(redeemReply(c, group, "Cupón redimido con éxito"));
    }

    private static JsonObject redeemReply(JsonObject c, JsonObject group, String message) {
        JsonObject camp = campaign(c);
        JsonObject comp = byId("companies", num(camp, "company_id"));
        JsonArray apps = new JsonArray();
        for (JsonElement a : group.getAsJsonArray("applications")) {
            JsonObject app = a.getAsJsonObject();
            apps.add(obj("id", num(app, "id"), "name", s(app, "name"), "hours", num(app, "hours"), "mb_max", num(app, "mb"),
                    "logo", s(app, "logo"), "android_package_names", s(app, "android_package_names")));
        }
        JsonArray groups = new JsonArray();
        groups.add(obj("group_id", num(group, "group_id"), "group_name", s(group, "group_name"),
                "group_type", s(group, "group_type"), "applications", apps));
        JsonObject server = camp.getAsJsonObject("server");
        JsonObject r = obj("status", true, "message", message,
                "data_vpn", obj("username", s(c, "vpn_username"), "password", s(c, "vpn_password")),
                "company", obj("name", s(comp, "name"), "logo", s(comp, "logo")),
                "campaign", obj("id", num(camp, "id"), "name", s(camp, "name"),
                        "start_date", dashDate(s(camp, "start_date")), "end_date", dashDate(s(camp, "end_date")),
                        "start_date_es", longDate(s(camp, "start_date")), "end_date_es", longDate(s(camp, "end_date")),
                        "mb_maximum", num(camp, "mb_maximum"), "media_type", s(camp, "media_type"), "media", s(camp, "media"),
                        "background_color", s(camp, "background_color"), "text_color", s(camp, "text_color"),
                        "accentuation_color", s(camp, "accentuation_color"), "terms_conditions", s(camp, "terms_conditions"),
                        "redeem_type", s(camp, "redeem_type"), "logo", s(camp, "logo")),
                "servers", obj("name", s(server, "name"), "remote", s(server, "remote"), "port", num(server, "port"),
                        "ca_cert", caCertPem),
                "application_groups", groups,
                "applications", apps,
                "coupon", obj("id", String.valueOf(num(c, "id")), "code", s(c, "code")));
        JsonObject voz = vozInfo(c);
        if (voz != null) r.add("publifon-voz", voz);
        return r;
    }

    private static JsonObject vozInfo(JsonObject c) {
        JsonObject camp = campaign(c);
        if (!camp.has("voice")) return null;
        JsonObject v = camp.getAsJsonObject("voice");
        return obj("Hours_Valid", String.valueOf(num(v, "hours_valid")), "HomeUrl", s(v, "home_image"),
                "EndingDate", s(camp, "end_date"), "campaignId", String.valueOf(num(camp, "id")));
    }

    /** /api/coupon/suspend/{username} and /api/coupon/expire/{username}; username is data_vpn.username. */
    private static Reply unlink(String kind, String username) {
        JsonObject c = null;
        for (JsonElement e : db.getAsJsonArray("coupons"))
            if (username.equalsIgnoreCase(s(e.getAsJsonObject(), "vpn_username"))) c = e.getAsJsonObject();
        if (c == null) c = coupon(username);
        if (c == null) return json(obj("status", false, "message", "Usuario no encontrado"));
        String state = s(c, "state");
        boolean suspend = kind.equals("suspend");
        if (state.equals("en_uso")) {
            c.addProperty("state", suspend ? "suspendido" : "expirado");
            c.addProperty(suspend ? "suspended_at" : "expired_at", System.currentTimeMillis());
            return json(obj("status", true, "message", suspend ? "Cupón suspendido" : "Cupón expirado"));
        }
        if (state.equals(suspend ? "suspendido" : "expirado"))
            return json(obj("status", true, "message", suspend ? "El cupón ya estaba suspendido" : "El cupón ya estaba expirado"));
        if (state.equals("disponible"))
            return json(obj("status", false, "message", "El cupón no ha sido redimido"));
        return json(obj("status", false, "message", state.equals("expirado")
                ? "El cupón ya está expirado" : "El cupón ya está suspendido"));
    }

    // ------------------------------------------------------------------------------------------
    // Users, blacklist, device tags, single dispatch

    private static Reply setUserCoupon(String id, JsonObject p) {
        if (id == null) id = str(p, "id", "user_id", "idUser");
        JsonObject u = id == null ? null : byId("users", toInt(id));
        if (u == null) return json(obj("success", false, "message", "Usuario no encontrado"));
        String code = str(p, "coupon", "cupon");
        JsonObject c = code == null ? null : coupon(code);
        if (c == null) return json(obj("success", false, "message", "El cupón no existe"));
        u.addProperty("coupon", s(c, "code"));
        return json(obj("success", true, "message", "Cupón asignado al usuario", "data", obj("id", num(u, "id"), "coupon", s(c, "code"))));
    }

    private static Reply createUser(JsonObject p) {
        String name = str(p, "fullname"), phone = str(p, "phone_number");
        if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty())
            return json(obj("success", false, "message", "Faltan datos del usuario"));
        JsonObject u = null;
        for (JsonElement e : db.getAsJsonArray("users"))
            if (phone.equals(s(e.getAsJsonObject(), "phone_number"))) u = e.getAsJsonObject();
        if (u == null) {
            u = obj("id", nextId("users"), "coupon", "");
            db.getAsJsonArray("users").add(u);
        }
        for (String k : new String[]{"fullname", "birthday", "tag", "gender_id", "phone_number"})
            if (p.has(k)) u.add(k, p.get(k));
        return json(obj("success", true, "message", "Usuario registrado", "data", obj("id", num(u, "id"), "fullname", s(u, "fullname"))));
    }

    private static boolean blacklisted(String number) {
        for (JsonElement e : db.getAsJsonArray("blacklist")) if (e.getAsString().equals(number)) return true;
        return false;
    }

    private static Reply checkBlacklist(String number) {
        if (number == null || number.isEmpty()) return json(obj("result", true, "message", "Número inválido"));
        boolean listed = blacklisted(number);
        return json(obj("result", listed, "message", listed
                ? "El número " + number + " no puede recibir este servicio" : "Número válido"));
    }

    private static Reply storeBlacklist(String number) {
        if (number == null || number.isEmpty()) return json(obj("success", false, "message", "Número inválido"));
        if (!blacklisted(number)) db.getAsJsonArray("blacklist").add(number);
        return json(obj("success", true, "message", "Número registrado en la lista de bloqueo"));
    }

    private static Reply checkTag(String tag) {
        for (JsonElement e : db.getAsJsonArray("device_tags")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "devicetag").equals(tag)) {
                boolean active = t.get("active").getAsBoolean();
                return json(obj("result", active, "message", active ? "Dispositivo activo" : "Dispositivo bloqueado"));
            }
        }
        if (tag == null || tag.isEmpty()) return json(obj("result", false, "message", "Dispositivo no registrado"));
        // A tag seen for the first time is activated now: this answer is false (the app records
        // the activation on the device), later checks of the tag answer true.
        db.getAsJsonArray("device_tags").add(obj("devicetag", tag, "active", true));
        return json(obj("result", false, "message", "Dispositivo activado"));
    }

    /** /api/dispatchSingle: with a known dispatcher key, hands out one free coupon of the dispatch pool. */
    private static Reply dispatchSingle(JsonObject p, Headers h) {
        String key = str(p, "key");
        if (key == null) key = h.getFirst("key");
        boolean known = false;
        for (JsonElement e : db.getAsJsonArray("dispatcher_keys")) known |= e.getAsString().equals(key);
        if (!known) return json(obj("success", false, "message", "Llave de despacho inválida"));
        JsonObject c = takeFromPool("dispatch", -1);
        if (c == null) return json(obj("success", false, "message", "No hay cupones disponibles"));
        return json(obj("success", true, "message", "Cupón asignado", "data",
                obj("id", num(c, "id"), "name", s(c, "code"), "campaign_id", num(c, "campaign_id"))));
    }

    // ------------------------------------------------------------------------------------------
    // Retrofit Api (crm.sandbox.example): api/coppel/register, api/coppel/coupon/{type}, api/coppel/cupones

    private static Reply coppelRegister(JsonObject p) {
        String name = str(p, "fullname"), birthday = nz(str(p, "birthday"));
        if (name == null || name.trim().isEmpty()) return json(obj("success", false, "message", "Faltan datos del usuario"));
        JsonObject u = null;
        for (JsonElement e : db.getAsJsonArray("users"))
            if (name.equals(s(e.getAsJsonObject(), "fullname")) && birthday.equals(s(e.getAsJsonObject(), "birthday"))) u = e.getAsJsonObject();
        if (u != null) return json(obj("success", true, "message", "El usuario ya estaba registrado"));
        db.getAsJsonArray("users").add(obj("id", nextId("users"), "fullname", name, "birthday", birthday,
                "gender_id", toInt(nz(str(p, "gender_id"))), "coupon", ""));
        return json(obj("success", true, "message", "Registro exitoso"));
    }

    /** api/coppel/coupon/{type} with {"coupon"}: whether the code can be redeemed, and whose it is. */
    private static Reply coppelCoupon(String code) {
        JsonObject c = coupon(nz(code));
        if (c == null) return json(obj("success", false, "message", "Cupón no existente", "data", JsonNull.INSTANCE));
        String why = refusal(c);
        if (why != null) return json(obj("success", false, "message", refusalMessage(why), "data", JsonNull.INSTANCE));
        JsonObject holder = null;
        for (JsonElement e : db.getAsJsonArray("users"))
            if (s(c, "code").equalsIgnoreCase(s(e.getAsJsonObject(), "coupon"))) holder = e.getAsJsonObject();
        return json(obj("success", true, "message", "Cupón válido", "data", obj("id", holder == null ? 0 : num(holder, "id"),
                "fullname", holder == null ? "" : s(holder, "fullname"), "coupon_id", num(c, "id"))));
    }

    // ------------------------------------------------------------------------------------------
    // QR, Nutri links, Wallia, tickets

    /** /api/coupon/check_new: a registration QR value, or a coupon code checked like check/{code}. */
    private static Reply checkNew(String value) {
        if (value != null) {
            for (JsonElement e : db.getAsJsonArray("qr_codes")) {
                JsonObject q = e.getAsJsonObject();
                if (!s(q, "value").equals(value)) continue;
                JsonObject camp = byId("campaigns", num(q, "campaign_id"));
                if (campaignEnded(camp))
                    return json(obj("success", false, "message", "La campaña de este código ya terminó", "form_url", "",
                            "coupon", obj("id", "0"), "campaign", obj("show_form", 0, "form_url", "", "form_url_end", "")));
                return json(obj("success", true, "message", "Código QR válido", "form_url", s(camp, "form_url"),
                        "showForm", num(q, "show_form"), "showTutorial", num(q, "show_tutorial"),
                        "coupon", obj("id", "0"),
                        "campaign", obj("id", num(camp, "id"), "show_form", num(camp, "show_form"),
                                "form_url", s(camp, "form_url"), "form_url_end", s(camp, "form_url_end"))));
            }
        }
        JsonObject c = value == null ? null : coupon(value);
        String why = refusal(c);
        JsonObject camp = c == null ? null : campaign(c);
        return json(obj("success", why == null, "status", why == null ? s(c, "state") : why,
                "message", why == null ? "Cupón válido" : refusalMessage(why),
                "form_url", camp == null ? "" : s(camp, "form_url"),
                "coupon", obj("id", c == null ? "0" : String.valueOf(num(c, "id"))),
                "campaign", camp == null ? obj("show_form", 0, "form_url", "", "form_url_end", "")
                        : obj("id", num(camp, "id"), "show_form", num(camp, "show_form"),
                        "form_url", s(camp, "form_url"), "form_url_end", s(camp, "form_url_end"))));
    }

    /** /api/validate/{uniqueid}: a Nutri link gets one coupon of its campaign's pool, once. */
    private static Reply nutriValidate(String uniqueid, JsonObject p) {
        JsonObject link = null;
        for (JsonElement e : db.getAsJsonArray("nutri_links"))
            if (s(e.getAsJsonObject(), "uniqueid").equals(uniqueid)) link = e.getAsJsonObject();
        if (link == null) return json(obj("success", false, "message", "El enlace no es válido", "data", JsonNull.INSTANCE));
        JsonObject c = s(link, "coupon").isEmpty() ? takeFromPool("qr", num(link, "campaign_id")) : coupon(s(link, "coupon"));
        if (c == null) return json(obj("success", false, "message", "No hay cupones disponibles", "data", JsonNull.INSTANCE));
        link.addProperty("coupon", s(c, "code"));
        link.add("user", p.deepCopy());
        return json(obj("success", true, "message", "Cupón asignado", "code", s(c, "code"),
                "data", obj("id", num(c, "id"), "name", s(c, "code"))));
    }

    /** /api/wallia/redeem: registers the QR user and gives them one coupon of the QR campaign. */
    private static Reply walliaRedeem(JsonObject p) {
        String unicode = str(p, "unicode");
        JsonObject qr = null;
        for (JsonElement e : db.getAsJsonArray("qr_codes"))
            if (s(e.getAsJsonObject(), "value").equals(unicode)) qr = e.getAsJsonObject();
        if (qr == null) return json(obj("success", false, "message", "Código QR no válido"));
        String phone = str(p, "mobileNumber");
        JsonObject u = null;
        String uid = str(p, "userID");
        if (uid != null && !uid.equals("0")) u = byId("users", toInt(uid));
        if (u == null && phone != null)
            for (JsonElement e : db.getAsJsonArray("users"))
                if (phone.equals(s(e.getAsJsonObject(), "phone_number"))) u = e.getAsJsonObject();
        if (u == null) {
            u = obj("id", nextId("users"), "coupon", "");
            db.getAsJsonArray("users").add(u);
        }
        u.addProperty("fullname", (nz(str(p, "firstName")) + " " + nz(str(p, "lastName"))).trim());
        if (phone != null) u.addProperty("phone_number", phone);
        if (p.has("email")) u.add("email", p.get("email"));
        if (p.has("cp")) u.add("cp", p.get("cp"));
        JsonObject c = coupon(s(u, "coupon"));
        if (c == null || num(c, "campaign_id") != num(qr, "campaign_id")) c = takeFromPool("qr", num(qr, "campaign_id"));
        if (c == null) return json(obj("success", false, "message", "No hay cupones disponibles"));
        u.addProperty("coupon", s(c, "code"));
        return json(obj("success", true, "message", "Registro exitoso", "newCoupon", s(c, "code"),
                "userID", String.valueOf(num(u, "id"))));
    }

    private static Reply products(String key) {
        for (JsonElement e : db.getAsJsonArray("stores")) {
            JsonObject st = e.getAsJsonObject();
            if (!s(st, "key").equalsIgnoreCase(nz(key))) continue;
            JsonArray list = new JsonArray();
            for (JsonElement pe : st.getAsJsonArray("products")) {
                JsonObject pr = pe.getAsJsonObject();
                if (num(pr, "status") != 1) continue;
                list.add(obj("id", num(pr, "id"), "store_id", num(pr, "store_id"), "name", s(pr, "name"),
                        "status", num(pr, "status"), "aliasses", pr.get("aliasses")));
            }
            return json(obj("success", true, "message", "", "data", obj("rfc", s(st, "rfc"), "products", list)));
        }
        return json(obj("success", false, "message", "Tienda no encontrada"));
    }

    /** /api/ticket/validate: one coupon per purchase ticket with an active product. */
    private static Reply ticketValidate(JsonObject p) {
        String ticket = str(p, "ticket_id");
        if (ticket == null || ticket.isEmpty()) return json(obj("status", false, "message", "Ticket inválido"));
        for (JsonElement e : db.getAsJsonArray("tickets"))
            if (s(e.getAsJsonObject(), "ticket_id").equals(ticket))
                return json(obj("status", false, "message", "Este ticket ya fue registrado"));
        JsonObject product = null;
        int pid = toInt(str(p, "product_id"));
        for (JsonElement e : db.getAsJsonArray("stores"))
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("products"))
                if (num(pe.getAsJsonObject(), "id") == pid) product = pe.getAsJsonObject();
        if (product == null || num(product, "status") != 1) return json(obj("status", false, "message", "Producto no válido"));
        JsonObject c = takeFromPool("ticket", num(product, "campaign_id"));
        if (c == null) return json(obj("status", false, "message", "No hay cupones disponibles"));
        db.getAsJsonArray("tickets").add(obj("ticket_id", ticket, "product_id", pid,
                "client_id", toInt(str(p, "client_id")), "coupon", s(c, "code")));
        return json(obj("status", true, "message", "Ticket registrado", "data", obj("coupon_id", num(c, "id"), "coupon", s(c, "code"))));
    }

    private static Reply logTicket(JsonObject p) {
        JsonObject entry = p.deepCopy();
        entry.addProperty("id", nextId("ticket_logs"));
        entry.addProperty("at", Instant.now().toString());
        db.getAsJsonArray("ticket_logs").add(entry);
        return json(obj("success", true, "message", "Registro guardado", "id", num(entry, "id")));
    }

    // ------------------------------------------------------------------------------------------
    // Emergency button

    private static Reply setPhones(JsonObject p) {
        JsonObject c = couponByIdOrCode(str(p, "cupon_id", "coupon_id", "cupon"));
        if (c == null) return json(obj("success", false, "message", "El cupón no existe"));
        JsonArray phones = new JsonArray();
        if (p.has("phones") && p.get("phones").isJsonArray())
            for (JsonElement e : p.getAsJsonArray("phones")) {
                String ph = e.getAsString().replaceAll("[\\s-]", "");
                if (!ph.matches("\\d{10}")) return json(obj("success", false, "message", "Teléfono inválido: " + ph));
                phones.add(ph);
            }
        if (phones.size() == 0) return json(obj("success", false, "message", "Debes enviar al menos un teléfono"));
        c.add("phones", phones);
        if (!c.has("remaining_attempts")) c.addProperty("remaining_attempts", attempts(c));
        return json(obj("success", true, "message", "Contactos guardados", "data", obj("cupon_id", num(c, "id"), "phones", phones)));
    }

    private static int attempts(JsonObject c) {
        JsonObject camp = campaign(c);
        return camp.has("emergency_attempts") ? num(camp, "emergency_attempts") : 0;
    }

    /** /api/emergency/send-message: sends to the saved contacts and counts remaining_attempts down. */
    private static Reply sendMessage(JsonObject p) {
        JsonObject c = couponByIdOrCode(str(p, "cupon", "coupon", "cupon_id"));
        if (c == null) return json(obj("success", false, "message", "El cupón no existe"));
        if (!s(c, "state").equals("en_uso")) return json(obj("success", false, "message", "El cupón no está activo"));
        JsonArray phones = c.has("phones") ? c.getAsJsonArray("phones") : new JsonArray();
        if (phones.size() == 0) return json(obj("success", false, "message", "No tienes contactos de emergencia registrados"));
        int left = c.has("remaining_attempts") ? num(c, "remaining_attempts") : attempts(c);
        if (left <= 0) return json(obj("success", false, "message", "Ya no tienes envíos disponibles", "remaining_attempts", 0));
        c.addProperty("remaining_attempts", left - 1);
        String lat = nz(str(p, "latitude", "lat")), lng = nz(str(p, "longitude", "lng"));
        db.getAsJsonArray("emergency_messages").add(obj("coupon", s(c, "code"), "phones", phones.deepCopy(),
                "latitude", lat, "longitude", lng, "text", "Necesito ayuda. Mi ubicación: " + lat + ", " + lng,
                "at", Instant.now().toString()));
        return json(obj("success", true, "message", "Mensajes enviados", "remaining_attempts", left - 1));
    }

    private static Reply statusBE(String id) {
        JsonObject c = couponByIdOrCode(id);
        if (c == null) return json(obj("success", false, "message", "El cupón no existe"));
        int left = c.has("remaining_attempts") ? num(c, "remaining_attempts") : attempts(c);
        return json(obj("success", true, "message", "", "data", obj("cupon_id", num(c, "id"), "remaining_attempts", left,
                "phones", c.has("phones") ? c.get("phones") : new JsonArray())));
    }

    private static Reply emergencyServices(String id) {
        int campaignId = -1;
        if (id != null) {
            JsonObject c = couponByIdOrCode(id);
            campaignId = c != null ? num(c, "campaign_id") : toInt(id);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("emergency_services"))
            if (campaignId < 0 || num(e.getAsJsonObject(), "campaign_id") == campaignId) list.add(e);
        return json(obj("success", true, "data", list));
    }

    // ------------------------------------------------------------------------------------------
    // Voice service

    /** Why a voice coupon cannot place calls now: {message, date}; null when it can. */
    private static String[] vozRefusal(JsonObject c) {
        if (c == null || !campaign(c).has("voice")) return new String[]{"Cupón invalido", ""};
        JsonObject camp = campaign(c);
        String state = s(c, "state");
        if (state.equals("disponible")) return new String[]{"El cupón no ha sido activado", ""};
        if (campaignEnded(camp)) return new String[]{"Campaña expirada", longDate(s(camp, "end_date"))};
        long end = c.has("redeemed_at") ? c.get("redeemed_at").getAsLong()
                + num(camp.getAsJsonObject("voice"), "hours_valid") * 3600_000L : 0;
        String endText = end == 0 ? "" : longDate(Instant.ofEpochMilli(end).atZone(ZoneId.systemDefault()).toLocalDate().toString());
        if (state.equals("suspendido")) return new String[]{"Cupón invalido", endText};
        if (state.equals("expirado") || end < System.currentTimeMillis()) {
            c.addProperty("state", "expirado");
            return new String[]{"Cupon expirado", endText};
        }
        return null;
    }

    /** POST_MakeCall.php (form: coupon, destinationNumber, lat, lng). */
    private static Reply makeCall(JsonObject p) {
        JsonObject c = coupon(nz(str(p, "coupon")));
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String[] why = vozRefusal(c);
        // An emergency-button coupon in use calls 911 from its panic screen.
        if (c != null && s(campaign(c), "redeem_type").equals("boton_emergencia") && s(c, "state").equals("en_uso")
                && "911".equals(str(p, "destinationNumber"))) why = null;
        if (why != null) return json(obj("Valid", false, "Success", false, "message", why[0], "date", why[1], "no_error", "0"));
        String number = nz(str(p, "destinationNumber"));
        if (!number.matches("\\d{3,4}|\\d{10,14}"))
            return json(obj("Valid", false, "Success", false, "message", "Numero invalido", "date", now, "no_error", "0"));
        int id = nextId("calls");
        db.getAsJsonArray("calls").add(obj("id", id, "coupon", s(c, "code"), "destinationNumber", number,
                "lat", nz(str(p, "lat")), "lng", nz(str(p, "lng")), "at", now));
        return json(obj("Valid", true, "Success", true, "message", "Llamada en proceso", "date", now, "no_error", "0", "call_id", id));
    }

    /** POST_getImageFromCoupon.php (form: CouponCode): plain-text name of the campaign's home image. */
    private static Reply imageName(String code) {
        JsonObject c = coupon(nz(code));
        if (c == null || !campaign(c).has("voice")) return text(s(db, "default_home_image"));
        return text(s(campaign(c).getAsJsonObject("voice"), "home_image"));
    }

    /** POST_ValidateCouponV2.php (form: phoneNumber, CouponCode, device, tokenFirebase, lat, lng). */
    private static Reply vozLogIn(JsonObject p) {
        JsonObject c = coupon(nz(str(p, "CouponCode")));
        String why = refusal(c);
        if (why == null && !campaign(c).has("voice")) why = "El cupón no existe";
        if (why != null) return json(obj("Success", false, "Valid", false, "message", refusalMessage(why)));
        c.addProperty("state", "en_uso");
        c.addProperty("redeemed_at", System.currentTimeMillis());
        c.addProperty("vpn_username", s(c, "code"));
        c.add("redemption", p.deepCopy());
        return json(obj("Success", true, "Valid", true, "message", "Cupón válido", "publifon-voz", vozInfo(c)));
    }

    /** GET api.voice.example/api/check-coupon/{code}: whether the coupon can place calls now. */
    private static Reply vozCheckCoupon(String code) {
        JsonObject c = coupon(code);
        String[] why = vozRefusal(c);
        JsonObject r = obj("Valid", why == null, "message", why == null ? "Cupón válido" : why[0], "date", why == null ? "" : why[1]);
        if (c != null && campaign(c).has("voice")) r.add("publifon-voz", vozInfo(c));
        return json(r);
    }

    // ------------------------------------------------------------------------------------------
    // Images and pages

    /** Small solid images for every picture URL the data names, and the voice home images. */
    private static Reply image(String path) throws Exception {
        Color color = null;
        Matcher m = match("/v3_beta/secciones/home/(\\d+)/android/[a-z]+\\.jpg", path);
        Matcher n = match("/v3_beta/secciones/home/([^/]+)", path);
        for (JsonElement e : db.getAsJsonArray("campaigns")) {
            JsonObject camp = e.getAsJsonObject();
            if (!camp.has("voice")) continue;
            if ((m != null && m.group(1).equals(String.valueOf(num(camp, "id"))))
                    || (n != null && n.group(1).equals(s(camp.getAsJsonObject("voice"), "home_image"))))
                color = Color.decode(s(camp, "background_color"));
        }
        if (color == null && dataMentions(db, path)) color = new Color(path.hashCode() & 0xFFFFFF);
        if (color == null) return new Reply(404, "text/plain; charset=utf-8", "Imagen no encontrada".getBytes(StandardCharsets.UTF_8));
        boolean jpg = path.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g");
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpg ? "jpg" : "png", out);
        return new Reply(200, jpg ? "image/jpeg" : "image/png", out.toByteArray());
    }

    private static boolean dataMentions(JsonElement e, String path) {
        if (e.isJsonPrimitive()) {
            String v = e.getAsString();
            return v.startsWith("http") && v.endsWith(path);
        }
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (dataMentions(x, path)) return true;
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (dataMentions(x.getValue(), path)) return true;
        return false;
    }

    private static Reply legal() {
        StringBuilder b = new StringBuilder("<h1>Términos y condiciones</h1>");
        for (JsonElement e : db.getAsJsonArray("campaigns"))
            b.append("<h2>").append(s(e.getAsJsonObject(), "name")).append("</h2>").append(s(e.getAsJsonObject(), "terms_conditions"));
        return html(b.toString());
    }

    /** A campaign's form posts its fields to the end page, so the browser lands on exactly form_url_end; the answers are kept. */
    private static Reply webForm(String which, JsonObject p) {
        if (which.equals("fin")) {
            if (p.size() > 0) db.getAsJsonArray("form_answers").add(p);
            return html("<h1>¡Gracias!</h1><p>Tus respuestas se registraron.</p>");
        }
        JsonObject camp = byId("campaigns", toInt(which));
        if (camp == null) return notFound();
        return html("<h1>" + s(camp, "name") + "</h1><form action=\"" + s(camp, "form_url_end") + "\" method=\"post\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + nz(str(p, "id")) + "\">"
                + "<label>Nombre <input name=\"nombre\"></label><button type=\"submit\">Enviar</button></form>");
    }

    // ------------------------------------------------------------------------------------------
    // Data helpers

    private static JsonObject coupon(String code) {
        if (code == null || code.isEmpty()) return null;
        for (JsonElement e : db.getAsJsonArray("coupons"))
            if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject couponByIdOrCode(String v) {
        if (v == null) return null;
        JsonObject c = v.matches("\\d+") ? byId("coupons", Integer.parseInt(v)) : null;
        return c != null ? c : coupon(v);
    }

    private static JsonObject campaign(JsonObject coupon) {
        return byId("campaigns", num(coupon, "campaign_id"));
    }

    private static boolean campaignEnded(JsonObject camp) {
        return LocalDate.parse(s(camp, "end_date")).isBefore(LocalDate.now());
    }

    /** Takes the first free coupon of a pool (optionally of one campaign) and marks it assigned. */
    private static JsonObject takeFromPool(String pool, int campaignId) {
        for (JsonElement e : db.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "pool").equals(pool) && !c.get("assigned").getAsBoolean() && s(c, "state").equals("disponible")
                    && (campaignId < 0 || num(c, "campaign_id") == campaignId) && !campaignEnded(campaign(c))) {
                c.addProperty("assigned", true);
                return c;
            }
        }
        return null;
    }

    private static JsonObject byId(String list, int id) {
        for (JsonElement e : db.getAsJsonArray(list))
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private static int nextId(String list) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(list)) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    /** "2030-12-31" as "31-diciembre-2030" (read by the app with dd-MMM-yyyy, Spanish). */
    private static String dashDate(String iso) {
        return LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy", ES));
    }

    /** "2030-12-31" as "31 de diciembre de 2030". */
    private static String longDate(String iso) {
        return LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", ES));
    }

    private static String randomString(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    /** First present, non-null field among the names, as text. */
    private static String str(JsonObject p, String... keys) {
        for (String k : keys)
            if (p.has(k) && !p.get(k).isJsonNull())
                return p.get(k).isJsonPrimitive() ? p.get(k).getAsString() : p.get(k).toString();
        return null;
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static int toInt(String v) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return -1; }
    }

    private static String nz(String v) { return v == null ? "" : v; }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
