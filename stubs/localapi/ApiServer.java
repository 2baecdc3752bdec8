/*
 * The app's API server on this machine (a small replacement written from the app's calls, not the
 * product's server): com.sun.net.httpserver answering each path from data.json and its own state.
 */
package localapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers POST/GET form params (query and body) with {"code":0,"msg":"ok","data":...}, or a code
 * other than 0 and its msg. A path is one line in the route table; its answer is computed from
 * data.json and the server's state (accounts, ...), which starts empty with each server. Accounts
 * start with balance 0; only a test's own call (setBalance) changes that.
 */
public class ApiServer {

    /** A path's answer: returns the reply's data, or throws ApiError for a reply with a code. */
    interface Route {
        Object answer(Call call) throws ApiError;
    }

    /** A reply with a code other than 0. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its params, and the account that its uid and token name (null if none). */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        Account account;

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        String need(String name) throws ApiError {
            if (param(name).isEmpty()) {
                throw new ApiError(1, "缺少参数 " + name);
            }
            return param(name);
        }

        Account needAccount() throws ApiError {
            if (account == null) {
                throw new ApiError(401, "请先登录");
            }
            return account;
        }
    }

    static class Account {
        String uid, token, platform, openId, nickname, avatar;
        int balance;
    }

    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static JSONObject data;

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The share reports received, each with all its params. */
    public final List<Map<String, String>> shares = new ArrayList<>();
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        routes.put("/user/third_login", this::thirdLogin);
        routes.put("/user/info", c -> user(c.needAccount()));
        routes.put("/share/callback", this::shareCallback);
        new ReaderRoutes(port).register(routes);
        // for a test's own calls only (setBalance); the app never calls it
        routes.put("/_test/set_balance", c -> {
            account(c.need("uid")).balance = Integer.parseInt(c.need("balance"));
            return null;
        });
        HttpServer httpServer = null;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext("/", this::handle);
            httpServer.createContext("/img/", ReaderRoutes::image);
            httpServer.start();
        } catch (BindException e) {
            // e.g. started by another class loader of this JVM (a second Robolectric sandbox)
            System.err.println("API server: port " + port + " in use, taken as served already");
        }
        server = httpServer;
    }

    /**
     * Starts the server on the port, or returns the one this class already runs there. A port in
     * use is taken as served by this server in another class loader or process.
     */
    public static synchronized ApiServer start(int port) {
        ApiServer running = RUNNING.get(port);
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, running);
        }
        return running;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            RUNNING.values().remove(this);
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the server on the port of the system property api.base.url and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start(port());
        System.out.println("API server on port " + port());
        Thread.currentThread().join();
    }

    /** Sets the balance of an account on the server of api.base.url (for a test's own call). */
    public static void setBalance(String uid, int balance) {
        testCall("/_test/set_balance", "uid", uid, "balance", String.valueOf(balance));
    }

    private static int port() {
        return URI.create(System.getProperty("api.base.url", "http://localhost:18080")).getPort();
    }

    /** POSTs to the server of api.base.url, which may run in another class loader or process. */
    private static void testCall(String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (reply.getIntValue("code") != 0) {
                    throw new IllegalArgumentException(reply.getString("msg"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data file, from the class path or else from stubs/localapi/data.json. */
    static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
                byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/localapi/data.json"));
                data = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), call.params);
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                throw new ApiError(404, "no such path: " + exchange.getRequestURI().getPath());
            }
            Object answer;
            synchronized (this) {
                Account account = accounts.get(call.param("uid"));
                call.account = account != null && account.token.equals(call.param("token")) ? account : null;
                answer = route.answer(call);
            }
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", answer);
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("code", 500);
            reply.put("msg", String.valueOf(e));
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    Account account(String uid) throws ApiError {
        Account account = accounts.get(uid);
        if (account == null) {
            throw new ApiError(1, "no such account: " + uid);
        }
        return account;
    }

    static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("token", account.token);
        user.put("nickname", account.nickname);
        user.put("avatar", account.avatar);
        user.put("balance", account.balance);
        return user;
    }

    /** Finds the account of the third-party identity or opens one, and gives it a new token. */
    private Object thirdLogin(Call call) throws ApiError {
        String platform = call.need("platform");
        String openId = call.need("open_id");
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.platform.equals(platform) && a.openId.equals(openId)) {
                account = a;
            }
        }
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(10001 + accounts.size());
            account.platform = platform;
            account.openId = openId;
            accounts.put(account.uid, account);
        }
        account.token = UUID.randomUUID().toString();
        account.nickname = call.param("nickname").isEmpty() ? "读者" + account.uid : call.param("nickname");
        account.avatar = call.param("avatar");
        return user(account);
    }

    /** A share report (share_type 1..4 as in data.json); the report is recorded. */
    private Object shareCallback(Call call) throws ApiError {
        String type = call.need("share_type");
        if (data().getJSONObject("share_types").getString(type) == null) {
            throw new ApiError(1, "unknown share_type " + type);
        }
        shares.add(call.params);
        return null;
    }
}
