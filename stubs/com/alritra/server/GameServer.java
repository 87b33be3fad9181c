/*
 * Stand-in for the maker's game server, which can't be had here. A small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) holding its state in memory. Requests are POST forms (or a JSON
 * body); every answer is JSON in the envelope the client reads: {"result":{"code":0,"info":"...",...}},
 * with a non-zero code and an info text for each refusal. Each part of the server registers its own
 * paths: AccountRoutes (accounts, SMS codes, tokens, sns), PayRoutes (products, orders), SurveyRoutes
 * (real-name survey) and AdRoutes (ad config and tag). Run on its own with `main` (port from the
 * first argument), or in-process with start(port).
 */
package com.alritra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServer {
    public static final int DEFAULT_PORT = 18080;

    /** One request: its path, its form fields (query and urlencoded body) and its raw body. */
    public static class Request {
        public String path;
        public Map<String, String> form = new HashMap<>();
        public String body = "";

        public String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }
    }

    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    private static GameServer sRunning;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final AccountRoutes accounts;
    public final PayRoutes pay;
    public final SurveyRoutes survey;
    public final AdRoutes ad;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        accounts = new AccountRoutes(this);
        pay = new PayRoutes(this);
        survey = new SurveyRoutes(this);
        ad = new AdRoutes(this);
        http.start();
    }

    /** Starts the server on the port, or returns the one already running in this process. */
    public static synchronized GameServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new GameServer(port);
        }
        return sRunning;
    }

    public static synchronized void stopRunning() {
        if (sRunning != null) {
            sRunning.http.stop(0);
            sRunning = null;
        }
    }

    /** The base URL, ending with "/", that the client's ty_server_url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers a handler for one path, such as "/login/token". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONObject ok(JSONObject fields) throws Exception {
        JSONObject result = fields == null ? new JSONObject() : fields;
        result.put("code", 0);
        if (!result.has("info")) {
            result.put("info", "ok");
        }
        return new JSONObject().put("result", result);
    }

    public static JSONObject fail(int code, String info) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", code).put("info", info));
    }

    public static void log(String line) {
        System.out.println("[GameServer] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.body = read(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("json")) {
            parseForm(request.body, request.form);
        }
        Route route = routes.get(request.path);
        int status = 200;
        String answer;
        try {
            answer = route == null ? fail(404, "unknown path " + request.path).toString()
                    : route.handle(request).toString();
        } catch (Exception e) {
            status = 500;
            answer = "{\"result\":{\"code\":500,\"info\":\"" + e.getClass().getSimpleName() + "\"}}";
        }
        log(request.path + " " + request.form + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        log("listening on " + start(port).url());
    }
}
