/*
 * Stand-in for the app's backend server: the REST API behind ServerConfig's base URL, as the
 * app's request and response models define it. A small working server on loopback built on
 * the JDK's com.sun.net.httpserver and Gson. It keeps all state in memory, seeded from
 * backend-data.json beside this file, and computes every answer from the request and that state.
 */
package com.norvefen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP calls from one JsonObject of seed data plus in-memory maps, with one
 * handler per exact path registered in the routes map during construction. serve normalizes the
 * path, parse turns the query string and the form or multipart body into a Req, and the handler
 * then runs while holding the server's lock, so handlers and the synchronized test accessors never
 * interleave. Handlers refuse by throwing Fail, which serve turns into a {status, message} body
 * with HTTP 200. Money moves through charge, which writes the shared transaction log that the
 * history, summary, leaderboard and payment-check routes read back.
 */
public final class BackendServer {
    /** Both texts the app's PIN dialogs look for ("wrong pin", "maaf pin") and its top-up dialog ("insufficient balance"). */
    private static final String WRONG_PIN = "Maaf PIN yang Anda masukkan salah (wrong pin)";
    private static final String NO_BALANCE = "insufficient balance: saldo Anda tidak mencukupi";
    /**
     * Transaction types that /transaction/summary counts as income; every other successful type
     * counts as spending.
     */
    private static final Set<String> INCOME = new HashSet<>(Arrays.asList("DEBIT", "P2P_RECEIVED"));
    /** Paths the app calls before login or with a null token. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/api/user/login", "/api/user/register",
            "/api/v2/verification/check", "/api/v2/verification/resend", "/api/v2/verification/verify",
            "/api/user/verify", "/api/user/verify/resend", "/api/security_questions", "/api/user/passcode/reset",
            "/bank/list", "/api/shipping/couriers", "/api/shipping/couriers/cities", "/bank/web", "/bank/return"));

    /**
     * One route's logic: it returns the JSON answer, or a JSON string primitive that serve sends
     * as an HTML page, and it refuses by throwing Fail.
     */
    private interface Handler {
        JsonElement handle(Req r);
    }

    /** One request: query string, form or multipart fields (a missing key reads as ""), files, and the session user. */
    private static final class Req {
        /**
         * Query-string fields go in first and body fields after, so a key sent in both places
         * takes the body's value.
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * Multipart parts that carry a filename attribute, keyed by the part's name, holding their
         * exact bytes.
         */
        final Map<String, byte[]> files = new HashMap<>();
        /**
         * The stored user record itself, not a copy, so handlers change state by writing into it;
         * it stays null on PUBLIC paths.
         */
        JsonObject user;
        /** This server as the app reached it ("http://host:port"), for the links it hands out. */
        String base;

        /**
         * Trims the value, so " 5000 " reads as "5000" and a field of only spaces counts as
         * missing in has.
         */
        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !get(k).isEmpty();
        }

        /**
         * Falls back to def when the field is missing or is not a whole number: "abc" or "1.5"
         * both give def.
         */
        int num(String k, int def) {
            return toInt(get(k), def);
        }
    }

    /** Ends a handler with {status, message}. */
    private static final class Fail extends RuntimeException {
        /**
         * The status value of the answer body, such as ERROR or SESSION_EXPIRED.
         */
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    /**
     * Runs the HTTP exchanges; a cached pool adds a thread per concurrent request, while serve's
     * lock still runs their handlers one at a time.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Exact path to handler; filled only in the constructor, before the server starts accepting
     * requests.
     */
    private final Map<String, Handler> routes = new HashMap<>();
    /**
     * Source of verification codes, temporary passcodes, payment codes, unique top-up codes and
     * access tokens.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The whole seed data parsed from backend-data.json; handlers read and change it in place, so
     * each server instance starts from the file and then drifts from it.
     */
    private final JsonObject d;
    /**
     * users, comments, replies and schedules are the live arrays inside d, not copies; log and
     * wishlist start empty and exist only in memory.
     */
    private final JsonArray users, comments, replies, schedules, log = new JsonArray(), wishlist = new JsonArray();
    /**
     * Every notification for every user, oldest first, each tagged with the recipient (_to) and
     * sender (_sender) user ids.
     */
    private final List<JsonObject> notifs = new ArrayList<>();
    /** Push messages sent through GCM: {_to: device token, the data extras}. */
    private final List<JsonObject> pushes = new ArrayList<>();
    /** access token -> user; inquiry id -> {_user, data}. */
    private final Map<String, JsonObject> tokens = new HashMap<>(), pending = new HashMap<>();
    /** phone -> open verification code; phone -> last code sent by SMS (verification code or temporary passcode). */
    private final Map<String, String> otp = new HashMap<>(), sms = new HashMap<>();
    /**
     * preVerified holds phones whose code passed /api/v2/verification/verify and that registration
     * then marks verified; usedVouchers holds voucher codes already redeemed by anyone.
     */
    private final Set<String> preVerified = new HashSet<>(), usedVouchers = new HashSet<>();
    /** "post:<id>" / "comment:<id>" -> ids of the users who like it. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** post id -> user id -> poll option id. */
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    /** Uploaded images, served back at their path. */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * One counter for all generated ids (users, accounts, log entries, comments, replies,
     * notifications, inquiries), so generated ids never repeat each other; the first one handed
     * out is 1001.
     */
    private long seq = 1000;
    /** trx id -> what completes the purchase once the bank approves a web-bank payment. */
    private final Map<String, Runnable> settle = new HashMap<>();

    /**
     * Loads the data before registering routes because shopRoutes and contentRoutes read it to
     * pre-store images, and starts the server last so no request can reach an empty route table.
     * If backend-data.json is not beside the class, construction throws.
     */
    private BackendServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            d = new JsonParser().parse(in).getAsJsonObject();
        }
        users = arr("users");
        comments = arr("comments");
        replies = arr("replies");
        schedules = arr("bill_schedules");
        userRoutes();
        moneyRoutes();
        shopRoutes();
        contentRoutes();
        // Binds to the loopback interface only; backlog 0 leaves the queue length to the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path; serve does all dispatching itself.
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh server (state from the data file) on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /**
     * The port actually bound, which is how a caller learns the free port chosen by start(0).
     */
    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * Stops at once without waiting for exchanges in progress, then interrupts the pool's threads.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Port from args[0], else the system property backend.port, else 8080. */
    public static void main(String[] args) throws IOException {
        // A port argument that is not a number throws NumberFormatException before anything
        // starts.
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** The outside world for tests: the last code the server sent by SMS to this phone (null if none). */
    public synchronized String lastVerificationCode(String phone) {
        // The code stays here after it is used, since checkOtp clears only otp; a passcode reset
        // also writes its temporary passcode here.
        return sms.get(phone);
    }

    /** The outside world for tests: the wallet balance of the user with this phone. */
    public synchronized long balance(String phone) {
        JsonObject u = userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        return lng(wallet(u), "balance");
    }

    /** The outside world for tests: the push device token that this phone's user registered ("" if none). */
    public synchronized String deviceToken(String phone) {
        // An unknown phone also gives "", because s treats a null record as empty.
        return s(userByPhone(phone), "device_token");
    }

    /** The outside world for tests: the data of each push message sent to the device this phone registered, oldest first. */
    public synchronized List<Map<String, String>> pushes(String phone) {
        List<Map<String, String>> out = new ArrayList<>();
        // With no registered device nothing matches, so the list is empty; pushes sent to an
        // earlier token are left out once the user registers a new one.
        String device = deviceToken(phone);
        for (JsonObject m : pushes) {
            if (device.isEmpty() || !device.equals(s(m, "_to"))) continue;
            Map<String, String> data = new LinkedHashMap<>();
            // Drops the routing key and keeps the data; every value notify stores is a string, so
            // getAsString does not fail here.
            for (Map.Entry<String, JsonElement> e : m.entrySet()) if (!"_to".equals(e.getKey())) data.put(e.getKey(), e.getValue().getAsString());
            out.add(data);
        }
        return out;
    }

    /** The outside world for tests: the points of the user with this phone. */
    public synchronized long points(String phone) {
        // An unknown phone reads as 0 points, since lng of a null record is 0.
        return lng(userByPhone(phone), "points");
    }

    /** The outside world for tests: the stored record of the user with this phone (a copy: profile, address, bank, photo). */
    public synchronized JsonObject user(String phone) {
        // The phone must belong to a user; the copy keeps the caller from changing the server's
        // record.
        return userByPhone(phone).deepCopy();
    }

    /** The outside world for tests: a release of the app, the version that /api/app_update announces from now on. */
    public synchronized void publishAppVersion(String major, String minor, String patch, String build) {
        // Replaces the whole app_update object, so the next /api/app_update call answers with
        // these four values as strings.
        d.add("app_update", o("major_version", major, "minor_version", minor, "patch_number", patch, "build_number", build));
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        // Collapses repeated slashes and drops one trailing slash, so "/api//user/login/" routes
        // as "/api/user/login"; the root "/" keeps its slash.
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // Any deeper path under the couriers routes maps onto the two registered ones, so a
        // courier code in the path reaches the same handler; cities is tested first because its
        // prefix also starts with couriers/.
        if (path.startsWith("/api/shipping/couriers/cities")) path = "/api/shipping/couriers/cities";
        else if (path.startsWith("/api/shipping/couriers/")) path = "/api/shipping/couriers";
        // Looked up outside the lock; routes is not written after construction.
        Handler h = routes.get(path);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            // Reading and decoding the body happens before the lock, so a slow upload does not
            // hold up other requests.
            Req r = parse(ex);
            synchronized (this) {
                // Uploaded and pre-stored images are keyed without the leading slash, as in
                // "images/profile/1001_1002.jpg", and are served only when no route owns the path.
                byte[] file = files.get(path.substring(1));
                if (h == null && file != null) {
                    body = file;
                    type = "image/jpeg";
                } else if (h == null) {
                    // The only status other than 200: every handler answer, refusal and server
                    // error goes out as 200 with its status in the body.
                    code = 404;
                    body = msg("ERROR", "Not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonElement out;
                    try {
                        // Paths outside PUBLIC need a live token in access_token; a missing or
                        // unknown token throws Fail with SESSION_EXPIRED before the handler runs.
                        if (!PUBLIC.contains(path)) r.user = session(r.get("access_token"));
                        out = h.handle(r);
                    } catch (Fail f) {
                        // A refusal becomes {status, message}; whatever the handler changed before
                        // throwing stays changed.
                        out = msg(f.status, f.getMessage());
                        // BillConfirmation shows a failed bill payment's data.message.
                        if ("/transaction/bill/pay".equals(path)) ((JsonObject) out).add("data", o("message", f.getMessage()));
                    }
                    // A string answer is a web page (the stand-in bank's pages).
                    if (out.isJsonPrimitive()) type = "text/html; charset=utf-8";
                    body = (out.isJsonPrimitive() ? out.getAsString() : out.toString()).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            // Any other runtime failure in parsing or a handler still answers 200, with status
            // ERROR and the exception's text in the message.
            e.printStackTrace();
            body = msg("ERROR", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Sets the response length to the exact body size before the body is written.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        // Taken from the Host header, so the links built from it, such as the bank form URLs,
        // point at the address the app itself used.
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        // The raw query is decoded by form, so percent-escapes are undone exactly once.
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            // Reads to the end of the stream in 8 KiB chunks; read returns -1 at the end, which
            // ends the loop.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        // String.valueOf turns a missing header into the text "null", which is not multipart, so
        // the body is then read as a form.
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase().startsWith("multipart/")) multipart(buf.toByteArray(), ct, r);
        else form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.p);
        return r;
    }

    /**
     * Splits on & and then on the first =: "a=1&b&=x" gives a="1" and b="" and drops the pair with
     * an empty key; a later duplicate key overwrites an earlier one.
     */
    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    /**
     * URLDecoder also turns + into a space; a malformed escape such as "%zz" leaves the text
     * undecoded instead of failing the request.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void multipart(byte[] body, String ct, Req r) {
        // Accepts the boundary quoted or bare, ending at a quote or semicolon; without one nothing
        // is parsed and the fields stay as the query gave them.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        String boundary = "--" + bm.group(1).trim();
        // ISO-8859-1 maps each byte to one char and back unchanged, so string searching can find
        // the boundaries while file bytes survive exactly.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        // Stops at the closing delimiter, which is the boundary followed by "--", or when no
        // further boundary is found.
        for (int at = s.indexOf(boundary); at >= 0 && !s.startsWith("--", at + boundary.length()); ) {
            int start = at + boundary.length(), next = s.indexOf("\r\n" + boundary, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            // A part's headers end at its first blank line; a part without one is skipped.
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String head = part.substring(0, sep), name = attr(head, "name"), fileName = attr(head, "filename");
                byte[] bytes = part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1);
                // A part with a filename attribute is a file even when the filename is empty; text
                // parts are read again as UTF-8.
                if (name != null && fileName != null) r.files.put(name, bytes);
                else if (name != null) r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            // Moves past the CRLF so at points at the next boundary line.
            at = next + 2;
        }
    }

    private static String attr(String head, String key) {
        // The leading ";" keeps key "name" from matching inside "filename=", and only quoted
        // values are recognised, ignoring case.
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * A later registration for the same path replaces the earlier handler.
     */
    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ------------------------------------------------------------------ JSON and state helpers

    /**
     * Builds an object from key/value pairs. Long values become numeric strings (the models read
     * money and counts as String); Integer values stay JSON numbers (the models' int fields); null
     * values are left out.
     */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        // A trailing key without a value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Long) j.addProperty(k, v.toString());
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else if (v instanceof Collection) j.add(k, array((Collection<?>) v));
            else j.addProperty(k, v.toString());
        }
        return j;
    }

    /**
     * Every item must already be a JsonElement; o passes any Collection value here.
     */
    private static JsonArray array(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object e : items) a.add((JsonElement) e);
        return a;
    }

    private static JsonObject msg(String status, String message) {
        return o("status", status, "message", message);
    }

    /**
     * Builds {status: OK, message} and then adds the extra pairs, which may also replace status or
     * message.
     */
    private static JsonObject ok(String message, Object... kv) {
        return fill(msg("OK", message), o(kv));
    }

    /** Copies every member of from into into, replacing what is there. */
    private static JsonObject fill(JsonObject into, JsonObject from) {
        // Deep-copies each value, so later changes to into never reach the objects that from came
        // from, such as the seed data.
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
        return into;
    }

    /**
     * Handlers throw the result, which answers with status ERROR.
     */
    private static Fail fail(String message) {
        return new Fail("ERROR", message);
    }

    /**
     * Reads any member as text: a null object, a missing key or JSON null all give "", and numbers
     * come back as their text, such as "5000".
     */
    private static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Parses through double so "5000", 5000 and "12.9" all work, the last giving 12; anything
     * unparsable, including "", gives 0.
     */
    private static long lng(JsonObject j, String k) {
        try {
            return (long) Double.parseDouble(s(j, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Needs a non-null object; a missing member reads as false.
     */
    private static boolean bool(JsonObject j, String k) {
        return j.has(k) && j.get(k).getAsBoolean();
    }

    /**
     * Trims, then parses a base-10 int; null, empty, decimal or out-of-range text gives def.
     */
    private static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A new list over the same objects, so a caller may remove from the source array while looping
     * over the list.
     */
    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /**
     * Linear search comparing one member as text; the first match wins and null means none.
     */
    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonObject j : list(a)) if (s(j, k).equals(v)) return j;
        return null;
    }

    /**
     * Returns the live array inside d, or null when the key is absent.
     */
    private JsonArray arr(String key) {
        return d.getAsJsonArray(key);
    }

    /**
     * Pages are 1-based and a page number below 1 counts as 1; a limit of 0 or less means no
     * limit. The long start index avoids int overflow, so page 2 with no limit starts past the end
     * and is empty. Example: 25 rows, page 3 and limit 10 give rows 20 to 24.
     */
    private static JsonArray page(List<JsonObject> all, int page, int limit) {
        JsonArray a = new JsonArray();
        if (limit <= 0) limit = Integer.MAX_VALUE;
        for (long i = (long) (Math.max(page, 1) - 1) * limit; i < all.size() && a.size() < limit; i++) a.add(all.get((int) i));
        return a;
    }

    /**
     * Reads page and limit from the request, with no limit when limit is absent.
     */
    private static JsonArray page(List<JsonObject> all, Req r) {
        return page(all, r.num("page", 1), r.num("limit", 0));
    }

    /** Stable sort by a numeric member. */
    private static void sortBy(List<JsonObject> l, String key, boolean asc) {
        // Orders by lng, so missing or non-numeric values sort as 0; List.sort is stable, so equal
        // values keep their earlier order in both directions.
        Comparator<JsonObject> c = Comparator.comparingLong(x -> lng(x, key));
        l.sort(asc ? c : c.reversed());
    }

    /**
     * The value must be plain digits with an optional decimal part, and the fraction is dropped:
     * "10000.75" charges 10000, "-5" fails the pattern, and "0.5" becomes 0 and fails the second
     * check.
     */
    private static long amount(Req r, String k) {
        String v = r.get(k);
        if (!v.matches("\\d+(\\.\\d+)?")) throw fail("Jumlah tidak valid");
        long a = (long) Double.parseDouble(v);
        if (a <= 0) throw fail("Jumlah harus lebih dari 0");
        return a;
    }

    /**
     * Local time; this layout is why date fields compare correctly as text elsewhere and why the
     * summary reads the year at 0-4 and the month at 5-7.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Decimal digits with leading zeros allowed, so digits(6) may give "012345".
     */
    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private String id() {
        return String.valueOf(++seq);
    }

    /**
     * Two random longs in hex without padding, so a token is at most 32 characters and may be
     * shorter.
     */
    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private JsonObject session(String token) {
        // The fixed token DEBUG_TOKEN acts as the first user in the data; any other token must
        // have come from login.
        JsonObject u = "DEBUG_TOKEN".equals(token) ? users.get(0).getAsJsonObject() : tokens.get(token);
        if (u == null) throw new Fail("SESSION_EXPIRED", "Sesi Anda telah berakhir, silakan login kembali");
        return u;
    }

    private JsonObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    /**
     * Lookup for routes that take a phone before login; an unknown phone refuses with a message.
     */
    private JsonObject registered(String phone) {
        JsonObject u = userByPhone(phone);
        if (u == null) throw fail("Nomor telepon " + phone + " belum terdaftar");
        return u;
    }

    private static JsonArray accounts(JsonObject u) {
        return u.getAsJsonArray("accounts");
    }

    /**
     * The account of type EMONEY; register gives every new user one, and the refusal covers
     * records without it.
     */
    private static JsonObject wallet(JsonObject u) {
        for (JsonObject a : list(accounts(u))) if ("EMONEY".equals(s(a, "type"))) return a;
        throw fail("Akun dompet tidak ditemukan");
    }

    /** The user's account with this id; no id means the wallet. */
    private static JsonObject account(JsonObject u, String id) {
        if (id.isEmpty()) return wallet(u);
        JsonObject a = find(accounts(u), "id", id);
        if (a == null) throw fail("Akun tidak ditemukan");
        return a;
    }

    /**
     * The request value acts as the transaction PIN: it must equal the stored passcode exactly, or
     * the call refuses with WRONG_PIN.
     */
    private static void pin(JsonObject u, String pin) {
        if (!s(u, "passcode").equals(pin)) throw fail(WRONG_PIN);
    }

    /**
     * Copies only fields that arrive non-empty, so a request can update some fields and leave the
     * rest as they were.
     */
    private static void set(JsonObject into, Req r, String... keys) {
        for (String k : keys) if (r.has(k)) into.addProperty(k, r.get(k));
    }

    /**
     * Strict day-month-year input with one- or two-digit day and month; non-lenient parsing
     * refuses impossible days, such as 31 in a 30-day month.
     */
    private static String birthDate(String dmy) {
        SimpleDateFormat in = new SimpleDateFormat("d-M-yyyy");
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(dmy));
        } catch (java.text.ParseException e) {
            throw fail("Tanggal lahir tidak valid");
        }
    }

    /**
     * Works whether points is stored as a number or as text; the result is stored as a number.
     */
    private static void addPoints(JsonObject u, long n) {
        u.addProperty("points", lng(u, "points") + n);
    }

    /**
     * The user fields shown beside comments and replies; verified becomes "1" or "0" and every
     * other field is text.
     */
    private static JsonObject userInfo(JsonObject u) {
        return o("id", s(u, "id"), "fullname", s(u, "fullname"), "phone", s(u, "phone"), "gender", s(u, "gender"),
                "email", s(u, "email"), "premium", s(u, "premium"), "verified", bool(u, "verified") ? "1" : "0",
                "justified", s(u, "justified"), "photo", s(u, "photo"));
    }

    /**
     * Replaces any earlier open code for the phone, so only the newest code verifies.
     */
    private String sendOtp(String phone) {
        String code = digits(6);
        otp.put(phone, code);
        sms.put(phone, code);
        return code;
    }

    /**
     * A code verifies once: it is removed after a match, and a wrong code leaves it open for
     * another try.
     */
    private void checkOtp(Req r) {
        String code = otp.get(r.get("phone"));
        if (code == null || !code.equals(r.get("verification_code"))) throw fail("Kode verifikasi salah");
        otp.remove(r.get("phone"));
    }

    /**
     * Payment issuers from the data, looked up by id for charge, the issuer groups and the top-up
     * routes.
     */
    private JsonObject issuer(String id) {
        JsonObject i = find(arr("issuers"), "id", id);
        if (i == null) throw fail("Metode pembayaran tidak ditemukan");
        return i;
    }

    /**
     * Every money route records through here, and the leaderboard, history, summary and payment
     * checks read these entries back; amount becomes text through o's Long rule.
     */
    private JsonObject log(JsonObject u, String type, String accountId, String merchant, long amount, String desc,
                           String product, String status, String trxId) {
        JsonObject e = o("id", id(), "user_id", s(u, "id"), "trx_id", trxId, "transaction_type", type,
                "app_id", s(d.getAsJsonObject("app"), "app_id"), "issuer_account_id", accountId, "merchant_code", merchant,
                "amount", amount, "description", desc, "transaction_time", now(), "product_code", product, "status", status);
        log.add(e);
        return e;
    }

    /** The user's log entries, newest first. */
    private List<JsonObject> userLog(JsonObject u) {
        // Adding at index 0 reverses the log order, so the newest entry comes first.
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list(log)) if (s(e, "user_id").equals(s(u, "id"))) l.add(0, e);
        return l;
    }

    /**
     * Checks the PIN and pays total by the issuer that the request names (issuer_id): none or the
     * wallet issuer (type 1) takes the money from the chosen account at once; any other issuer
     * (store, bank transfer, payment code) issues a payment code and leaves the payment pending.
     * Writes the log entry and returns the payment fields that the responses merge into their data.
     */
    private JsonObject charge(Req r, JsonObject u, long total, String type, String merchant, String product, String desc, String trx) {
        // The PIN is checked before the account and issuer, so a wrong PIN refuses even when other
        // fields are also wrong.
        pin(u, r.get("pin"));
        // An empty issuer_account_id means the wallet.
        JsonObject acc = account(u, r.get("issuer_account_id"));
        JsonObject issuer = r.has("issuer_id") ? issuer(r.get("issuer_id")) : null;
        // Callers that first created an inquiry pass its id, so the log entry and the inquiry
        // share it.
        if (trx == null) trx = "TRX" + id();
        long bal = lng(acc, "balance");
        // No issuer or issuer_type "1" debits now: balance 50000 and total 20000 leave 30000 and
        // answer SUCCESS, while a total above the balance refuses with NO_BALANCE and changes
        // nothing.
        if (issuer == null || "1".equals(s(issuer, "issuer_type"))) {
            if (bal < total) throw fail(NO_BALANCE);
            acc.addProperty("balance", bal - total);
            log(u, type, s(acc, "id"), merchant, total, desc, product, "SUCCESS", trx);
            return o("trx_id", trx, "balance", bal - total, "date_time", now(), "status", "SUCCESS");
        }
        String channel = s(issuer, "channel");
        if ("mandiriclickpay".equals(channel)) {
            // Mandiri Clickpay: the debit card and the token of the user's token device pay at once.
            if (!r.get("card_no").matches("\\d{16}") || r.get("token").length() < 4) throw fail("Nomor kartu atau token Mandiri Clickpay tidak valid");
            // The card's last four digits go into the description; this path leaves the account
            // balance untouched.
            log(u, type, s(acc, "id"), merchant, total, desc + " via " + s(issuer, "name") + " kartu *" + r.get("card_no").substring(12), product, "SUCCESS", trx);
            return o("trx_id", trx, "balance", bal, "date_time", now(), "status", "SUCCESS");
        }
        // A code of 100 to 999 is added to the amount to pay, as total, while the log keeps the
        // plain total: total 20000 with code 457 answers total 20457 and logs 20000 as PENDING.
        long kode = 100 + random.nextInt(900);
        String code = digits(12);
        log(u, type, s(acc, "id"), merchant, total, desc + " via " + s(issuer, "name") + ", kode bayar " + code, product, "PENDING", trx);
        JsonObject out = o("trx_id", trx, "balance", bal, "date_time", now(), "status", "PENDING", "kode", kode, "total", total + kode,
                "reffId", trx, "action", type, "statusType", "PENDING", "statusText", "Kode Bayar:" + code, "payAmount", total,
                "merchantId", s(issuer, "issuer_code"), "startDate", System.currentTimeMillis(), "requestId", trx, "payment", 0L);
        // A web-bank channel also gets the form that the app posts to the bank's page.
        if (!channel.isEmpty()) out.add("form", bankForm(r, channel, trx, total, desc));
        return out;
    }

    /** The bank form of a web-bank channel: posted by the app to the bank's page, which sends the browser back to the return URL. */
    private JsonObject bankForm(Req r, String channel, String trx, long total, String desc) {
        // The return URL carries the trx id, and the signature is the hex String.hashCode of the
        // trx id followed by the amount text; /bank/web matches payments by trx id and amount.
        String back = r.base + "/bank/return?trx=" + trx, amt = String.valueOf(total), sig = Integer.toHexString((trx + amt).hashCode());
        JsonObject in;
        // Each channel value selects the field names its bank page expects, and any channel other
        // than the first two gets the third layout; /bank/web reads the trx id, amount and return
        // URL under any of the three names.
        if ("bcaklikpay".equals(channel))
            in = o("klikPayCode", "KP" + s(d.getAsJsonObject("app"), "app_code"), "transactionNo", trx, "totalAmount", amt, "currency", "IDR",
                    "payType", "01", "callback", back, "transactionDate", now(), "descp", desc, "miscFee", "0", "signature", sig);
        else if ("cimbclicks".equals(channel))
            in = o("MerchantCode", "CC" + s(d.getAsJsonObject("app"), "app_code"), "PaymentId", "1", "RefNo", trx, "Amount", amt, "Currency", "IDR",
                    "ProdDesc", desc, "UserName", s(r.user, "fullname"), "UserEmail", s(r.user, "email"), "UserContact", s(r.user, "phone"),
                    "Remark", "", "Lang", "UTF-8", "Signature", sig, "ResponseURL", back, "BackendURL", back);
        else
            in = o("RETURN_URL", back, "MERCHANT_TRANID", trx, "AMOUNT", amt, "TXN_DESC", desc, "MERCHANT_ACC_NO", "NG" + s(d.getAsJsonObject("app"), "app_code"),
                    "TRANSACTION_TYPE", "2", "PYMT_IND", "", "PYMT_CRITERIA", "", "TXN_SIGNATURE", sig, "TXN_PASSWORD", "", "CUSTOMER_ID", s(r.user, "phone"),
                    "RESPONSE_TYPE", "HTTP", "TXN_URL", "", "FR_PURCHASE_HOUR", now().substring(11, 13), "FR_HIGHRISK_COUNTRY", "", "FR_HIGHRISK_EMAIL", "",
                    "FR_SHIPPING_COST", "0", "FR_BILLING_ADDRESS", "", "FR_SHIPPING_ADDRESS", "", "FR_CUSTOMER_IP", "");
        // The app posts input's fields to action, which always points at this server's /bank/web.
        return o("action", r.base + "/bank/web", "method", "POST", "input", in);
    }

    /** Stores a notification for a user; /api/notifications shapes it by event. */
    private void notify(JsonObject to, String event, String subject, String message, String route, JsonObject sender, String comment) {
        // The id shares seq with every other generated id and is cast to int so the body carries a
        // JSON number.
        notifs.add(o("_to", s(to, "id"), "_sender", s(sender, "id"), "event", event, "message", message, "id", (int) ++seq,
                "subject", subject, "send_date", now(), "route", route, "comment", comment));
        // A push is queued only after the recipient registered a device through /push/register;
        // the in-app notification is stored either way.
        if (to.has("device_token"))
            pushes.add(o("_to", s(to, "device_token"), "category_id", event, "route", route, "subject", subject, "message", message));
    }

    /**
     * An inquiry belongs to the user who made it; another user's id, an unknown id or one already
     * used all refuse the same way.
     */
    private JsonObject pendingOf(Req r, String key) {
        JsonObject p = pending.get(r.get(key));
        if (p == null || !s(p, "_user").equals(s(r.user, "id"))) throw fail("Transaksi tidak ditemukan, silakan ulangi inquiry");
        return p;
    }

    // ------------------------------------------------------------------ users, session, profile

    private void userRoutes() {
        on("/api/user/login", r -> {
            JsonObject u = userByPhone(r.get("phone"));
            // Gives the same message for an unknown phone and a wrong passcode.
            if (u == null || !s(u, "passcode").equals(r.get("passcode"))) throw fail("Nomor telepon atau passcode salah");
            String t = token();
            // Each login adds a token; earlier tokens of the user stay valid until logout or a
            // passcode reset.
            tokens.put(t, u);
            // The app asks for the code itself (/api/user/verify/resend) on its verification screen.
            if (!bool(u, "verified")) return o("status", "UNVERIFIED", "message", "Akun belum diverifikasi", "access_token", t);
            // Tested after the unverified case, so an unverified account never sees this answer;
            // like UNVERIFIED it still hands out the token, which /api/user/passcode/change needs.
            if (bool(u, "passcode_expired"))
                return o("status", "PASSCODE_EXPIRED", "message", "Passcode Anda sudah kedaluwarsa, silakan ganti passcode", "access_token", t);
            return ok("Login berhasil", "access_token", t);
        });
        on("/api/user/logout", r -> {
            // Logout needs a valid token itself, since its path is not public, and removes only
            // that token.
            tokens.remove(r.get("access_token"));
            return ok("Logout berhasil");
        });
        on("/api/user/profile", r -> {
            JsonObject u = r.user;
            // Identifiers and counts go out as text, issuer_count through o's Long rule; address
            // and bank are copies of the stored objects.
            return ok("", "id", s(u, "id"), "fullname", s(u, "fullname"), "phone", s(u, "phone"), "email", s(u, "email"),
                    "gender", s(u, "gender"), "birth_date", s(u, "birth_date"), "app_code", s(d.getAsJsonObject("app"), "app_code"),
                    "justified", s(u, "justified"), "photo", s(u, "photo"), "premium", s(u, "premium"), "referal_code", s(u, "referal_code"),
                    "issuer_count", (long) accounts(u).size(), "address", u.get("address").deepCopy(), "bank", u.get("bank").deepCopy());
        });
        on("/api/user/register", r -> {
            String phone = r.get("phone"), pc = r.get("passcode");
            // The checks run in this order and the first failure answers, so nothing changes, the
            // referrer's bonus included, until all of them pass.
            if (!r.has("fullname") || phone.length() < 5) throw fail("Nama dan nomor telepon wajib diisi");
            if (userByPhone(phone) != null) throw fail("Nomor telepon sudah terdaftar");
            if (!pc.matches("\\d{6}")) throw fail("Passcode harus 6 digit angka");
            if (!pc.equals(r.get("passcode_confirm"))) throw fail("Konfirmasi passcode tidak sama");
            if (find(arr("security_questions"), "id", r.get("security_question")) == null || !r.has("security_answer"))
                throw fail("Pertanyaan dan jawaban keamanan wajib diisi");
            JsonObject ref = r.has("referral_phone") ? userByPhone(r.get("referral_phone")) : null;
            if (r.has("referral_phone") && ref == null) throw fail("Nomor referral tidak terdaftar");
            // The referrer earns 10 points at once; an empty referral_phone skips the bonus.
            if (ref != null) addPoints(ref, 10);
            // The user id is taken before the wallet's, so the wallet id is the user id plus one.
            // The referral code is the name's letters upper-cased, cut to four, then the id:
            // letters "abcde" and id 1005 give ABCD1005.
            String uid = id(), name = r.get("fullname").replaceAll("[^A-Za-z]", "").toUpperCase();
            // A phone verified beforehand through /api/v2/verification/verify makes a verified
            // account and is used up; other registrations get a code by SMS and must call
            // /api/user/verify.
            boolean verified = preVerified.remove(phone);
            users.add(o("id", uid, "phone", phone, "passcode", pc, "fullname", r.get("fullname"), "email", r.get("email"),
                    "gender", r.get("gender"), "birth_date", r.get("birth_date"), "security_question", r.get("security_question"),
                    "security_answer", r.get("security_answer"), "referal_code", name.substring(0, Math.min(4, name.length())) + uid,
                    "verified", verified, "kyc", "NONE", "premium", "0", "justified", "0", "photo", "", "points", 0, "created_date", now(),
                    "address", o("address", r.get("address"), "district", "", "zip", "", "city", r.get("city")),
                    "bank", o("bank_account", "", "bank_holder_name", "", "bank_name", "", "bank_code", ""),
                    "accounts", Collections.singletonList(o("id", id(), "type", "EMONEY", "display_name", "Arema Wallet",
                            "emoney_id_number", phone, "emoney_email", r.get("email"), "balance", 0))));
            if (!verified) sendOtp(phone);
            return ok("Registrasi berhasil");
        });
        on("/api/v2/verification/check", r -> {
            String phone = r.get("phone");
            // Checks a phone and email before registration: both must be unused, and then a code
            // goes to the phone.
            if (phone.length() < 5) throw fail("Nomor telepon tidak valid");
            if (userByPhone(phone) != null) throw fail("Nomor telepon sudah terdaftar");
            if (r.has("email") && find(users, "email", r.get("email")) != null) throw fail("Email sudah terdaftar");
            sendOtp(phone);
            return ok("Kode verifikasi telah dikirim ke " + phone);
        });
        on("/api/v2/verification/resend", r -> {
            // Sends a new code even for a registered phone; it replaces the open one.
            if (r.get("phone").length() < 5) throw fail("Nomor telepon tidak valid");
            sendOtp(r.get("phone"));
            return ok("Kode verifikasi telah dikirim ulang ke " + r.get("phone"));
        });
        on("/api/v2/verification/verify", r -> {
            checkOtp(r);
            preVerified.add(r.get("phone"));
            return ok("Nomor telepon terverifikasi");
        });
        on("/api/user/verify", r -> {
            // The phone must already be registered and is checked before the code, so an unknown
            // phone refuses without using up a code.
            JsonObject u = registered(r.get("phone"));
            checkOtp(r);
            u.addProperty("verified", true);
            return ok("Akun berhasil diverifikasi");
        });
        on("/api/user/verify/resend", r -> {
            sendOtp(s(registered(r.get("phone")), "phone"));
            return ok("Kode verifikasi telah dikirim ulang ke " + r.get("phone"));
        });
        on("/api/security_questions", r -> ok("", "data", arr("security_questions").deepCopy()));
        on("/api/user/passcode/reset", r -> {
            JsonObject u = registered(r.get("phone"));
            // The question id must match exactly and the answer ignores case.
            if (!s(u, "security_question").equals(r.get("security_question"))
                    || !s(u, "security_answer").equalsIgnoreCase(r.get("security_answer")))
                throw fail("Pertanyaan atau jawaban keamanan salah");
            // The temporary passcode replaces the old one and is flagged expired, so the next
            // login answers PASSCODE_EXPIRED until the user sets a new one.
            String temp = digits(6);
            u.addProperty("passcode", temp);
            u.addProperty("passcode_expired", true);
            sms.put(s(u, "phone"), temp);
            // Ends every session of this user, comparing by identity because tokens map to the
            // stored record itself.
            tokens.values().removeIf(v -> v == u);
            return ok("Passcode sementara telah dikirim lewat SMS ke " + s(u, "phone"));
        });
        on("/api/user/passcode/change", r -> {
            JsonObject u = r.user;
            String n = r.get("new_passcode");
            // Requires the current passcode even though the caller already has a session.
            if (!s(u, "passcode").equals(r.get("passcode"))) throw fail("Passcode lama salah");
            if (!n.matches("\\d{6}")) throw fail("Passcode baru harus 6 digit angka");
            if (n.equals(r.get("passcode"))) throw fail("Passcode baru harus berbeda dari passcode lama");
            u.addProperty("passcode", n);
            // Clearing the flag is what lets the next login answer OK.
            u.remove("passcode_expired");
            return ok("Passcode berhasil diganti");
        });
        on("/api/user/profile/set", r -> {
            // The passcode field acts as a PIN; a wrong one refuses before any field changes.
            pin(r.user, r.get("passcode"));
            // Gender must be exactly MALE or FEMALE when sent; after the check only non-empty
            // fields are copied.
            if (r.has("gender") && !r.get("gender").matches("MALE|FEMALE")) throw fail("Jenis kelamin tidak valid");
            set(r.user, r, "fullname", "email", "gender");
            // The app sends the birth date as d-M-yyyy; it is kept and answered as yyyy-MM-dd.
            if (r.has("birth_date")) r.user.addProperty("birth_date", birthDate(r.get("birth_date")));
            return ok("Profil berhasil disimpan");
        });
        on("/api/user/profile/address/set", r -> {
            pin(r.user, r.get("passcode"));
            // Both address and city must be sent; district and zip change only when non-empty.
            if (!r.has("address") || !r.has("city")) throw fail("Alamat dan kota wajib diisi");
            set(r.user.getAsJsonObject("address"), r, "address", "district", "zip", "city");
            return ok("Alamat berhasil disimpan");
        });
        on("/api/user/profile/bank_account/set", r -> {
            pin(r.user, r.get("passcode"));
            // The bank code must be a value in the banks list and the account number 6 to 20
            // digits.
            if (find(arr("banks"), "value", r.get("bank_code")) == null) throw fail("Bank tidak dikenal");
            if (!r.get("bank_account").matches("\\d{6,20}")) throw fail("Nomor rekening tidak valid");
            set(r.user.getAsJsonObject("bank"), r, "bank_name", "bank_account", "bank_holder_name", "bank_code");
            return ok("Rekening bank berhasil disimpan");
        });
        on("/api/user/profile/image/set", r -> {
            byte[] photo = r.files.get("photo");
            if (photo == null || photo.length == 0) throw fail("Foto wajib diunggah");
            // Each upload gets a new path through id(), so the old file stays in files and is
            // still served at its old path.
            String path = "images/profile/" + s(r.user, "id") + "_" + id() + ".jpg";
            files.put(path, photo);
            r.user.addProperty("photo", path);
            return ok("Foto profil berhasil disimpan");
        });
        on("/user/register/kyc", r -> {
            byte[] face = r.files.get("photo_face"), card = r.files.get("photo_identity");
            // Both images must be non-empty, and identity_card must be KTP, SIM or PASSPORT.
            if (face == null || face.length == 0 || card == null || card.length == 0) throw fail("Foto wajah dan foto identitas wajib diunggah");
            if (!r.get("identity_card").matches("KTP|SIM|PASSPORT")) throw fail("Jenis identitas tidak valid");
            files.put("images/kyc/" + s(r.user, "id") + "_face.jpg", face);
            files.put("images/kyc/" + s(r.user, "id") + "_identity.jpg", card);
            // No route here sets VERIFIED, so after a submission /user/status/kyc answers PENDING.
            r.user.addProperty("kyc", "PENDING");
            r.user.addProperty("identity_card", r.get("identity_card"));
            return ok("Data verifikasi telah dikirim dan sedang diproses");
        });
        on("/user/status/kyc", r -> {
            // A user without a kyc member falls to the default branch, since s gives "" for it.
            switch (s(r.user, "kyc")) {
                case "VERIFIED":
                    return ok("Akun Anda sudah terverifikasi");
                case "PENDING":
                    return msg("PENDING", "Verifikasi data Anda sedang diproses");
                default:
                    return msg("ERROR", "Akun Anda belum terverifikasi, silakan lengkapi data verifikasi");
            }
        });
        on("/push/register", r -> {
            if (!r.has("device_token")) throw fail("Device token kosong");
            // Replaces any earlier token; later notifications push to this device.
            r.user.addProperty("device_token", r.get("device_token"));
            return ok("Perangkat terdaftar");
        });
        on("/user/sharePoint", r -> {
            // Grants 10 points on every call, with no limit.
            addPoints(r.user, 10);
            return ok("Terima kasih telah berbagi, +10 poin");
        });
        on("/api/leaderboard", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : list(users)) {
                long pts = lng(u, "points");
                // Each successful log entry adds one point to the stored points: 10 points and 3
                // successful entries rank with 13.
                for (JsonObject e : list(log)) if (s(e, "user_id").equals(s(u, "id")) && "SUCCESS".equals(s(e, "status"))) pts++;
                // ids are JSON numbers here, through Integer, and periode is the current year and
                // month as one number.
                rows.add(o("id", toInt(s(u, "id"), 0), "app_user_id", toInt(s(u, "id"), 0),
                        "periode", Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date())),
                        "created_date", now(), "point", (int) pts));
            }
            // Highest first; the stable sort keeps ties in the users' order in the data, and
            // position is then 1-based.
            sortBy(rows, "point", false);
            for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("position", i + 1);
            return ok("", "data", rows);
        });
        on("/api/notifications", r -> {
            String ev = r.get("event");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : notifs) {
                // Keeps only this user's notifications, and only those of the requested event
                // unless event is empty.
                if (!s(n, "_to").equals(s(r.user, "id")) || !(ev.isEmpty() || ev.equals(s(n, "event")))) continue;
                JsonObject snd = find(users, "id", s(n, "_sender"));
                JsonObject x = o("event", s(n, "event"), "message", s(n, "message"), "id", n.get("id").getAsInt(),
                        "subject", s(n, "subject"), "send_date", s(n, "send_date"), "read_date", "", "sending_method", "PUSH");
                // QR notifications take the transaction shape with status SENT; the others take
                // the push shape.
                if ("QR".equals(s(n, "event"))) {
                    fill(x, o("app_id", s(d.getAsJsonObject("app"), "app_id"), "submit_date", s(n, "send_date"), "status", "SENT",
                            "sender_app_user", toInt(s(n, "_sender"), 0), "receiver_app_user", 0)); // paid to a merchant, not an app user
                } else {
                    // COMMENT entries carry sent "1", the comment text and a numeric sender id;
                    // other events carry status SENT and the sender id as text. A sender missing
                    // from users leaves out the sender object.
                    boolean comment = "COMMENT".equals(s(n, "event"));
                    fill(x, o("platform", "ANDROID", "route", s(n, "route"), comment ? "sent" : "status", comment ? "1" : "SENT",
                            "comment", comment ? s(n, "comment") : null, "sender", snd == null ? null : o(
                                    "id", comment ? (Object) toInt(s(snd, "id"), 0) : s(snd, "id"), "fullname", s(snd, "fullname"),
                                    "email", s(snd, "email"), "photo", s(snd, "photo"), "phone", s(snd, "phone"), "gender", s(snd, "gender"),
                                    "justified", toInt(s(snd, "justified"), 0), "premium", toInt(s(snd, "premium"), 0),
                                    "created_date", s(snd, "created_date"))));
                }
                // Prepending reverses the stored order, so the newest notification comes first
                // before paging.
                out.add(0, x);
            }
            return ok("", "data", page(out, r));
        });
    }

    // ------------------------------------------------------------------ accounts, top-up, bills, transfers, QR

    private void moneyRoutes() {
        // Answers a bare JSON array, not a {status, data} wrapper, with copies of the accounts
        // that leave out balance.
        on("/user/issuer_account/getall", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject acc : list(accounts(r.user))) {
                JsonObject x = acc.deepCopy();
                x.remove("balance");
                a.add(x);
            }
            return a;
        });
        // The same list wrapped in {status, data}, built by calling the handler above directly.
        on("/api/user/issuers", r -> ok("", "data", routes.get("/user/issuer_account/getall").handle(r)));
        on("/user/issuer_account/delete", r -> {
            if (!r.has("id")) throw fail("Akun yang akan dihapus tidak disebutkan");
            JsonObject a = account(r.user, r.get("id"));
            // The wallet cannot be removed, so wallet() keeps finding one.
            if ("EMONEY".equals(s(a, "type"))) throw fail("Akun dompet utama tidak dapat dihapus");
            accounts(r.user).remove(a);
            return ok("Akun berhasil dihapus");
        });
        // No id answers the wallet's balance, as a numeric string.
        on("/api/user/issuer/balance_home", r -> ok("", "balance", lng(account(r.user, r.get("id")), "balance")));
        on("/api/app_issuers", r -> {
            String t = r.get("issuer_type");
            JsonArray a = new JsonArray();
            for (JsonObject i : list(arr("issuers")))
                if (t.isEmpty() || "[]".equals(t) || t.equals(s(i, "issuer_type"))) a.add(i.deepCopy());
            return a;
        });
        on("/api/issuers/groups", r -> {
            JsonObject g = find(arr("issuer_groups"), "trx_type", r.get("trx_type"));
            if (g == null) throw fail("Grup pembayaran tidak ditemukan");
            JsonArray issuers = new JsonArray();
            // Every id in the group must name an issuer, or the whole request fails.
            for (JsonElement id : g.getAsJsonArray("issuers")) issuers.add(issuer(id.getAsString()).deepCopy());
            return ok("", "data", o("id", s(g, "id"), "app_id", s(d.getAsJsonObject("app"), "app_id"), "name", s(g, "name"),
                    "description", s(g, "name"), "trx_type", s(g, "trx_type"), "issuers", issuers,
                    "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00"));
        });
        // Newest first, paged by page and limit.
        on("/api/transaction/logs", r -> o("status", "OK", "data", page(userLog(r.user), r)));
        on("/user/transaction_log/last", r -> {
            List<JsonObject> l = userLog(r.user);
            if (l.isEmpty()) throw fail("Belum ada transaksi");
            // The newest entry, whatever its status.
            JsonObject e = l.get(0);
            return ok("", "app_issuer_user_account", s(e, "issuer_account_id"), "transaction_time", s(e, "transaction_time"),
                    "amount", s(e, "amount"), "merchant_code", s(e, "merchant_code"), "product_code", s(e, "product_code"));
        });
        on("/transaction/summary", r -> {
            // A month or year of 0 or absent means any; log times start yyyy-MM-dd, so the year is
            // characters 0 to 3 and the month 5 to 6.
            int month = r.num("month", 0), year = r.num("year", 0);
            Map<String, Long> in = new LinkedHashMap<>(), out = new LinkedHashMap<>();
            for (JsonObject e : userLog(r.user)) {
                String t = s(e, "transaction_type"), time = s(e, "transaction_time");
                // Only SUCCESS entries count, so pending payment codes and unpaid top-ups are left
                // out.
                if (!"SUCCESS".equals(s(e, "status")) || year > 0 && toInt(time.substring(0, 4), 0) != year
                        || month > 0 && toInt(time.substring(5, 7), 0) != month) continue;
                // Income is never filtered by transaction_type; spending is, ignoring case, when
                // the request names one. Totals per type keep the order each type first appears
                // in, newest first.
                if (INCOME.contains(t)) in.merge(t, lng(e, "amount"), Long::sum);
                else if (!r.has("transaction_type") || r.get("transaction_type").equalsIgnoreCase(t)) out.merge(t, lng(e, "amount"), Long::sum);
            }
            List<JsonObject> income = new ArrayList<>(), spending = new ArrayList<>();
            for (Map.Entry<String, Long> e : in.entrySet()) income.add(o("income_type", e.getKey(), "amount", e.getValue()));
            for (Map.Entry<String, Long> e : out.entrySet()) spending.add(o("transaction_type", e.getKey(), "total_amount", e.getValue()));
            return ok("", "income", income, "spending", spending);
        });

        // top-up: transfer with a unique code, or a payment code from a store / payment issuer
        on("/user/issuer_account/topup_ticket/get", r -> {
            // The account is resolved before the PIN check, so an unknown account refuses first
            // here.
            JsonObject acc = account(r.user, r.get("id"));
            pin(r.user, r.get("pin"));
            // A random code of 100 to 999 makes the transfer amount unique: 50000 with code 123
            // asks for 50123, which the PENDING log entry stores.
            long amt = amount(r, "amount"), kode = 100 + random.nextInt(900);
            log(r.user, "DEBIT", s(acc, "id"), "TOPUP", amt + kode, "Top up lewat transfer bank, kode unik " + kode, "TOPUP", "PENDING", "TOP" + id());
            return ok("Silakan transfer sesuai jumlah dan kode unik", "kode_topup", kode, "amount", amt, "display_name", s(acc, "display_name"),
                    "account_type", s(acc, "type"), "amount_topup", amt + kode, "respcode", "00");
        });
        on("/topup/request/ticket_number", r -> {
            // Both issuers must exist, and the target must be of the wallet issuer type "1".
            JsonObject target = issuer(r.get("target_issuer_id")), source = issuer(r.get("source_issuer_id"));
            if (!"1".equals(s(target, "issuer_type"))) throw fail("Tujuan top up harus dompet aplikasi");
            // amount is optional and reads as 0 when absent, but when sent it must pass amount's
            // checks.
            long amt = r.has("amount") ? amount(r, "amount") : 0;
            String trx = "TOP" + id(), code = digits(12);
            log(r.user, "DEBIT", s(wallet(r.user), "id"), s(source, "issuer_code"), amt,
                    "Top up lewat " + s(source, "name") + ", kode bayar " + code, "TOPUP", "PENDING", trx);
            return ok("Kode pembayaran berhasil dibuat", "data", o("reffId", trx, "action", "TOPUP", "statusType", "PENDING",
                    "statusText", "Kode Bayar:" + code, "amount", amt, "merchantId", s(source, "issuer_code"), "payAmount", amt,
                    "fee", 0L, "startDate", System.currentTimeMillis(), "requestId", trx, "payment", 0L));
        });
        on("/api/voucher/get", r -> {
            String code = r.get("voucher_code").toUpperCase();
            // Codes are matched upper-cased, so a lower-case entry redeems the same voucher.
            JsonObject v = find(arr("vouchers"), "code", code);
            if (v == null) throw fail("Kode voucher tidak valid");
            // Marked used only after the code is found, so a mistyped code uses nothing up; a code
            // works once across all users.
            if (!usedVouchers.add(code)) throw fail("Voucher sudah pernah digunakan");
            JsonObject w = wallet(r.user);
            long amt = lng(v, "amount");
            w.addProperty("balance", lng(w, "balance") + amt);
            log(r.user, "DEBIT", s(w, "id"), "VOUCHER", amt, "Voucher " + code, code, "SUCCESS", "VC" + id());
            return ok("Voucher berhasil digunakan, saldo bertambah Rp " + amt);
        });

        // bills and match tickets
        on("/transaction/bill/inquire", r -> {
            // Looking up the item refuses paid bills and sold-out ticket classes before any amount
            // is shown.
            JsonObject bill = billInfo(r, billItem(r));
            // A new trace number on every inquiry; the pay call echoes the one the app sends back.
            bill.addProperty("traceno", digits(12));
            return fill(msg("OK", "Tagihan ditemukan"), bill);
        });
        on("/transaction/bill/pay", r -> {
            // The item is looked up again at payment, so a bill paid or a class sold out since the
            // inquiry refuses now.
            JsonObject item = billItem(r), bill = billInfo(r, item);
            long total = lng(bill, "total_amount");
            JsonObject pay = charge(r, r.user, total, "BILL", s(bill, "merchant_code"), r.get("billcode"),
                    s(bill, "billname") + " " + s(bill, "custid"), null);
            // Only an immediate payment marks the item now; a payment code leaves it open.
            boolean done = "SUCCESS".equals(s(pay, "status"));
            String message = done ? "Pembayaran " + s(bill, "billname") + " berhasil" : "Silakan selesaikan pembayaran dengan kode bayar";
            // Ticket classes lose one from quota per sale; plain bills are flagged paid so the
            // next lookup refuses them.
            if (done && item.has("quota")) item.addProperty("quota", lng(item, "quota") - 1);
            else if (done) item.addProperty("paid", true);
            if (done) notify(r.user, "BILL", "Pembayaran tagihan", message + " (Rp " + total + ")", "calendar", r.user, null);
            // For a web-bank payment the same change waits in settle until /bank/web approves that
            // trx id.
            if (pay.has("form")) settle.put(s(pay, "trx_id"), () -> {
                if (item.has("quota")) item.addProperty("quota", lng(item, "quota") - 1);
                else item.addProperty("paid", true);
            });
            // pre_amount keeps the bill amount and amount becomes the total with the fee: 100000
            // plus a fee of 2500 gives 102500.
            fill(bill, o("traceno", r.get("traceno"), "pre_amount", s(bill, "amount"), "amount", total, "message", message));
            fill(bill, pay);
            return ok(message, "amount", total, "trx_id", s(pay, "trx_id"), "balance", s(pay, "balance"), "data", bill);
        });
        on("/transaction/bill/schedule/month", r -> {
            JsonArray a = new JsonArray();
            // Only the caller's schedules, each listing the wallet as its paying account.
            for (JsonObject x : list(schedules))
                if (s(x, "user_id").equals(s(r.user, "id")))
                    a.add(o("billing_interval", s(x, "billing_interval"), "bill_type", s(x, "bill_type"), "id", x.get("id").getAsInt(),
                            "title", s(x, "title"), "reminder_time", s(x, "reminder_time"), "pay_date", s(x, "pay_date"),
                            "issuer_account_id", s(wallet(r.user), "id"), "billcode", s(x, "billcode"), "merchant_code", s(x, "merchant_code"),
                            "custid", s(x, "custid"), "phone", s(r.user, "phone"), "image", s(x, "image"), "app_user", toInt(s(r.user, "id"), 0)));
            return a;
        });
        on("/transaction/bill/schedule/delete", r -> {
            JsonObject x = find(schedules, "id", r.get("id"));
            // Another user's schedule refuses the same way as a missing one.
            if (x == null || !s(x, "user_id").equals(s(r.user, "id"))) throw fail("Jadwal tagihan tidak ditemukan");
            schedules.remove(x);
            return ok("Jadwal tagihan dihapus");
        });

        // prepaid (digital items)
        on("/transaction/prepaid/inquiry", r -> ok("Inquiry berhasil", "data", prepaid(r)));
        on("/transaction/prepaid/pay", r -> {
            // The product and destination are checked again at payment, from the same fields as
            // the inquiry.
            JsonObject data = prepaid(r);
            long total = lng(data, "total_amount");
            JsonObject pay = charge(r, r.user, total, "PREPAID", s(data, "merchant_code"), s(data, "pcode"),
                    s(data, "digital_item_name") + " ke " + dest(r), null);
            // The serial number and the notification come only with an immediate payment.
            if ("SUCCESS".equals(s(pay, "status"))) {
                data.addProperty("refno", digits(16));
                notify(r.user, "DIGITAL_ITEM", "Pembelian " + s(data, "digital_item_name"), s(data, "digital_item_name") + " ke "
                        + dest(r) + " berhasil, SN " + s(data, "refno"), "home", r.user, null);
            }
            // amount is replaced by the total charged, and fill then merges the payment fields
            // into data.
            data.addProperty("amount", total);
            fill(data, pay);
            return ok("Pembelian berhasil", "detail", o("trxid", s(pay, "trx_id"), "amount", total, "merchant_code", s(data, "merchant_code"),
                    "product_code", s(data, "pcode")), "amount", total, "balance", s(pay, "balance"), "data", data);
        });

        // transfers: to another user by phone, to a bank account
        on("/api/p2ptransfer/inquiry", r -> {
            // The recipient must be a registered phone other than the caller's.
            JsonObject to = target(r.user, r.get("phone"));
            long amt = amount(r, "amount");
            // balance is the source account's, before any transfer.
            return ok("Inquiry berhasil", "data", o("balance", lng(account(r.user, r.get("issuer_account_id")), "balance"),
                    "amount", amt, "target_phone", s(to, "phone"), "target_fullname", s(to, "fullname"), "fee_amount", 0L,
                    "message", r.get("message")));
        });
        on("/api/p2ptransfer/process", r -> {
            // The transfer names the recipient in friend_phone, while the inquiry used phone.
            JsonObject u = r.user, to = target(u, r.get("friend_phone"));
            long amt = amount(r, "amount");
            // Removing issuer_id makes charge debit the chosen account at once, so a transfer
            // never becomes a payment code.
            r.p.remove("issuer_id");
            JsonObject pay = charge(r, u, amt, "P2P_SEND", s(to, "phone"), "P2P", "Transfer ke " + s(to, "fullname") + " " + r.get("message"), null);
            JsonObject dest = wallet(to);
            // The recipient's wallet is credited only after charge succeeds; a wrong PIN or a low
            // balance throws before this.
            dest.addProperty("balance", lng(dest, "balance") + amt);
            // The recipient's entry shares the sender's trx id and counts as income in the
            // summary.
            log(to, "P2P_RECEIVED", s(dest, "id"), s(u, "phone"), amt, "Transfer dari " + s(u, "fullname") + " " + r.get("message"), "P2P", "SUCCESS", s(pay, "trx_id"));
            return ok("Transfer berhasil", "data", o("trxid", s(pay, "trx_id"), "requestId", s(pay, "trx_id"), "trxtype", "P2P",
                    "respcode", "00", "source", s(u, "phone"), "source_fullname", s(u, "fullname"), "dest", s(to, "phone"),
                    "dest_fullname", s(to, "fullname"), "wallet_amount", amt, "point_amount", 0L, "total_amount", amt, "discount", 0L,
                    "fee_amount", 0L, "new_point", 0L, "new_balance", s(pay, "balance"), "note", r.get("message"), "date_time", s(pay, "date_time"),
                    "messages", "", "merchant_name", "", "refno", s(pay, "trx_id"), "merchant_code", "", "message", "Transfer berhasil"));
        });
        on("/api/bank/list", r -> ok("", "data", arr("banks").deepCopy()));
        // The same banks without the wrapper, on a public path for use before login.
        on("/bank/list", r -> arr("banks").deepCopy());
        on("/api/bank/transfer/inquiry", r -> {
            String acct = r.get("bank_account_number");
            JsonObject bank = bank(r.get("bank_code"), acct);
            // The fee comes from the data's bank_transfer_fee; a missing value reads as 0.
            long amt = amount(r, "amount"), fee = lng(d, "bank_transfer_fee");
            String trx = "BT" + id();
            // Without a name, the receiver name is made from the bank's title.
            JsonObject data = o("bank_account_number", acct, "receiver_name", r.has("name") ? r.get("name") : "NASABAH " + s(bank, "title"),
                    "bank_name", s(bank, "title"), "amount", amt, "fee", fee, "note", r.get("note"), "phone", r.get("phone"),
                    "city", r.get("city"), "trxId", trx, "total_amount", amt + fee);
            // Keyed by the generated trx id, which the send call must echo as trx_id.
            pending.put(trx, o("_user", s(r.user, "id"), "data", data));
            return ok("Inquiry berhasil", "data", data);
        });
        on("/api/bank/transfer/send", r -> {
            // Amount and fee come from the stored inquiry, not from this request.
            JsonObject data = pendingOf(r, "trx_id").getAsJsonObject("data");
            long total = lng(data, "total_amount");
            r.p.remove("issuer_id");
            charge(r, r.user, total, "CTA", s(data, "bank_name"), "BANK", "Transfer ke " + s(data, "bank_name") + " "
                    + s(data, "bank_account_number") + " a.n. " + s(data, "receiver_name"), s(data, "trxId"));
            // Removed only after charge succeeds, so a wrong PIN or a low balance leaves the
            // inquiry for another try.
            pending.remove(s(data, "trxId"));
            return ok("Transfer bank berhasil", "data", o("total_amount", total, "fee", s(data, "fee"), "trxId", s(data, "trxId")));
        });
        // the first version: the inquiry only checks, the transfer names the account again
        on("/bank/transfer/inquiry", r -> {
            // Checks the bank and account number only; nothing is stored.
            JsonObject bank = bank(r.get("target_bank_code"), r.get("target_account"));
            return ok("Inquiry berhasil", "bank_code", s(bank, "value"), "bank_account", r.get("target_account"),
                    "amount", amount(r, "amount"), "bank_name", s(bank, "title"), "bank_holder_name", "NASABAH " + s(bank, "title"));
        });
        on("/bank/transfer/send", r -> {
            JsonObject bank = bank(r.get("target_bank_code"), r.get("target_account"));
            r.p.remove("issuer_id");
            // Charges the amount plus the configured fee; each call stands alone, with no inquiry
            // needed.
            charge(r, r.user, amount(r, "amount") + lng(d, "bank_transfer_fee"), "CTA", s(bank, "title"), "BANK", "Transfer ke "
                    + s(bank, "title") + " " + r.get("target_account") + " " + r.get("message"), null);
            return ok("Transfer bank berhasil");
        });

        // QR merchants
        on("/transaction/qr/getinfo", r -> ok("", "data", qrData(merchant(r.get("merchant_code")))));
        on("/transaction/qr/inquire", r -> {
            JsonObject m = merchant(r.get("merchant_code"));
            // The merchant's fee is added on top: amount 20000 and fee 1000 give total_amount
            // 21000.
            long amt = amount(r, "amount"), fee = lng(m, "fee");
            String trx = "QR" + id();
            JsonObject data = fill(qrData(m), o("trxid", trx, "reffid", trx, "amount", amt, "fee", fee, "discount", 0L,
                    "total_amount", amt + fee, "status", "INQUIRY", "balance", lng(account(r.user, r.get("issuer_account_id")), "balance")));
            // Keyed by the inquiry's trx id, which the payment call sends back as trxid.
            pending.put(trx, o("_user", s(r.user, "id"), "data", data));
            return ok("", "data", data);
        });
        on("/transaction/qr/payment", r -> {
            JsonObject data = pendingOf(r, "trxid").getAsJsonObject("data"), m = merchant(r.get("merchant_code"));
            // The merchant code sent at payment must name the same merchant as the inquiry,
            // compared by name.
            if (!s(m, "name").equals(s(data, "name"))) throw fail("Merchant tidak sesuai dengan inquiry");
            long total = lng(data, "total_amount");
            r.p.remove("issuer_id");
            JsonObject pay = charge(r, r.user, total, "QR CODE", s(m, "merchant_code"), "QR", "Bayar QR " + s(m, "name"), s(data, "trxid"));
            pending.remove(s(data, "trxid"));
            // The merchant is credited the amount without the fee.
            m.addProperty("balance", lng(m, "balance") + lng(data, "amount"));
            // date_time has the layout yyyy-MM-dd HH:mm:ss, so the split gives the date and the
            // time.
            String[] dt = s(pay, "date_time").split(" ");
            fill(data, o("date", dt[0], "time", dt[1], "status", "SUCCESS", "balance", s(pay, "balance")));
            notify(r.user, "QR", "Pembayaran QR", "Pembayaran ke " + s(m, "name") + " sebesar Rp " + total + " berhasil", "home/qr", r.user, null);
            return ok("Pembayaran berhasil", "data", o("status", "OK", "message", "Pembayaran berhasil", "respcode", "00",
                    "reffid", s(data, "trxid"), "requestid", s(data, "trxid"), "amount", total, "data", data));
        });
        on("/api/qr/dimo/registration", r -> {
            // Created on the first registration and reused after, so repeated registration returns
            // the same key.
            if (!r.user.has("dimo_key")) r.user.addProperty("dimo_key", token());
            return ok("Registrasi QR berhasil", "acquirer_code", "DIMO", "user_key", s(r.user, "dimo_key"), "user_id", s(r.user, "id"));
        });
        on("/api/qr/dimo/payment", r -> {
            // The key must match the one registration gave this user.
            if (!r.has("user_key") || !r.get("user_key").equals(s(r.user, "dimo_key"))) throw fail("User key tidak valid");
            long amt = amount(r, "paid_amount");
            r.p.remove("issuer_id");
            JsonObject pay = charge(r, r.user, amt, "QR CODE", r.get("merchant_name"), "DIMO",
                    "Bayar QR " + r.get("merchant_name") + " invoice " + r.get("invoice_id"), null);
            return ok("Pembayaran berhasil", "user_key", r.get("user_key"), "audit_number", digits(6), "trx_id", s(pay, "trx_id"),
                    "invoice_id", r.get("invoice_id"), "amount", amt);
        });
        on("/api/webtopay", r -> {
            String trx = r.get("trx_id");
            if (trx.isEmpty()) throw fail("ID transaksi kosong");
            // A trx id already in anyone's log refuses, so each id pays only once.
            for (JsonObject e : list(log)) if (trx.equals(s(e, "trx_id"))) throw fail("Transaksi " + trx + " sudah dibayar");
            long amt = amount(r, "amount");
            r.p.remove("issuer_id");
            // trx_type, upper-cased, becomes the log type; without it the type is WEBTOPAY.
            charge(r, r.user, amt, r.has("trx_type") ? r.get("trx_type").toUpperCase() : "WEBTOPAY", "WEBTOPAY", r.get("product"),
                    r.has("description") ? r.get("description") : r.get("product"), trx);
            return o("phone", s(r.user, "phone"), "status", "OK", "message", "Pembayaran berhasil", "trxID", trx);
        });
        on("/user/trx/payment_window/check", r -> {
            JsonObject e = null;
            // userLog is newest first and the loop keeps the last match, so with several entries
            // for one id the oldest wins.
            for (JsonObject x : userLog(r.user)) if (x.get("trx_id").getAsString().equals(r.get("merchant_tranid"))) e = x;
            if (e == null) throw fail("Transaksi tidak ditemukan");
            String st = s(e, "status");
            // SUCCESS answers OK, PENDING stays PENDING and any other status answers ERROR;
            // balance is the wallet's in every case.
            return o("status", "SUCCESS".equals(st) ? "OK" : "PENDING".equals(st) ? "PENDING" : "ERROR", "message", "Transaksi " + st.toLowerCase(),
                    "balance", lng(wallet(r.user), "balance"), "amount", s(e, "amount"), "description", s(e, "description"));
        });
        // the banks' web pages: the stand-in bank approves the posted form of a pending payment at once
        // and sends the browser on to the return URL, where the app starts polling the check above
        on("/bank/web", r -> {
            // The three bank form layouts name the trx id, amount and return URL differently, so
            // each is read from whichever name is present.
            String trx = r.has("MERCHANT_TRANID") ? r.get("MERCHANT_TRANID") : r.has("transactionNo") ? r.get("transactionNo") : r.get("RefNo");
            String amt = r.has("AMOUNT") ? r.get("AMOUNT") : r.has("totalAmount") ? r.get("totalAmount") : r.get("Amount");
            String back = r.has("RETURN_URL") ? r.get("RETURN_URL") : r.has("callback") ? r.get("callback") : r.get("ResponseURL");
            // The first log entry with that trx id, from any user.
            JsonObject e = find(log, "trx_id", trx);
            String text = "Pembayaran disetujui";
            // Approval needs a PENDING entry and an equal amount; the posted amount is parsed as
            // an int, so text that is not a whole number never matches.
            if (e == null || !"PENDING".equals(s(e, "status"))) text = "Transaksi tidak ditemukan";
            else if (lng(e, "amount") != toInt(amt, -1)) text = "Jumlah pembayaran tidak sesuai";
            else {
                // Approval marks the entry SUCCESS and runs the waiting completion, removing it
                // from settle; a second post then fails the PENDING test.
                e.addProperty("status", "SUCCESS");
                Runnable done = settle.remove(trx);
                if (done != null) done.run();
            }
            // The page redirects to the return URL after one second, whatever the outcome.
            return new JsonPrimitive("<html><head><meta http-equiv=\"refresh\" content=\"1;url=" + back + "\"></head><body><p>"
                    + text + "</p><p>Transaksi " + trx + ", Rp " + amt + "</p></body></html>");
        });
        on("/bank/return", r -> new JsonPrimitive("<html><body><p>Kembali ke aplikasi...</p></body></html>"));
    }

    private JsonObject biller(String merchant) {
        JsonObject b = find(arr("billers"), "merchant_code", merchant);
        if (b == null) throw fail("Biller " + merchant + " tidak ditemukan");
        return b;
    }

    /** The open bill of the customer, or the ticket class (billcode) that a bill request names. */
    private JsonObject billItem(Req r) {
        // merchant_code picks the biller, and custid is required for both kinds of biller.
        JsonObject b = biller(r.get("merchant_code"));
        String custid = r.get("custid");
        if (custid.isEmpty()) throw fail("ID pelanggan wajib diisi");
        // A biller with tickets sells classes chosen by billcode and limited by quota; otherwise
        // custid finds one bill.
        if (b.has("tickets")) {
            JsonObject t = find(b.getAsJsonArray("tickets"), "billcode", r.get("billcode"));
            if (t == null) throw fail("Kelas tiket tidak ditemukan");
            if (lng(t, "quota") <= 0) throw fail("Tiket " + s(t, "billcode") + " sudah habis");
            return t;
        }
        JsonObject bill = find(b.getAsJsonArray("bills"), "custid", custid);
        if (bill == null) throw fail("Tagihan untuk ID pelanggan " + custid + " tidak ditemukan");
        if (bool(bill, "paid")) throw fail("Tagihan " + custid + " sudah lunas");
        return bill;
    }

    /**
     * Ticket classes describe the buyer from custid; total_amount is the item amount plus the
     * biller's fee.
     */
    private JsonObject billInfo(Req r, JsonObject item) {
        JsonObject b = biller(r.get("merchant_code"));
        long amount = lng(item, "amount"), fee = lng(b, "fee");
        return o("custid", r.get("custid"), "billname", s(item, "billname"), "billing_month", s(item, "billing_month"),
                "custinfo", item.has("quota") ? "Kelas " + s(item, "billcode") + ", pembeli " + r.get("custid") : s(item, "custinfo"),
                "amount", amount, "fee", fee, "discount", 0L, "total_amount", amount + fee, "merchant_code", s(b, "merchant_code"));
    }

    /**
     * A syntax field that is missing or not a JSON object reads as an empty object.
     */
    private static JsonObject syntax(Req r) {
        try {
            return new JsonParser().parse(r.get("syntax")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The destination number of a prepaid purchase, from its syntax. */
    private static String dest(Req r) {
        JsonObject syn = syntax(r);
        // phone is used when present, otherwise userid; the result must have at least five
        // characters.
        String dest = s(syn, "phone").isEmpty() ? s(syn, "userid") : s(syn, "phone");
        if (dest.length() < 5) throw fail("Nomor tujuan tidak valid");
        return dest;
    }

    private JsonObject prepaid(Req r) {
        JsonObject p = null;
        // The last product in the data that matches product_code wins; merchant_code narrows the
        // search only when sent.
        for (JsonObject x : list(arr("prepaid")))
            if (s(x, "product_code").equals(r.get("product_code")) && (!r.has("merchant_code") || s(x, "merchant_code").equals(r.get("merchant_code")))) p = x;
        if (p == null) throw fail("Produk " + r.get("product_code") + " tidak ditemukan");
        // Only validates the destination; its value is not needed here.
        dest(r);
        // The total is amount plus fee minus discount: 10000, 1500 and 500 give 11000.
        long amount = lng(p, "amount"), fee = lng(p, "fee"), disc = lng(p, "discount");
        return o("refno", "", "digital_item_name", s(p, "digital_item_name"), "merchant_name", s(p, "merchant_name"),
                "digital_item_id", s(p, "product_code"), "merchant_code", s(p, "merchant_code"), "status", "INQUIRY", "fee_type", "FLAT",
                "date_time", now(), "traceno", digits(12), "total_amount", amount + fee - disc, "pcode", s(p, "product_code"),
                "pre_amount", amount, "amount", amount, "fee", fee, "discount", disc);
    }

    private JsonObject target(JsonObject u, String phone) {
        JsonObject to = userByPhone(phone);
        if (to == null) throw fail("Nomor tujuan " + phone + " belum terdaftar");
        // Compared by identity, as both are the stored records.
        if (to == u) throw fail("Tidak dapat transfer ke nomor sendiri");
        return to;
    }

    private JsonObject merchant(String code) {
        JsonObject m = find(arr("qr_merchants"), "merchant_code", code);
        if (m == null) throw fail("Merchant " + code + " tidak ditemukan");
        return m;
    }

    /** The bank of a transfer, by its code, with the account number checked. */
    private JsonObject bank(String code, String account) {
        JsonObject bank = find(arr("banks"), "value", code);
        if (bank == null) throw fail("Bank tidak dikenal");
        if (!account.matches("\\d{6,20}")) throw fail("Nomor rekening tidak valid");
        return bank;
    }

    private static JsonObject qrData(JsonObject m) {
        // id repeats id_merchant; each copied field is text, "" when the merchant lacks it.
        JsonObject x = o("id", s(m, "id_merchant"));
        for (String k : new String[]{"mdr", "name", "alamat", "zipcode", "email", "phone", "jenis_usaha", "bank", "rekening", "id_merchant", "id_bank"})
            x.addProperty(k, s(m, k));
        return x;
    }

    // ------------------------------------------------------------------ products, wishlist, shipping

    private void shopRoutes() {
        // Each product image named in the data is pre-stored, so the app's image URLs under
        // product_catalog/images resolve to the generated JPEG.
        for (JsonObject p : list(arr("products")))
            for (JsonElement img : p.getAsJsonArray("image")) files.put("product_catalog/images/" + img.getAsString(), placeholder());
        on("/product/list", r -> {
            // catalogType 2 lists only discounted products; the search matches name, tag and
            // description ignoring case, and an empty search matches all.
            boolean promo = "2".equals(r.get("catalogType"));
            String q = r.get("search").toLowerCase();
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject p : list(arr("products")))
                if ((!promo || lng(p, "discount") > 0) && (s(p, "product_name") + " " + s(p, "tag") + " " + s(p, "description")).toLowerCase().contains(q))
                    all.add(product(p));
            // limit and page are at least 1, and the page count rounds up: 25 products at limit 10
            // give 3 pages.
            int limit = Math.max(1, r.num("limit", 10)), pageNo = Math.max(1, r.num("currentpage", 1));
            return ok("", "entry", o("currentpage", String.valueOf(pageNo), "page", String.valueOf(Math.max(1, (all.size() + limit - 1) / limit)),
                    "productlist", page(all, pageNo, limit)));
        });
        on("/product/getItem", r -> ok("", "data", product(productRaw(r.get("item_code")))));
        on("/product/inquiry", r -> {
            // item_code is preferred and product_code is the fallback; productRaw accepts either
            // kind of code.
            JsonObject p = productRaw(r.has("item_code") ? r.get("item_code") : r.get("product_code")), st = stock(p, r.get("stock_name"));
            // The chosen size must still have stock at inquiry time.
            if (lng(st, "count") <= 0) throw fail("Stok " + s(p, "product_name") + " ukuran " + s(st, "name") + " habis");
            JsonObject x = product(p);
            // A shipping_cost, when sent, must pass amount's checks, so 0 is refused; absent, it
            // is 0.
            long amount = lng(x, "final_price"), pre = lng(x, "price"), ship = r.has("shipping_cost") ? amount(r, "shipping_cost") : 0;
            String trx = "PRD" + id(), trace = digits(12);
            // discount is the price cut in money: price 150000 with final price 120000 gives
            // 30000.
            JsonObject entry = o("trx_id", trx, "traceno", trace, "store_code", s(x, "store_code"), "store_name", s(x, "store_name"),
                    "merchant_code", s(x, "merchant_code"), "merchant_name", s(x, "merchant_name"), "issuer_code", s(x, "issuer_code"),
                    "issuer_name", s(x, "issuer_name"), "pcode", s(x, "product_code"), "pre_amount", pre, "discount", pre - amount,
                    "amount", amount, "fee", 0L, "shipping_cost", ship, "total_amount", amount + ship, "total", amount + ship, "message", "",
                    "status", "INQUIRY", "trxtype", "PRODUCT", "requestid", trx, "date_time", now(),
                    "balance", lng(account(r.user, r.get("issuer_account_id")), "balance"));
            // Keyed by the trace number, which /product/transaction sends back as traceno; the
            // item code and size travel with it.
            pending.put(trace, o("_user", s(r.user, "id"), "item", s(p, "item_code"), "stock", s(st, "name"), "data", entry));
            return ok("", "trxid", trx, "shipping_cost", ship, "entry", entry);
        });
        on("/product/transaction", r -> {
            // Product and size come from the inquiry, not from this request.
            JsonObject inq = pendingOf(r, "traceno"), entry = inq.getAsJsonObject("data"), p = productRaw(s(inq, "item"));
            if (!r.has("address") || !r.has("city")) throw fail("Alamat pengiriman wajib diisi");
            long total = lng(entry, "total_amount");
            String desc = s(p, "product_name") + " (" + s(inq, "stock") + ") ke " + r.get("address") + ", " + r.get("city")
                    + " lewat " + r.get("shipping_type").toUpperCase();
            JsonObject pay = charge(r, r.user, total, "PRODUCT", s(entry, "merchant_code"), s(entry, "pcode"), desc, s(entry, "trx_id"));
            // Removed only once the charge succeeds, so a failed payment can be retried with the
            // same trace number.
            pending.remove(r.get("traceno"));
            // For a web-bank payment the stock drops only when /bank/web approves; an immediate
            // payment drops it below at once.
            if (pay.has("form")) settle.put(s(pay, "trx_id"), () -> {
                JsonObject st = stock(p, s(inq, "stock"));
                st.addProperty("count", lng(st, "count") - 1);
            });
            if ("SUCCESS".equals(s(pay, "status"))) {
                JsonObject st = stock(p, s(inq, "stock"));
                st.addProperty("count", lng(st, "count") - 1);
                notify(r.user, "PRODUCT", "Pembelian merchandise", "Pesanan " + desc + " sedang diproses", "products/item/" + s(p, "item_code"), r.user, null);
            }
            fill(entry, o("message", "Pesanan diterima", "amount", total, "date_time", s(pay, "date_time")));
            fill(entry, pay);
            return ok("Pembelian berhasil", "amount", total, "trx_id", s(pay, "trx_id"), "balance", s(pay, "balance"), "description", desc, "data", entry);
        });
        on("/product/wishlist/add", r -> {
            JsonObject pj;
            try {
                // product_json must parse as a JSON object; anything else refuses.
                pj = new JsonParser().parse(r.get("product_json")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail("Data produk tidak valid");
            }
            // The product code comes from the field when sent, else from the JSON.
            String code = r.has("product_code") ? r.get("product_code") : s(pj, "product_code");
            // Each user can hold a given product code once.
            for (JsonObject w : list(wishlist))
                if (s(w, "app_user").equals(s(r.user, "id")) && s(w, "product_code").equals(code)) throw fail("Produk sudah ada di wishlist");
            pj.addProperty("submit_date", now());
            wishlist.add(o("id", id(), "app_user", s(r.user, "id"), "product_code", code,
                    "merchant_code", r.has("merchant_code") ? r.get("merchant_code") : s(pj, "merchant_code"), "product_json", pj));
            return ok("Produk ditambahkan ke wishlist");
        });
        on("/product/wishlist/delete", r -> {
            JsonObject w = find(wishlist, "id", r.get("id"));
            // Only the owner can delete an entry; another user's id refuses like a missing one.
            if (w == null || !s(w, "app_user").equals(s(r.user, "id"))) throw fail("Wishlist tidak ditemukan");
            wishlist.remove(w);
            return ok("Produk dihapus dari wishlist");
        });
        on("/product/wishlist/getall", r -> {
            JsonArray a = new JsonArray();
            // A bare array of copies of this user's entries.
            for (JsonObject w : list(wishlist)) if (s(w, "app_user").equals(s(r.user, "id"))) a.add(w.deepCopy());
            return a;
        });
        on("/api/shipping/couriers", r -> {
            List<JsonObject> l = new ArrayList<>();
            // Only id, code and name; the cities route answers the full courier record.
            for (JsonObject c : list(arr("couriers"))) l.add(o("id", s(c, "id"), "code", s(c, "code"), "name", s(c, "name")));
            return ok("", "data", l);
        });
        on("/api/shipping/couriers/cities", r -> {
            JsonObject c = find(arr("couriers"), "code", r.get("courier_code"));
            if (c == null) throw fail("Kurir " + r.get("courier_code") + " tidak ditemukan");
            return ok("", "data", c.deepCopy());
        });
    }

    /** A plain solid picture that stands in for a product or popup image (the data names the files, the pictures are not shipped). */
    private static byte[] placeholder() {
        // A 64 by 64 RGB image filled with one color and encoded as JPEG, built anew on each call.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x0D47A1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Looks up by item_code first, then by product_code.
     */
    private JsonObject productRaw(String itemCode) {
        JsonObject p = find(arr("products"), "item_code", itemCode);
        if (p == null) p = find(arr("products"), "product_code", itemCode);
        if (p == null) throw fail("Produk " + itemCode + " tidak ditemukan");
        return p;
    }

    /** The size that a request names; a product with one size accepts an empty name. */
    private static JsonObject stock(JsonObject p, String name) {
        List<JsonObject> st = list(p.getAsJsonArray("stock"));
        // Size names match ignoring case; an empty name matches only when the product has exactly
        // one size.
        for (JsonObject x : st) if (s(x, "name").equalsIgnoreCase(name) || name.isEmpty() && st.size() == 1) return x;
        throw fail("Ukuran " + name + " tidak tersedia");
    }

    /** A product as the app reads it: store fields, final price after the discount percent, quota = total stock, all strings. */
    private JsonObject product(JsonObject p) {
        // The store-wide fields from the data's store object come first and the product's own
        // fields override them; fill copies, so the count rewrite below leaves the stored stock
        // untouched.
        JsonObject x = fill(d.getAsJsonObject("store").deepCopy(), p);
        long price = lng(p, "price"), disc = lng(p, "discount"), quota = 0;
        for (JsonObject st : list(x.getAsJsonArray("stock"))) {
            quota += lng(st, "count");
            st.addProperty("count", s(st, "count"));
        }
        // quota is the sum of every size's count. Integer arithmetic: price 150000 with discount
        // 20 gives final_price 120000, and 99999 at 15 gives 85000 because 1499985/100 truncates
        // to 14999.
        fill(x, o("price", price, "discount", disc, "final_price", price - price * disc / 100, "quota", quota));
        return x;
    }

    // ------------------------------------------------------------------ news, comments, matches, home content

    private void contentRoutes() {
        on("/api/news", r -> {
            List<JsonObject> l = new ArrayList<>();
            // Each post carries live counts for the caller.
            for (JsonObject n : list(arr("news"))) l.add(news(n, r.user));
            return ok("", "data", page(l, r));
        });
        on("/api/news/get", r -> ok("", "data", news(post(r.get("post_id")), r.user)));
        on("/api/news/like", r -> {
            // Toggles the caller's like: the first call likes and the next one unlikes.
            String id = s(post(r.get("post_id")), "id");
            return ok(toggle(likes("post:" + id), s(r.user, "id")) ? "Berita disukai" : "Batal menyukai berita", "id", id);
        });
        on("/api/news/like/status", r -> ok("", "like", likes("post:" + s(post(r.get("post_id")), "id")).contains(s(r.user, "id")) ? "1" : "0"));
        on("/api/news/poll/vote", r -> {
            JsonObject n = post(r.get("post_id"));
            if (!n.has("poll_options")) throw fail("Berita ini bukan polling");
            // A poll_expired above 0 closes the poll.
            if (lng(n, "poll_expired") > 0) throw fail("Polling sudah ditutup");
            if (find(n.getAsJsonArray("poll_options"), "id", r.get("poll_option_id")) == null) throw fail("Pilihan tidak ditemukan");
            // A second vote replaces the caller's first, so each user counts once.
            votes.computeIfAbsent(s(n, "id"), k -> new HashMap<>()).put(s(r.user, "id"), r.num("poll_option_id", 0));
            return ok("Terima kasih atas suara Anda", "data", new JsonObject());
        });
        on("/api/search", r -> {
            // Searches title and content text ignoring case; an empty search matches every post.
            String q = r.get("search").toLowerCase();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : list(arr("news")))
                if ((s(n, "title_text") + " " + s(n, "content")).toLowerCase().contains(q)) l.add(news(n, r.user));
            return ok("", "news", page(l, r));
        });
        on("/api/news/comments", r -> {
            String pid = s(post(r.get("post_id")), "id");
            List<JsonObject> l = new ArrayList<>();
            // Newest first, answered as a bare paged array.
            for (JsonObject c : list(comments)) if (s(c, "post_id").equals(pid)) l.add(0, comment(c, r.user));
            return page(l, r);
        });
        on("/api/news/comments/get", r -> ok("", "data", comment(commentById(r.get("comment_id")), r.user)));
        on("/api/news/comments/add", r -> {
            String pid = s(post(r.get("post_id")), "id"), id = id();
            // The post is checked before the text, so an unknown post refuses first.
            if (!r.has("comment")) throw fail("Komentar tidak boleh kosong");
            comments.add(o("id", id, "post_id", pid, "user_id", s(r.user, "id"), "comment", r.get("comment"), "created_date", now()));
            return ok("Komentar terkirim", "id", id);
        });
        on("/api/news/comments/delete", r -> {
            JsonObject c = commentById(r.get("comment_id"));
            if (!s(c, "user_id").equals(s(r.user, "id"))) throw fail("Anda hanya dapat menghapus komentar sendiri");
            // Deleting a comment also drops its replies and its likes.
            comments.remove(c);
            // list makes a copy, so removing from replies inside the loop is allowed.
            for (JsonObject x : list(replies)) if (s(x, "comment_id").equals(s(c, "id"))) replies.remove(x);
            likes.remove("comment:" + s(c, "id"));
            return ok("Komentar dihapus");
        });
        on("/api/news/comments/reply", r -> {
            JsonObject c = commentById(r.get("comment_id")), owner = find(users, "id", s(c, "user_id"));
            if (!r.has("comment")) throw fail("Balasan tidak boleh kosong");
            replies.add(o("id", id(), "comment_id", s(c, "id"), "post_id", s(c, "post_id"), "user_id", s(r.user, "id"),
                    "comment", r.get("comment"), "created_date", now()));
            // The comment's author is notified unless replying to their own comment.
            if (owner != null && owner != r.user)
                notify(owner, "COMMENT", "Balasan komentar", s(r.user, "fullname") + " membalas komentar Anda", "news/" + s(c, "post_id"), r.user, r.get("comment"));
            return ok("Balasan terkirim");
        });
        on("/api/news/comments/reply/get", r -> {
            String cid = s(commentById(r.get("comment_id")), "id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : list(replies))
                if (s(x, "comment_id").equals(cid))
                    l.add(o("id", s(x, "id"), "reply_comment_id", cid, "comment", s(x, "comment"), "likes", "0", "is_liked", "0", "reply", "0",
                            "created_date", s(x, "created_date"), "user", userInfo(find(users, "id", s(x, "user_id")))));
            // Replies come in posting order as a bare paged array, each with likes and reply fixed
            // at "0".
            return page(l, r);
        });
        on("/api/news/comment/like", r -> {
            JsonObject c = commentById(r.get("comment_id")), owner = find(users, "id", s(c, "user_id"));
            // Only a new like notifies the author; unliking, or liking one's own comment, does
            // not.
            boolean liked = toggle(likes("comment:" + s(c, "id")), s(r.user, "id"));
            if (liked && owner != null && owner != r.user)
                notify(owner, "COMMENT", "Suka komentar", s(r.user, "fullname") + " menyukai komentar Anda", "news/" + s(c, "post_id"), r.user, s(c, "comment"));
            return ok(liked ? "Komentar disukai" : "Batal menyukai komentar", "like", liked ? "1" : "0");
        });
        on("/api/news/comment/like/status", r -> {
            Set<String> l = likes("comment:" + s(commentById(r.get("comment_id")), "id"));
            // likes is the number of users who like the comment.
            return ok("", "likes", (long) l.size(), "is_liked", l.contains(s(r.user, "id")) ? "1" : "0");
        });

        // football
        on("/api/schedules", r -> {
            List<JsonObject> up = new ArrayList<>(), past = new ArrayList<>();
            // A match counts as played once its date is earlier than now.
            for (JsonObject m : list(arr("matches"))) (played(m) ? past : up).add(m);
            Comparator<JsonObject> byDate = Comparator.comparing(m -> s(m, "match_date"));
            up.sort(byDate);
            past.sort(byDate.reversed());
            // Upcoming matches come first, soonest first, then played matches, latest first.
            up.addAll(past);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : up)
                out.add(o("id", m.get("id").getAsInt(), "created_by", "admin", "team_a_id", m.get("team_a_id").getAsInt(),
                        "team_b_id", m.get("team_b_id").getAsInt(), "match_date", s(m, "match_date"), "score_team_a", m.get("score_team_a").getAsInt(),
                        "score_team_b", m.get("score_team_b").getAsInt(), "app_id", toInt(s(d.getAsJsonObject("app"), "app_id"), 0),
                        "description", s(m, "description"), "team_a", team(s(m, "team_a_id")), "team_b", team(s(m, "team_b_id"))));
            return ok("", "data", out);
        });
        on("/api/match/competitions", r -> ok("", "data", arr("competitions").deepCopy()));
        on("/api/match/standings", r -> {
            JsonObject comp = competition(r.get("competition_code"));
            Map<String, int[]> t = new LinkedHashMap<>(); // play, win, draw, lost, goals for, goals against
            for (JsonObject m : list(arr("matches"))) {
                if (!s(m, "competition").equals(s(comp, "code"))) continue;
                // Both teams get a row as soon as they appear in the competition, before the
                // played test, so teams with no results yet list with zeros.
                int[] a = t.computeIfAbsent(s(m, "team_a_id"), k -> new int[6]), b = t.computeIfAbsent(s(m, "team_b_id"), k -> new int[6]);
                if (!played(m)) continue;
                int ga = m.get("score_team_a").getAsInt(), gb = m.get("score_team_b").getAsInt();
                for (int[] x : new int[][]{a, b}) x[0]++;
                // Index 1 counts wins, 2 draws and 3 losses, seen from each side: 2-1 gives team a
                // a win and team b a loss.
                a[ga > gb ? 1 : ga == gb ? 2 : 3]++;
                b[gb > ga ? 1 : ga == gb ? 2 : 3]++;
                a[4] += ga;
                a[5] += gb;
                b[4] += gb;
                b[5] += ga;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, int[]> e : t.entrySet()) {
                int[] x = e.getValue();
                JsonObject tm = team(e.getKey());
                if (r.has("team") && !s(tm, "name").toLowerCase().contains(r.get("team").toLowerCase())) continue;
                // Points are three per win plus one per draw: 2 wins and 1 draw give 7.
                rows.add(o("id", toInt(e.getKey(), 0), "play", x[0], "win", x[1], "point", 3 * x[1] + x[2], "draw", x[2], "lost", x[3],
                        "win_goal", x[4], "lost_goal", x[5], "diff_goal", x[4] - x[5], "team", tm, "competition", comp.deepCopy()));
            }
            // Sorting three times with a stable sort orders by the final key, then by goal
            // difference, then by goals scored for ties.
            sortBy(rows, "win_goal", false);
            sortBy(rows, "diff_goal", false);
            // sort_by is accepted only when the rows have that member; otherwise, and for an empty
            // table, points are used. The order is descending unless sort_op is asc.
            String by = r.has("sort_by") && rows.size() > 0 && rows.get(0).has(r.get("sort_by")) ? r.get("sort_by") : "point";
            sortBy(rows, by, "asc".equals(r.get("sort_op")));
            // Pages use rows, not limit, as the page size.
            return ok("", "data", page(rows, r.num("page", 1), r.num("rows", 0)));
        });
        on("/api/match/topscores", r -> {
            JsonObject comp = competition(r.get("competition_code"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : list(arr("scorers"))) {
                JsonObject tm = team(s(p, "team"));
                // Scorers are filtered by competition and, when team is sent, by a fragment of the
                // team name.
                if (!s(p, "competition").equals(s(comp, "code")) || r.has("team") && !s(tm, "name").toLowerCase().contains(r.get("team").toLowerCase()))
                    continue;
                rows.add(o("id", p.get("id").getAsInt(), "name", s(p, "name"), "nationality", s(p, "nationality"), "photoUrl", s(p, "photoUrl"),
                        "goal", p.get("goal").getAsInt(), "assist", p.get("assist").getAsInt(), "team", tm, "competition", comp.deepCopy()));
            }
            // Sorts by assist only when asked, else by goal; descending unless sort_op is asc.
            sortBy(rows, "assist".equals(r.get("sort_by")) ? "assist" : "goal", "asc".equals(r.get("sort_op")));
            return ok("", "data", page(rows, r.num("page", 1), r.num("rows", 0)));
        });

        // home: banners, menus, forms, popups, promotions, events, app update
        on("/api/banners", r -> {
            List<JsonObject> all = list(arr("banners"));
            // Ordered by position before grouping, so each group keeps that order; only banners
            // with status "1" are shown.
            sortBy(all, "position", true);
            Map<String, List<JsonObject>> by = new HashMap<>();
            for (JsonObject b : all) if ("1".equals(s(b, "status"))) by.computeIfAbsent(s(b, "banner_type"), k -> new ArrayList<>()).add(b.deepCopy());
            return ok("", "slides", by.getOrDefault("slide", Collections.emptyList()), "statics", by.getOrDefault("static", Collections.emptyList()),
                    "extras", by.getOrDefault("extra", Collections.emptyList()));
        });
        on("/api/menu", r -> ok("", "data", menu(r.get("menu_id"))));
        on("/api/menu_group", r -> {
            String id = r.get("menugroup_id");
            JsonObject m = menu(id);
            List<JsonObject> groups = new ArrayList<>(), leaves = new ArrayList<>();
            for (JsonObject item : list(m.getAsJsonArray("items"))) {
                // Items that hold their own items become groups; the rest are gathered into one
                // last group named after the requested menu id.
                if (item.has("items")) groups.add(o("title", s(item, "title"), "name", s(item, "title").toLowerCase(), "items", item.get("items")));
                else leaves.add(item);
            }
            if (!leaves.isEmpty()) groups.add(o("title", s(m, "title"), "name", id, "items", leaves));
            return ok("", "data", o("name", id, "title", s(m, "title"), "groups", groups));
        });
        on("/api/form_builders", r -> {
            // The name may arrive with a leading form/ or /form/, which is removed before lookup.
            String name = r.get("form_name").replaceFirst("^/?form/", "");
            JsonObject f = d.getAsJsonObject("forms").getAsJsonObject(name);
            if (f == null) throw fail("Form " + name + " tidak ditemukan");
            return ok("", "data", f.deepCopy());
        });
        // Each popup image is pre-stored at its named path so the app can download it.
        for (JsonObject p : list(arr("popups"))) files.put(s(p, "popup_image"), placeholder());
        on("/api/popup", r -> {
            List<JsonObject> l = new ArrayList<>();
            // Only popups of the requested type with status 1.
            for (JsonObject p : list(arr("popups")))
                if (s(p, "popup_type").equals(r.get("popup_type")) && lng(p, "popup_status") == 1) l.add(p.deepCopy());
            return ok("", "data", l);
        });
        on("/api/popup/share", r -> {
            if (find(arr("popups"), "id", r.get("popup_id")) == null) throw fail("Popup tidak ditemukan");
            // Every share earns 10 points; the popup only has to exist.
            addPoints(r.user, 10);
            return ok("Terima kasih telah berbagi dukungan, +10 poin");
        });
        on("/api/promotions", r -> {
            // Due dates compare as text against today's yyyy-MM-dd, so a promotion still shows on
            // its due day.
            String today = now().substring(0, 10);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : list(arr("promotions")))
                if ("1".equals(s(p, "enable")) && s(p, "promo_duedate").compareTo(today) >= 0) l.add(p.deepCopy());
            sortBy(l, "position", true);
            return ok("", "data", page(l, r));
        });
        on("/api/events", r -> {
            List<JsonObject> all = list(arr("events").deepCopy());
            // Without a limit the page size is the whole list, at least 1, so one page returns
            // everything.
            int p = Math.max(1, r.num("page", 1)), size = r.num("limit", 0) > 0 ? r.num("limit", 0) : Math.max(1, all.size());
            JsonArray a = page(all, p, size);
            // retrieveAll is "true" when one page can hold every event.
            return ok("", "data", o("data", a, "retrieveAll", String.valueOf(size >= all.size()), "total", (long) all.size(),
                    "records", (long) a.size(), "index", (long) p, "size", (long) size));
        });
        on("/api/app_update", r -> ok("", "data", d.getAsJsonObject("app_update").deepCopy()));
    }

    private JsonObject post(String id) {
        JsonObject n = find(arr("news"), "id", id);
        if (n == null) throw fail("Berita tidak ditemukan");
        return n;
    }

    /** A post with its live counts: comments, likes, poll votes and the caller's own like and vote. */
    private JsonObject news(JsonObject n, JsonObject u) {
        // Works on a copy, so the counts never reach the seed data.
        JsonObject x = n.deepCopy();
        String id = s(n, "id"), uid = s(u, "id");
        long count = 0;
        for (JsonObject c : list(comments)) if (s(c, "post_id").equals(id)) count++;
        x.addProperty("comments", String.valueOf(count));
        x.addProperty("like", String.valueOf(likes("post:" + id).size()));
        if (x.has("poll_options")) {
            // Votes per option are counted from each user's stored choice; poll_voted is the
            // caller's option id, or 0 when the caller has not voted.
            Map<String, Integer> v = votes.getOrDefault(id, Collections.emptyMap());
            for (JsonObject op : list(x.getAsJsonArray("poll_options")))
                op.addProperty("votes", Collections.frequency(v.values(), op.get("id").getAsInt()));
            x.addProperty("poll_total_votes", v.size());
            x.addProperty("poll_voted", v.getOrDefault(uid, 0));
        }
        // __isLiked is a number, 1 or 0, while like is a count given as text.
        x.addProperty("__isLiked", likes("post:" + id).contains(uid) ? 1 : 0);
        return x;
    }

    /**
     * Creates and keeps an empty set on first lookup, so even reading a like count adds a key.
     */
    private Set<String> likes(String key) {
        return likes.computeIfAbsent(key, k -> new HashSet<>());
    }

    /** Adds or removes the user; true when the user likes it now. */
    private static boolean toggle(Set<String> set, String uid) {
        if (set.remove(uid)) return false;
        set.add(uid);
        return true;
    }

    private JsonObject commentById(String id) {
        JsonObject c = find(comments, "id", id);
        if (c == null) throw fail("Komentar tidak ditemukan");
        return c;
    }

    private JsonObject comment(JsonObject c, JsonObject u) {
        String id = s(c, "id"), uid = s(u, "id");
        Set<String> l = likes("comment:" + id);
        long n = 0;
        for (JsonObject x : list(replies)) if (s(x, "comment_id").equals(id)) n++;
        // is_mine marks comments written by the caller, and reply counts that comment's replies.
        return o("id", id, "comment", s(c, "comment"), "likes", (long) l.size(), "is_liked", l.contains(uid) ? "1" : "0", "reply", n,
                "created_date", s(c, "created_date"), "user", userInfo(find(users, "id", s(c, "user_id"))),
                "is_mine", uid.equals(s(c, "user_id")) ? "1" : "0");
    }

    private static boolean played(JsonObject m) {
        // Compares as text, which orders by time when match_date uses the same yyyy-MM-dd HH:mm:ss
        // layout as now().
        return s(m, "match_date").compareTo(now()) < 0;
    }

    private JsonObject team(String id) {
        JsonObject t = find(arr("teams"), "id", id);
        // An unknown team gives null, and o then leaves the team member out.
        return t == null ? null : t.deepCopy();
    }

    private JsonObject competition(String code) {
        JsonObject c = find(arr("competitions"), "code", code);
        if (c == null) throw fail("Kompetisi " + code + " tidak ditemukan");
        return c;
    }

    private JsonObject menu(String id) {
        JsonObject m = d.getAsJsonObject("menus").getAsJsonObject(id);
        if (m == null) throw fail("Menu " + id + " tidak ditemukan");
        // A copy, so callers can rearrange items without changing the data.
        return m.deepCopy();
    }
}
