/*
 * Stand-in for the site's servers (forum API, passport, app-info); not the real service.
 * One JDK HttpServer (http, port 80) and one HttpsServer (https, port 443) on 127.0.0.1 answer
 * every path: /apiv1/... forum API (ClubApi), /main/api/... passport and /app/... app-info
 * (PassportApi), /files/... the uploaded files. All data is kept in memory (Store), seeded from a
 * JSON file. Start it alone with:
 *   java -cp <classes>:<gson jar> -Dstandin.keystore=target/standin/server.jks standin.StandInServer stubs/data/seed.json
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    // 同一 JVM 里另一个类加载器启动的服务器，通过它共享（只用 JDK 类型）
    private static final String BRIDGE = "standin.server.bridge";
    private static StandInServer running;

    private final Gson gson = new Gson();
    private Store store;
    private Map<String, Object> bridge;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("standin.seed", args[0]);
        start();
        log("listening on http://127.0.0.1:80 and https://127.0.0.1:443 (club.site.example, passport.community.example, app.community.example)");
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        StandInServer s = new StandInServer();
        Object other = System.getProperties().get(BRIDGE);
        if (other instanceof Map) {
            log("already running in this JVM (started from another class loader): using that server");
            @SuppressWarnings("unchecked") Map<String, Object> b = (Map<String, Object>) other;
            s.bridge = b;
        } else {
            s.store = loadSeed();
            s.listen();
            Map<String, Object> b = new HashMap<>();
            b.put("reset", (Runnable) s::reset);
            b.put("smsCode", (Function<String, String>) s::smsCode);
            System.getProperties().put(BRIDGE, Collections.unmodifiableMap(b));
        }
        running = s;
        return s;
    }

    /** Drops all state and reloads the seed. */
    public void reset() {
        if (bridge != null) {
            ((Runnable) bridge.get("reset")).run();
            return;
        }
        Store fresh = loadSeed();
        synchronized (this) {
            store = fresh;
        }
        log("reset to the seed");
    }

    /** The last SMS code made for a phone, or null. */
    @SuppressWarnings("unchecked")
    public String smsCode(String mobile) {
        if (bridge != null) return ((Function<String, String>) bridge.get("smsCode")).apply(mobile);
        synchronized (this) {
            return store.smsCodes.get(mobile);
        }
    }

    static void log(String s) {
        System.out.println("[standin] " + s);
    }

    private static Store loadSeed() {
        String path = System.getProperty("standin.seed");
        try {
            String text;
            if (path != null) {
                text = Files.readString(Paths.get(path));
            } else {
                try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
                    if (in == null) throw new IllegalStateException("stand-in server: no seed (give a path or -Dstandin.seed, or put seed.json on the class path)");
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return Store.fromSeed(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read seed " + path, e);
        }
    }

    private void listen() {
        String keystore = System.getProperty("standin.keystore", "target/standin/server.jks");
        try {
            char[] pass = "standin".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (IOException e) {
                http.stop(0); // 释放 80 端口
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", this::handle);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "standin-http");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (BindException e) {
            throw new IllegalStateException("stand-in server: 127.0.0.1 port 80 or 443 is already in use"
                    + " (another stand-in server process? stop it first; ports below 1024 also need root)", e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot start (keystore " + keystore + ")", e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // requests
    ///////////////////////////////////////////////////////////////////////////

    /** An error the app reads: HTTP status with {"code", "msg"}. */
    static final class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    static final class Req {
        String method, path;
        Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        Map<String, String> cookies = new HashMap<>();
        Map<String, Part> parts = new HashMap<>();

        boolean has(String key) {
            return form.containsKey(key) || query.containsKey(key);
        }

        String param(String key) {
            List<String> v = params(key);
            return v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String key) {
            List<String> v = new ArrayList<>(form.getOrDefault(key, Collections.emptyList()));
            v.addAll(query.getOrDefault(key, Collections.emptyList()));
            return v;
        }

        Integer intParam(String key, Integer def) {
            String v = param(key);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, 20001, "参数错误: " + key);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req r = null;
        try {
            r = parse(ex);
            Object result;
            synchronized (this) {
                if (r.path.startsWith("/apiv1/")) {
                    result = new ClubApi(store, r).handle();
                } else if (r.path.startsWith("/main/api/") || r.path.startsWith("/app/")) {
                    result = new PassportApi(store, r).handle();
                } else if (r.path.startsWith("/files/") && r.method.equals("GET")) {
                    result = store.uploads.get(r.path.substring(7).split("/")[0]);
                    if (result == null) throw new ApiError(404, 40400, "文件不存在");
                } else {
                    throw new ApiError(404, 40400, "not found");
                }
            }
            if (result instanceof Store.Upload) {
                out = ((Store.Upload) result).bytes;
                type = imageType(out);
            } else {
                out = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error(50000, "服务器错误: " + e);
        }
        log((r == null ? ex.getRequestMethod() + " " + ex.getRequestURI() : r.method + " " + ex.getRequestURI()) + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return "image/jpeg";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String h : cookieHeaders) {
                for (String c : h.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (ct != null && ct.startsWith("multipart/form-data")) {
            parseMultipart(body, ct, r);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new ApiError(400, 20001, "multipart 缺少 boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (part.name != null) r.parts.put(part.name, part);
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
