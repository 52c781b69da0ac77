/*
 * Stands in for the account and delivery service of the hub, used for trying the program and its
 * jobs locally: api/v1/ (login, account, time; billing and licences always empty or refused) and
 * delivery/v1/ (products, versions, downloads, icons) read from a folder of .ccpkg files.
 * Run: java -cp target/cchub.jar stubs/CCServerStub.java --port 8480 --packages DIR
 *          --users stubs/users.json --zone Europe/Prague
 */

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.elmeren.cc.sdk.api.CCDeliveryVersion;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves the routes from one handler: main reads options as flag-value pairs, loads the user list
 * and binds an HttpServer to the loopback address, and each request goes through handle, which
 * matches the method and path. A thrown JsonParseException becomes 400 and any other exception
 * 500, and the exchange is closed in either case. Login keys are random 16-byte hex strings held
 * only in memory, so a restart drops them; the account routes take the text after "Basic " as the
 * key itself. Package routes rescan the folder on every request, so added or removed files show
 * without a restart.
 */
public class CCServerStub {

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** JSON shapes; Gson leaves out null fields. */
    record User(String e_mail, String password, String name, String surname) { }
    record Account(String e_mail, String name, String surname) { }
    record Version(String packageId, String name) { }
    record Product(String productId, String productName, String packageId, Version latestVersion) { }

    /** A package file in the folder with its parsed manifest. */
    record Pkg(Path file, JsonObject manifest) {
        String get(String key) {
            return str(manifest, key);
        }
        Version version() {
            return new Version(get("packageId"), get("versionName"));
        }
    }

    private final Path packages;
    private final List<User> users;
    private final ZoneId zone;
    private final Map<String, User> keys = new ConcurrentHashMap<>();

    CCServerStub(Path packages, List<User> users, ZoneId zone) {
        this.packages = packages;
        this.users = users;
        this.zone = zone;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        int port = Integer.parseInt(opts.getOrDefault("--port", "8480"));
        Path packages = Path.of(opts.getOrDefault("--packages", ".")).toAbsolutePath().normalize();
        List<User> users = GSON.fromJson(
                Files.readString(Path.of(opts.getOrDefault("--users", "stubs/users.json"))),
                new TypeToken<List<User>>() { }.getType());
        ZoneId zone = ZoneId.of(opts.getOrDefault("--zone", ZoneId.systemDefault().getId()));
        var stub = new CCServerStub(packages, users, zone);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                stub.handle(ex);
            } catch (Exception e) {
                if (!(e instanceof JsonParseException)) e.printStackTrace();
                status(ex, e instanceof JsonParseException ? 400 : 500);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("CCServerStub listening on http://localhost:" + port + "/ (packages " + packages + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String route = method + " " + path;
        if (route.equals("POST /api/v1/user/login")) {
            JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String mail = str(body, "e_mail"), pass = str(body, "password");
            var user = users.stream().filter(u -> mail != null && mail.equals(u.e_mail())
                    && Objects.equals(u.password(), pass)).findFirst();
            if (user.isEmpty()) {
                status(ex, 401);
                return;
            }
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            String key = HexFormat.of().formatHex(bytes);
            keys.put(key, user.get());
            json(ex, key);
        } else if (route.equals("GET /api/v1/user/validate")) {
            json(ex, q.get("loginKey") != null && keys.containsKey(q.get("loginKey")));
        } else if (route.equals("GET /api/v1/user/account") || route.equals("GET /api/v1/user/subscriptions")
                || route.equals("GET /api/v1/user/licenses")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            var user = auth != null && auth.startsWith("Basic ") ? keys.get(auth.substring(6).trim()) : null;
            if (user == null) {
                status(ex, 401);
            } else if (path.endsWith("/account")) {
                json(ex, new Account(user.e_mail(), user.name(), user.surname()));
            } else {
                json(ex, List.of());
            }
        } else if (route.equals("POST /api/v1/license/activate")) {
            ex.getRequestBody().readAllBytes();
            json(ex, "INVALID_KEY");
        } else if (route.equals("GET /api/v1/system/time")) {
            json(ex, ZonedDateTime.now(zone).toString());
        } else if (route.equals("GET /delivery/v1/list/products")) {
            json(ex, newestPerProduct().values().stream().map(p -> new Product(p.get("productId"),
                    p.get("displayName"), p.get("packageId"), p.version())).toList());
        } else if (route.equals("GET /delivery/v1/list/versions")) {
            json(ex, scan().stream().filter(p -> Objects.equals(p.get("packageId"), q.get("package"))).map(Pkg::version).toList());
        } else if (route.equals("GET /delivery/v1/download-link")) {
            var pkg = scan().stream().filter(p -> Objects.equals(p.get("packageId"), q.get("package"))
                    && Objects.equals(p.get("versionName"), q.get("versionName"))).findFirst();
            if (pkg.isEmpty()) {
                status(ex, 404);
                return;
            }
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host"))
                    .orElse("localhost:" + ex.getLocalAddress().getPort());
            String name = URLEncoder.encode(pkg.get().file().getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20");
            json(ex, "http://" + host + "/delivery/v1/download/" + name);
        } else if (method.equals("GET") && path.startsWith("/delivery/v1/download/")) {
            Path file = packages.resolve(path.substring("/delivery/v1/download/".length())).normalize();
            if (!packages.equals(file.getParent()) || !Files.isRegularFile(file)) {
                status(ex, 404);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        } else if (route.equals("GET /delivery/v1/icon")) {
            Pkg p = newestPerProduct().get(q.get("productId"));
            String icon = p == null ? null : p.get("iconPath");
            try (ZipFile zip = icon == null ? null : new ZipFile(p.file().toFile())) {
                ZipEntry entry = zip == null ? null : zip.getEntry(icon);
                if (entry == null) {
                    status(ex, 404);
                    return;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            }
        } else {
            status(ex, 404);
        }
    }

    /** Reads every .ccpkg in the folder; files without a readable manifest are skipped. */
    private List<Pkg> scan() throws IOException {
        List<Pkg> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(packages)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".ccpkg")).sorted().toList()) {
                try (ZipFile zip = new ZipFile(f.toFile())) {
                    ZipEntry e = zip.getEntry("package-manifest.json");
                    if (e == null) continue;
                    try (var r = new InputStreamReader(zip.getInputStream(e), StandardCharsets.UTF_8)) {
                        out.add(new Pkg(f, GSON.fromJson(r, JsonObject.class)));
                    }
                } catch (Exception e) {
                    System.err.println("Skipping " + f.getFileName() + ": " + e);
                }
            }
        }
        return out;
    }

    /** The package with the greatest versionName (as the hub compares them) of each productId. */
    private Map<String, Pkg> newestPerProduct() throws IOException {
        Map<String, Pkg> newest = new TreeMap<>();
        for (Pkg p : scan()) {
            if (p.get("productId") == null || p.get("versionName") == null) continue;
            newest.merge(p.get("productId"), p, (a, b) -> CCDeliveryVersion.compareNames(b.get("versionName"), a.get("versionName")) > 0 ? b : a);
        }
        return newest;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        var e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        send(ex, code, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
