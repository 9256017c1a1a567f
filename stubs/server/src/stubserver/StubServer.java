// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small HTTP server that answers the app: POST /ReportApp/&lt;path&gt;.json with form params gives
 * {"STATUS":1,"RESULT":...} or {"STATUS":0,"RESULT":"message"}; GET serves images (img/...), the
 * about page (about.html) and the update file (download/...). State lives in {@link Store}.
 */
public final class StubServer {
    public static final String ROOT = "/ReportApp/";
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Store store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::serve);
        store = new Store(baseUrl());
        MainApi.register(this, store);
        StjcApi.register(this, store);
        WmApi.register(this, store);
        ScheduleApi.register(this, store);
        MaterialApi.register(this, store);
        PickerApi.register(this, store);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + ROOT; }

    public Store store() { return store; }

    public void stop() { http.stop(0); }

    /** Registers a path such as "app/login" (without ".json"). */
    public synchronized void register(String path, Api api) { apis.put(path, api); }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8008);
        System.out.println("stub server: " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            if (path.endsWith(".json")) {
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                String json = reply(path.substring(0, path.length() - 5), new Params(form));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = "about.html".equals(path) ? MainApi.aboutPage(store).getBytes(StandardCharsets.UTF_8)
                        : store.file(path);
                if (body == null) send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), body);
            }
        } finally {
            ex.close();
        }
    }

    private String reply(String path, Params p) {
        JSONObject out = new JSONObject();
        try {
            Api api;
            synchronized (this) { api = apis.get(path); }
            if (api == null) throw new Refusal("未知的接口: " + path);
            Object r;
            synchronized (store) { r = api.handle(p); }
            out.put("STATUS", 1);
            out.put("RESULT", toJson(r));
        } catch (Refusal e) {
            refuse(out, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            refuse(out, "服务器错误: " + e);
        }
        return out.toString();
    }

    private static void refuse(JSONObject out, String msg) {
        try { out.put("STATUS", 0).put("RESULT", msg == null ? "" : msg); } catch (Exception ignored) { }
    }

    private static Object toJson(Object r) {
        if (r == null) return "";
        if (r instanceof Collection) return new JSONArray((Collection<?>) r);
        return r;
    }

    private static String contentType(String path) {
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Decodes an application/x-www-form-urlencoded UTF-8 string (Base64 values keep their + / = and newlines). */
    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
