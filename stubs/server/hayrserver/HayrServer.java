/** Stand-in for the HAYR backend: in-memory HTTP API on 127.0.0.1 for tests and the start example. */
package hayrserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import hayrserver.Accounts.User;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class HayrServer {
    static final Random rnd = new Random();
    static HttpServer server;
    static String base;
    static JsonObject seed;
    static int seq;
    static final List<User> users = new ArrayList<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>(), sent = new HashMap<>();
    static final Map<String, byte[]> media = new HashMap<>();
    static final List<Rec> recs = new ArrayList<>();
    static String latestVersion;
    static boolean forceUpdate;
    static volatile Req last;

    /** Starts the server with fresh state on a free loopback port; returns its base URL "http://127.0.0.1:port/". */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            reset();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "hayr-server");
                t.setDaemon(true);
                return t;
            });
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", HayrServer::serve);
            server.setExecutor(pool);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.out.println("[hayr-server] listening on " + base);
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Last OTP sent to a contact number ("+919876543210"), an e-mail address or a user id. */
    public static synchronized String lastOtp(String key) {
        return sent.get(key);
    }

    /** A user "Test User"; contactNumber (confirmed) and licence (verified) may be null. Returns the id. */
    public static synchronized int addUser(String email, String password, String contactNumber, String licence) {
        User u = Accounts.newUser("Test", "User", email);
        u.password = password;
        u.dob = "1990-01-01";
        u.number = contactNumber;
        u.licence = licence;
        return u.id;
    }

    /** A fresh auth token for the user, as a login would give. */
    public static synchronized String tokenFor(String email) {
        return Accounts.token(Accounts.byEmail(email));
    }

    public static synchronized void addPoints(String email, int points) {
        Wallet.txn(Accounts.byEmail(email), "Credit", points, "seed" + (++seq), "Points added");
    }

    public static synchronized int points(String email) {
        return Accounts.byEmail(email).points;
    }

    /** The user's profile picture, as an upload would keep it. */
    public static synchronized void setAvatar(String email, byte[] png) {
        media.put(++seq + "_avatar.png", png);
        Accounts.byEmail(email).avtar = base + "media/" + seq + "_avatar.png";
    }

    /** n finished past trips for the user (history and wallet rows; the balance stays). */
    public static synchronized void addTrips(String email, int n) {
        Trips.addPast(Accounts.byEmail(email), n);
    }

    /** Replies carry an update offer for this version (null: none) when the app's App-Version differs. */
    public static synchronized void setLatestVersion(String version, boolean force) {
        latestVersion = version;
        forceUpdate = force;
    }

    public static Req lastRequest() {
        return last;
    }

    static void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(HayrServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seq = 0;
        users.clear();
        tokens.clear();
        otps.clear();
        sent.clear();
        media.clear();
        recs.clear();
        latestVersion = null;
        Trips.reset();
        Wallet.reset();
    }

    static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object r;
        Req q = null;
        try {
            q = new Req(ex);
            last = q;
            synchronized (HayrServer.class) {
                try {
                    r = route(q);
                } catch (Fail f) {
                    code = f.code;
                    r = f.body;
                }
                if (r instanceof JsonObject && latestVersion != null && !latestVersion.equals(q.appVersion)
                        && !q.p.equals("accounts/country-code/")) {
                    for (Map.Entry<String, JsonElement> e : version(q).entrySet()) ((JsonObject) r).add(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            r = o("detail", "Server error.");
        }
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (r instanceof byte[]) {
            out = (byte[]) r;
            type = q.p.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (r instanceof String) {
            out = ((String) r).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            out = r.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[hayr-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static Object route(Req q) {
        if (q.p.startsWith("api/v1/")) {
            q.p = q.p.substring(7);
            Object r = Accounts.route(q);
            if (r == null) r = Trips.route(q);
            if (r == null) r = Wallet.route(q);
            if (r != null) return r;
        } else if (q.is("GET", "media/(.+)")) {
            byte[] b = media.get(q.g[1]);
            if (b != null) return b;
        } else if (q.is("GET", "maps/api/directions/json")) {
            return Trips.directions(q);
        } else if (q.is("GET", "")) {
            JsonObject c = seed.getAsJsonObject("contact");
            StringBuilder contact = new StringBuilder(c.get("email").getAsString());
            for (JsonElement phone : c.getAsJsonArray("phones")) contact.append(", ").append(phone.getAsString());
            return "<html><body><h2>HAYR Terms and Conditions</h2><p>Cars are booked with HAYR points; a trip is billed by "
                    + "the customer plan and the fare is taken from the wallet when the trip ends.</p><p>Contact: "
                    + contact + "</p></body></html>";
        }
        throw q.seen ? fail(405, "detail", "Method \"" + q.method + "\" not allowed.") : fail(404, "detail", "Not found.");
    }

    /** The app-version element: no update unless setLatestVersion named one. */
    static JsonObject version(Req q) {
        return o("is_force", latestVersion != null && forceUpdate,
                "apk_versions", latestVersion != null ? latestVersion : q.appVersion,
                "message", "A new version of HAYR is available.");
    }

    /** DRF-style page of 'size' items: count, next, previous, results; ?page=N. */
    static JsonObject page(Req q, List<JsonObject> all, int size) {
        int p, n = all.size(), pages = Math.max(1, (n + size - 1) / size);
        try {
            // A page value of "last" is not parsed as a number here and gives 404 "Invalid page.",
            // while Django REST framework's page-number pagination accepts "last" as the final
            // page.
            p = Integer.parseInt(q.params.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            p = 0;
        }
        if (p < 1 || p > pages) throw fail(404, "detail", "Invalid page.");
        String u = base + "api/v1/" + q.p + "?page=";
        JsonArray r = new JsonArray();
        for (int i = (p - 1) * size; i < Math.min(n, p * size); i++) r.add(all.get(i));
        // Both links here are built on the base URL with only the page parameter, so other query
        // parameters are dropped, while DRF keeps them. From page 2, the previous link here is
        // "?page=1", while DRF removes the page parameter from that link.
        return o("count", n, "next", p < pages ? u + (p + 1) : null, "previous", p > 1 ? u + (p - 1) : null, "results", r);
    }

    /** Keeps an uploaded file part and answers its URL, or null when the part is missing. */
    static String saveUpload(Req q, String part) {
        byte[] b = q.files.get(part);
        if (b == null) return null;
        String name = (++seq) + "_" + q.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
        media.put(name, b);
        return base + "media/" + name;
    }

    static Instant now() {
        Instant t = Instant.now().truncatedTo(ChronoUnit.MICROS);
        return t.getNano() == 0 ? t.plusNanos(1000) : t;
    }

    /** ISO UTC time as the app's two patterns read it: ".ffffff" only when there are microseconds. */
    static String iso(Instant t) {
        if (t == null) return null;
        String s = t.truncatedTo(ChronoUnit.SECONDS).toString();
        int us = t.getNano() / 1000;
        return us == 0 ? s : s.substring(0, s.length() - 1) + String.format(".%06dZ", us);
    }

    static String code5() {
        return String.valueOf(10000 + rnd.nextInt(90000));
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray a(Object... vs) {
        JsonArray a = new JsonArray();
        for (Object v : vs) a.add(el(v));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static Fail fail(int code, Object... kv) {
        return new Fail(code, o(kv));
    }

    /** A field error: {"field": ["msg"]}, 400. */
    static Fail field(String f, String msg) {
        return fail(400, f, a(msg));
    }

    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /** An upload, wallet transaction or report, kept as its reply object. */
    static final class Rec {
        final String kind;
        final User u;
        final JsonObject j;

        Rec(String kind, User u, JsonObject j) {
            this.kind = kind;
            this.u = u;
            this.j = j;
            recs.add(0, this);
        }
    }

    /** One request: query parameters, form fields (multipart, url-encoded or JSON body) and file parts. */
    public static final class Req {
        public final String method, path, query, token, appVersion;
        public final Map<String, String> params = new LinkedHashMap<>(), fields = new LinkedHashMap<>(), fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        String p;
        String[] g;
        boolean seen;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            p = path.substring(1);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the exact-case prefix "Token " is read here, while DRF's TokenAuthentication
            // compares the keyword without regard to case.
            token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
            appVersion = ex.getRequestHeaders().getFirst("App-Version");
            form(query, params);
            byte[] b = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && m.find()) multipart(b, m.group(1));
            else if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(b, StandardCharsets.UTF_8), fields);
            else if (ct.startsWith("application/json") && b.length > 0) json(new String(b, StandardCharsets.UTF_8));
        }

        private static void form(String s, Map<String, String> to) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                to.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void json(String s) {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                fields.put(x.getKey(), x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : x.getValue().toString());
        }

        /** multipart/form-data: parts without a name (the app's empty JSON part) are skipped. */
        private void multipart(byte[] body, String boundary) {
            byte[] d = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), b = new byte[body.length + 2];
            b[0] = '\r';
            b[1] = '\n';
            System.arraycopy(body, 0, b, 2, body.length);
            int i = find(b, d, 0);
            while (i != -1) {
                i += d.length;
                if (i + 1 >= b.length || (b[i] == '-' && b[i + 1] == '-')) return;
                int he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i);
                if (he < 0) return;
                int end = find(b, d, he + 4);
                if (end < 0) return;
                String head = new String(b, i + 2, Math.max(0, he - i - 2), StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"").matcher(head);
                Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                byte[] v = Arrays.copyOfRange(b, he + 4, end);
                if (n.find()) {
                    if (f.find()) {
                        files.put(n.group(1), v);
                        fileNames.put(n.group(1), f.group(1));
                    } else {
                        fields.put(n.group(1), new String(v, StandardCharsets.UTF_8));
                    }
                }
                i = end;
            }
        }

        private static int find(byte[] h, byte[] n, int from) {
            outer:
            for (int i = from; i <= h.length - n.length; i++) {
                for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
                return i;
            }
            return -1;
        }

        boolean is(String methods, String re) {
            Matcher m = Pattern.compile(re).matcher(p);
            if (!m.matches()) return false;
            if (!method.matches(methods)) {
                seen = true;
                return false;
            }
            g = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
            return true;
        }

        /** A form field, trimmed, "" when absent. */
        String f(String k) {
            return raw(k).trim();
        }

        String raw(String k) {
            String v = fields.get(k);
            return v == null ? "" : v;
        }

        /** The signed-in user, or 401. */
        User user() {
            if (token == null) throw fail(401, "detail", "Authentication credentials were not provided.");
            User u = tokens.get(token);
            if (u == null) throw fail(401, "detail", "Invalid token.");
            return u;
        }
    }
}
