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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        /** The account's purchases, its history; a bought item's entry holds its key. */
        final List<JSONObject> purchases = new ArrayList<>();
        /** The reading schedule (title, url on this server, text), or null. */
        JSONObject schedule;

        boolean bought(String key) {
            for (JSONObject purchase : purchases) {
                if (key.equals(purchase.getString("key"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static JSONObject data;

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The web pages: a route whose answer is the page's HTML. */
    final Map<String, Route> pages = new HashMap<>();
    /** The tasks each account (uid) has completed. */
    final Map<String, List<String>> completedTasks = new HashMap<>();
    /** The pay signs that a test's own call set paid; every other order is unpaid. */
    final List<String> paidOrders = new ArrayList<>();
    /** The share reports received, each with all its params. */
    public final List<Map<String, String>> shares = new ArrayList<>();
    /** The book ids on each uid's shelf ("" for a guest). */
    final Map<String, Set<String>> shelves = new HashMap<>();
    private final int port;
    private final HttpServer server;
    private final Map<String, Object> configOverrides = new HashMap<>();

    private ApiServer(int port) throws IOException {
        this.port = port;
        routes.put("/user/third_login", this::thirdLogin);
        routes.put("/user/info", c -> user(c.needAccount()));
        routes.put("/share/callback", this::shareCallback);
        routes.put("/config/app", this::appConfig);
        routes.put("/Essence/init", c -> data().getJSONObject("essence").getJSONArray("channels"));
        routes.put("/Essence/lists", this::essenceLists);
        routes.put("/rank/list", this::rankList);
        routes.put("/book/classification", c -> data().getJSONArray("classifications"));
        routes.put("/user/phone_login", this::phoneLogin);
        routes.put("/user/purchase_history", this::purchaseHistory);
        routes.put("/recommend/book", this::recommendBook);
        routes.put("/book/search", this::bookSearch);
        routes.put("/book/search_real_time", c -> rows(searchBooks(c.need("words")), 0, SUGGESTIONS));
        routes.put("/task/complete_task", this::completeTask);
        routes.put("/v2/pay/check_order", c -> {
            if (!paidOrders.contains(c.need("pay_sign"))) {
                throw new ApiError(1, "订单未支付");
            }
            return null;
        });
        // for a test's own calls only (setOrderPaid); the app never calls it
        routes.put("/_test/set_paid", c -> {
            paidOrders.add(c.need("pay_sign"));
            return null;
        });
        pages.put("/user/app_pay", c -> productsPage(c, "充值", "inapp"));
        pages.put("/user/vip", c -> productsPage(c, "会员", "subs"));
        pages.put("/user/using_rule", c -> page("使用规则", "<p>" + data().getString("rules") + "</p>", ""));
        pages.put("/task/center", this::taskPage);
        pages.put("/page/good_book", c -> booksPage(data().getJSONObject("recommend").getJSONObject("good_book")));
        pages.put("/user/read_schedule", this::schedulePage);
        routes.put("/bookshelf/add", this::bookshelfAdd);
        routes.put("/audiobook/detail", this::audioBookDetail);
        routes.put("/audiobook/read", this::audioBookRead);
        DetailRoutes detail = new DetailRoutes(shelves, port);
        pages.put("/reward/rank", detail::rankPage);
        pages.put("/book/limit_pay", detail::limitPayPage);
        routes.put("/Book/detail_v2", detail::detail);
        routes.put("/book/chapters", detail::chapters);
        routes.put("/comment/list", detail::comments);
        routes.put("/comment/write", detail::writeComment);
        routes.put("/comment/like", detail::like);
        routes.put("/comment/detail", detail::commentDetail);
        routes.put("/reward/send", detail::reward);
        new ReaderRoutes(port, shares).register(routes);
        // for a test's own calls only (setBalance); the app never calls it
        routes.put("/_test/set_balance", c -> {
            account(c.need("uid")).balance = Integer.parseInt(c.need("balance"));
            return null;
        });
        // for a test's own calls only (setConfig): a config entry in place of data.json's, or back
        routes.put("/_test/set_config", c -> {
            if (c.param("value").isEmpty()) {
                configOverrides.remove(c.need("name"));
            } else {
                configOverrides.put(c.need("name"), JSON.parse(c.param("value")));
            }
            return null;
        });
        HttpServer httpServer = null;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext("/", this::handle);
            httpServer.createContext("/audio/", this::audioFile);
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

    /**
     * Sets a config entry (e.g. "splashAd") to the JSON value in place of data.json's, or back to
     * data.json's with null (for a test's own call).
     */
    public static void setConfig(String name, String json) {
        testCall("/_test/set_config", "name", name, "value", json == null ? "" : json);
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

    /** Sets the order of the pay sign paid on the server of api.base.url (for a test's own call). */
    public static void setOrderPaid(String paySign) {
        testCall("/_test/set_paid", "pay_sign", paySign);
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
        if (pages.containsKey(exchange.getRequestURI().getPath())) {
            handlePage(exchange);
            return;
        }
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
        user.put("scheduleInfo", account.schedule);
        return user;
    }

    private Object thirdLogin(Call call) throws ApiError {
        return user(login(call.need("platform"), call.need("open_id"), call.param("nickname"), call.param("avatar")));
    }

    /** Finds the account of the identity or opens one, and gives it a new token. */
    private Account login(String platform, String openId, String nickname, String avatar) {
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
        account.nickname = nickname.isEmpty() ? "读者" + account.uid : nickname;
        account.avatar = avatar;
        return account;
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

    /** The app config; its page paths ("/...") become addresses on this server. */
    private Object appConfig(Call call) {
        JSONObject config = (JSONObject) data().getJSONObject("config").clone();
        config.putAll(configOverrides);
        for (String name : new String[]{"bookConfig", "recommendConfig"}) {
            JSONObject page = (JSONObject) config.getJSONObject(name).clone();
            if (page.getString("url").startsWith("/")) {
                page.put("url", "http://localhost:" + port + page.getString("url"));
            }
            config.put(name, page);
        }
        return config;
    }

    /** The sections of a channel of /Essence/init, each with its books (data.json "books"). */
    private Object essenceLists(Call call) throws ApiError {
        List<Object> sections = data().getJSONObject("essence").getJSONObject("lists").getJSONArray(call.need("channel_id"));
        if (sections == null) {
            throw new ApiError(1, "no such channel: " + call.param("channel_id"));
        }
        List<JSONObject> answer = new ArrayList<>();
        for (Object o : sections) {
            JSONObject section = (JSONObject) ((JSONObject) o).clone();
            List<JSONObject> novels = new ArrayList<>();
            for (Object id : section.getJSONArray("books")) {
                novels.add(bookRow(new JSONObject(), book((String) id)));
            }
            section.remove("books");
            section.put("novels", novels);
            answer.add(section);
        }
        return answer;
    }

    /** A channel or ranking row of the book; a comic's hint tells whether it is finished. */
    static JSONObject bookRow(JSONObject row, JSONObject book) {
        row.put("id", book.getString("novel_id"));
        row.put("name", book.getString("novel_name"));
        row.put("author", book.getString("author_name"));
        row.put("tag", book.getString("tag_name"));
        row.put("tag_name", book.getString("tag_name"));
        row.put("introduction", book.getString("introduction"));
        row.put("comic_hint", book.getIntValue("type") != 2 ? null : "1".equals(book.getString("finish_status")) ? "完结" : "连载中");
        row.put("schema", schema(book));
        return row;
    }

    /**
     * The ranked books (data.json "ranking": a book's sales, clicks and latest chapter): by sales
     * ("sell"), by latest chapter time ("update") or by clicks ("click").
     */
    private Object rankList(Call call) throws ApiError {
        String type = call.need("type");
        java.util.function.ToLongFunction<JSONObject> key;
        if (type.equals("sell")) {
            key = book -> book.getLongValue("sales");
        } else if (type.equals("update")) {
            key = book -> book.getJSONObject("last_chapter").getLongValue("update_time");
        } else if (type.equals("click")) {
            key = book -> book.getLongValue("clicks");
        } else {
            throw new ApiError(1, "unknown ranking type " + type);
        }
        List<JSONObject> books = new ArrayList<>();
        for (Object o : data().getJSONArray("ranking")) {
            books.add(bookRow((JSONObject) ((JSONObject) o).clone(), book(((JSONObject) o).getString("id"))));
        }
        books.sort(java.util.Comparator.comparingLong(key).reversed());
        return books;
    }

    /** Rows of a /book/search page, and of the live suggestions. */
    static final int SEARCH_PAGE_SIZE = 5, SUGGESTIONS = 10;

    static JSONObject book(String id) {
        for (Object o : data().getJSONArray("books")) {
            if (((JSONObject) o).getString("novel_id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The link that opens the book's detail screen. */
    static String schema(JSONObject book) {
        return "wandu://novel?id=" + book.getString("novel_id") + "&type=" + book.getIntValue("type");
    }

    /** The books whose name, author or tag holds the words (any case), in data order. */
    static List<JSONObject> searchBooks(String words) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data().getJSONArray("books")) {
            JSONObject book = (JSONObject) o;
            String text = book.getString("novel_name") + "\n" + book.getString("author_name") + "\n" + book.getString("tag_name");
            if (text.toLowerCase().contains(words.toLowerCase())) {
                found.add(book);
            }
        }
        return found;
    }

    /** Up to max search rows from index from on. */
    static List<Map<String, Object>> rows(List<JSONObject> books, int from, int max) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = from; i < books.size() && rows.size() < max; i++) {
            JSONObject book = books.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("novel_id", book.getString("novel_id"));
            row.put("novel_name", book.getString("novel_name"));
            row.put("type", book.getString("type"));
            row.put("schema", schema(book));
            row.put("author_name", book.getString("author_name"));
            row.put("tag_name", book.getString("tag_name"));
            row.put("summary", book.getString("introduction"));
            row.put("pic", book.getString("cover"));
            row.put("is_done", book.getString("finish_status"));
            row.put("paragraph_num", book.getIntValue("paragraph_num"));
            rows.add(row);
        }
        return rows;
    }

    /** A page of matches: type "new" from the start, "next" after the row last_id. */
    private Object bookSearch(Call call) throws ApiError {
        List<JSONObject> found = searchBooks(call.need("words"));
        int from = 0;
        if ("next".equals(call.param("type"))) {
            from = found.indexOf(book(call.need("last_id"))) + 1;
            if (from == 0) {
                throw new ApiError(1, "last_id is not a match: " + call.param("last_id"));
            }
        }
        List<Map<String, Object>> novels = rows(found, from, SEARCH_PAGE_SIZE);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("novels", novels);
        page.put("next_page_id", novels.isEmpty() ? null : novels.get(novels.size() - 1).get("novel_id"));
        return page;
    }

    /** The recommendation group of a page (data.json "recommend"); none for another page. */
    private Object recommendBook(Call call) throws ApiError {
        List<Object> rec = new ArrayList<>();
        JSONObject group = data().getJSONObject("recommend").getJSONObject(call.need("page"));
        if (group != null) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object id : group.getJSONArray("books")) {
                JSONObject book = book((String) id);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", book.getString("novel_id"));
                item.put("name", book.getString("novel_name"));
                item.put("cover", book.getString("cover"));
                item.put("tag", book.getString("tag_name"));
                item.put("author", book.getString("author_name"));
                item.put("introduction", book.getString("introduction"));
                item.put("schema", schema(book));
                item.put("cover_url", book.getString("cover"));
                item.put("link", schema(book));
                item.put("subtitle", book.getString("author_name"));
                items.add(item);
            }
            Map<String, Object> recommend = new LinkedHashMap<>();
            recommend.put("title", group.getString("title"));
            recommend.put("items", items);
            rec.add(recommend);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("rec", rec);
        return result;
    }

    /** Answers a web page, or its error with status 500. */
    private void handlePage(HttpExchange exchange) throws IOException {
        int status = 200;
        String html;
        try {
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            synchronized (this) {
                Account account = accounts.get(call.param("uid"));
                call.account = account != null && account.token.equals(call.param("token")) ? account : null;
                html = (String) pages.get(exchange.getRequestURI().getPath()).answer(call);
            }
        } catch (ApiError e) {
            status = 500;
            html = page("出错了", "<p>" + e.getMessage() + "</p>", "");
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function go(link) { location.href = link; }\n" + script + "</script></head><body>"
                + body + "</body></html>";
    }

    /** The link that opens a page in the app's web screen. */
    static String webLink(String url) {
        return "wandu://web?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    /** The page of a group of books ({title, books: [ids]}); each opens its detail. */
    private static String booksPage(JSONObject group) {
        StringBuilder body = new StringBuilder();
        for (Object id : group.getJSONArray("books")) {
            JSONObject book = book((String) id);
            body.append("<p><a href=\"").append(schema(book)).append("\">").append(book.getString("novel_name"))
                    .append("</a> ").append(book.getString("author_name")).append("</p>");
        }
        return page(group.getString("title"), body.toString(), "");
    }

    /** The store's products of one type ("inapp" or "subs"); each opens the app's purchase. */
    private String productsPage(Call call, String title, String type) {
        StringBuilder body = new StringBuilder("<p id=\"msg\">");
        body.append(call.account == null ? "请先登录" : "余额：" + call.account.balance).append("</p>");
        for (Object o : data().getJSONArray("products")) {
            JSONObject product = (JSONObject) o;
            if (product.getString("type").equals(type)) {
                body.append("<p><a href=\"wandu://google_pay?google_type=").append(product.getString("sku"))
                        .append("&payment_type=").append(type).append("\">").append(product.getString("name"))
                        .append(" ").append(product.getString("price")).append("</a></p>");
            }
        }
        return page(title, body.toString(), "function pay_success() { document.getElementById('msg').innerText = '支付成功'; }\n"
                + "function set_right_button() { go('wandu://setRightButton?title=' + encodeURIComponent('规则')"
                + " + '&schema=' + encodeURIComponent('wandu://web?url=' + encodeURIComponent(location.origin + '/user/using_rule'))); }");
    }

    /** The tasks (data.json), each done or with its rewarded-video button. */
    private String taskPage(Call call) {
        List<String> done = call.account == null ? List.of() : completedTasks.getOrDefault(call.account.uid, List.of());
        StringBuilder body = new StringBuilder();
        StringBuilder load = new StringBuilder();
        for (Object o : data().getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            String key = task.getString("key");
            String unit = task.getString("ad_unit");
            body.append("<p>").append(task.getString("name")).append(" ");
            if (done.contains(key)) {
                body.append("已完成");
            } else {
                body.append("<a href=\"wandu://showRewardedVideoAd?tradplus_adUnitId=").append(unit)
                        .append("&task_key=").append(key).append("\">去完成</a>");
                load.append("go('wandu://loadRewardedVideoAd?tradplus_adUnitId=").append(unit).append("');\n");
            }
            body.append("</p>");
        }
        return page("任务中心", body.toString(), "window.onload = function () {\n" + load + "};\n"
                + "function rewarded_video_ad_rewarded() { document.body.insertAdjacentHTML('beforeend', '<p>奖励已到账</p>'); }\n"
                + "function do_share() { go('wandu://setShare?title=' + encodeURIComponent('任务中心')"
                + " + '&content=' + encodeURIComponent('一起来做任务') + '&shareurl=' + encodeURIComponent(location.href)); }");
    }

    /** The account's reading schedule (data.json phone_accounts). */
    private String schedulePage(Call call) throws ApiError {
        JSONObject schedule = call.needAccount().schedule;
        if (schedule == null) {
            throw new ApiError(1, "暂无阅读计划");
        }
        return page(schedule.getString("title"), "<p>" + schedule.getString("text") + "</p>", "");
    }

    /** Marks the account's task done; a task is done once. */
    private Object completeTask(Call call) throws ApiError {
        Account account = call.needAccount();
        String key = call.need("task_key");
        boolean known = false;
        for (Object o : data().getJSONArray("tasks")) {
            known |= ((JSONObject) o).getString("key").equals(key);
        }
        if (!known) {
            throw new ApiError(1, "no such task: " + key);
        }
        List<String> done = completedTasks.computeIfAbsent(account.uid, k -> new ArrayList<>());
        if (done.contains(key)) {
            throw new ApiError(1, "任务已完成");
        }
        done.add(key);
        return null;
    }

    /** Logs in an account of data.json's phone_accounts; its purchases come from there too. */
    private Object phoneLogin(Call call) throws ApiError {
        String phone = call.need("phone");
        for (Object o : data().getJSONArray("phone_accounts")) {
            JSONObject entry = (JSONObject) o;
            if (entry.getString("phone").equals(phone) && entry.getString("password").equals(call.param("password"))) {
                Account account = login("phone", phone, entry.getString("nickname"), "");
                JSONObject schedule = entry.getJSONObject("schedule");
                if (schedule != null) {
                    account.schedule = (JSONObject) schedule.clone();
                    account.schedule.put("url", "http://localhost:" + port + schedule.getString("url"));
                }
                if (account.purchases.isEmpty()) {
                    for (Object p : entry.getJSONArray("purchases")) {
                        recordPurchase(account, (JSONObject) p);
                    }
                }
                return user(account);
            }
        }
        throw new ApiError(1, "手机号或密码错误");
    }

    /** Pays the price from the balance and adds the purchase of the key (an item or a book) to the history. */
    static void buy(Account account, String key, int price, String title, String detail) {
        account.balance -= price;
        JSONObject purchase = new JSONObject();
        purchase.put("type", "chapter");
        purchase.put("title", title);
        purchase.put("detail", detail);
        purchase.put("money", "-" + price);
        purchase.put("key", key);
        recordPurchase(account, purchase);
    }

    /** Adds a purchase (type, title, detail, money, pic, time) to the account's history. */
    static void recordPurchase(Account account, JSONObject purchase) {
        JSONObject item = (JSONObject) purchase.clone();
        item.put("id", account.purchases.size() + 1);
        item.putIfAbsent("time", System.currentTimeMillis() / 1000);
        item.putIfAbsent("money_char", "书豆");
        account.purchases.add(item);
    }

    /** The account's purchases of the filter, newest first, 10 a page after last_id ("next"). */
    private Object purchaseHistory(Call call) throws ApiError {
        Account account = call.needAccount();
        List<Object> filters = data().getJSONArray("purchase_filters");
        Object select = filters.get(0);
        for (Object f : filters) {
            if (((JSONObject) f).getString("value").equals(call.param("filter"))) {
                select = f;
            }
        }
        String type = ((JSONObject) select).getString("value");
        long lastId = "next".equals(call.param("type")) ? Long.parseLong(call.need("last_id")) : Long.MAX_VALUE;
        List<JSONObject> page = new ArrayList<>();
        boolean more = false;
        for (int i = account.purchases.size() - 1; i >= 0; i--) {
            JSONObject item = account.purchases.get(i);
            if (item.getLongValue("id") < lastId && (type.isEmpty() || type.equals(item.getString("type")))) {
                if (page.size() == 10) {
                    more = true;
                    break;
                }
                page.add(item);
            }
        }
        Map<String, Object> filterList = new LinkedHashMap<>();
        filterList.put("list", filters);
        filterList.put("select", select);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", page);
        answer.put("next_page", more ? 1 : 0);
        answer.put("filter_list", filterList);
        return answer;
    }

    private static String uid(Call call) {
        return call.account == null ? "" : call.account.uid;
    }

    /** Puts a book on the caller's shelf; 20004 when it is there already. */
    private Object bookshelfAdd(Call call) throws ApiError {
        if (!shelves.computeIfAbsent(uid(call), k -> new HashSet<>()).add(call.need("novel_id"))) {
            throw new ApiError(20004, "已在书架");
        }
        return null;
    }

    private static JSONObject audioBook(String novelId) throws ApiError {
        JSONObject book = data().getJSONObject("audio_books").getJSONObject(novelId);
        if (book == null) {
            throw new ApiError(20001, "书籍不存在");
        }
        return book;
    }

    /** A chapter row: its price text is free, bought, or its price in 书豆. */
    private Map<String, Object> audioChapter(Call call, String novelId, JSONObject chapter) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("order_num", chapter.getIntValue("order_num"));
        row.put("chapter_id", chapter.getIntValue("chapter_id"));
        row.put("title", chapter.getString("title"));
        int price = chapter.getIntValue("price");
        boolean bought = call.account != null && call.account.bought(novelId + "/" + chapter.get("order_num"));
        row.put("price_text", price == 0 ? "免费" : bought ? "已购买" : "<font color='#f16c15'>" + price + "书豆</font>");
        return row;
    }

    /** The audio book with its chapter rows, and whether it is on the caller's shelf. */
    private Object audioBookDetail(Call call) throws ApiError {
        String novelId = call.need("novel_id");
        Map<String, Object> book = new LinkedHashMap<>(audioBook(novelId));
        List<Object> chapters = new ArrayList<>();
        for (Object chapter : audioBook(novelId).getJSONArray("chapters")) {
            chapters.add(audioChapter(call, novelId, (JSONObject) chapter));
        }
        book.put("chapters", chapters);
        book.put("in_bookshelf", shelves.getOrDefault(uid(call), Set.of()).contains(novelId) ? 1 : 0);
        return book;
    }

    /**
     * A chapter to play, with its neighbours (-1 for none). A paid chapter not bought yet plays
     * only with buy=1 and enough balance (which pays it); otherwise it comes without audio_url:
     * need_buy and need_recharge when the balance is short, consumption_remind when asked for,
     * else need_buy.
     */
    private Object audioBookRead(Call call) throws ApiError {
        String novelId = call.need("novel_id");
        int orderNum = Integer.parseInt(call.need("order_num"));
        List<Object> chapters = audioBook(novelId).getJSONArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JSONObject chapter = (JSONObject) chapters.get(i);
            if (chapter.getIntValue("order_num") != orderNum) {
                continue;
            }
            Map<String, Object> answer = audioChapter(call, novelId, chapter);
            answer.put("prev_order_num", i > 0 ? ((JSONObject) chapters.get(i - 1)).getIntValue("order_num") : -1);
            answer.put("next_order_num", i < chapters.size() - 1 ? ((JSONObject) chapters.get(i + 1)).getIntValue("order_num") : -1);
            int price = chapter.getIntValue("price");
            String key = novelId + "/" + orderNum;
            if (price > 0 && (call.account == null || !call.account.bought(key))) {
                int balance = call.account == null ? 0 : call.account.balance;
                if (balance < price) {
                    answer.put("need_buy", 1);
                    answer.put("need_recharge", 1);
                    return answer;
                } else if (!"1".equals(call.param("buy"))) {
                    answer.put("1".equals(call.param("consumption_remind")) ? "consumption_remind" : "need_buy", 1);
                    return answer;
                }
                buy(call.account, key, price, "购买章节", "《" + audioBook(novelId).getString("novel_name") + "》" + chapter.getString("title"));
                answer.put("price_text", "已购买");
            }
            answer.put("audio_url", "http://localhost:" + port + "/audio/" + key + ".mp3");
            return answer;
        }
        throw new ApiError(1, "no such chapter: " + orderNum);
    }

    /** The sound of every chapter: stubs/localapi/chapter.mp3 (one second of silence). */
    private void audioFile(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = ApiServer.class.getResourceAsStream("chapter.mp3")) {
            body = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/localapi/chapter.mp3"));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
