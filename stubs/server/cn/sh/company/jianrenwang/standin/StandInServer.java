// Stand-in for the app's backend (BuildConfig.HTTP_BASE): an in-memory HTTP server on 127.0.0.1 for tests and local runs.
package cn.sh.company.jianrenwang.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final HttpServer http;
    private final Store store;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(HttpServer http, Store store, ExecutorService pool) {
        this.http = http;
        this.store = store;
        this.pool = pool;
    }

    public static StandInServer start(int port) {
        try {
            Store store = Store.load();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            StandInServer s = new StandInServer(http, store, pool);
            Api api = new Api(store);
            http.createContext("/", ex -> s.handle(ex, api));
            ImService.install(http, store);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex, Api api) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").trim();
            if (path.startsWith("small/") || path.startsWith("normal/")) {
                byte[] f = store.files.get(path.substring(path.indexOf('/') + 1));
                String n = path.toLowerCase();
                ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                        : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f);
                return;
            }
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            Api.Reply r = api.call(path, new Api.Req(q, body.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type")));
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", r == null ? 40400 : r.code);
            env.put("msg", r == null ? "接口不存在: " + path : r.msg);
            env.put("data", r == null ? null : r.data);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(ex, r == null ? 404 : 200, gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] b) throws IOException {
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
