/*
 * Part of the app's API server on this machine (a small replacement written from the app's calls):
 * the reader's book and chapters with their pay state, read reports, chapter extras, paragraph
 * talks, the back-cover ad and comic chapters, from data.json and the server's
 * state; and the pictures under /img/ (covers), drawn on request.
 */
package localapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * State: the books each account buys on without a prompt. A paid chapter opens when its account's
 * purchases hold it ("book id:order", or "book id:c<chapter id>" for comics) or the whole book;
 * with buy=1 (or with auto-buy) and enough balance it is bought. The reader's chapter list starts
 * and ends with the covers, whose orders the reader knows.
 */
class ReaderRoutes {
    static final int FRONT_COVER = 2147418113, BACK_COVER = 2147418114;

    private final Set<String> autoBuy = new HashSet<>();
    /** While set, chapters fail to load (a test's own call sets it, as a server outage). */
    private boolean chaptersDown;
    /** The start of the server's own URLs, for the pictures it draws. */
    private final String host;
    /** The share reports received (ApiServer's), each with all its params. */
    private final List<Map<String, String>> shares;

    ReaderRoutes(int port, List<Map<String, String>> shares) {
        host = "http://localhost:" + port;
        this.shares = shares;
    }

    void register(Map<String, ApiServer.Route> routes) {
        routes.put("/book/info", this::info);
        routes.put("/book/read", this::read);
        routes.put("/book/actual_read", this::actualRead);
        routes.put("/book/chapter_extras", this::chapterExtras);
        routes.put("/book/paragraph_talks", c -> talks(c).get(0));
        routes.put("/recommend/bottom_adv", this::bottomAd);
        routes.put("/comic/read", this::comicRead);
        // for a test's own calls only; the app never calls it
        routes.put("/_test/chapters_down", c -> chaptersDown = "1".equals(c.param("down")));
    }

    static JSONObject book(String id) throws ApiServer.ApiError {
        JSONObject book = ApiServer.book(id);
        if (book == null) {
            throw new ApiServer.ApiError(20001, "书籍不存在");
        }
        return book;
    }

    /** A picture for any /img/ path: a 90×120 PNG in a colour of the path. */
    static void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 90, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The reader's chapter orders: the covers around the book's chapters. */
    private static List<Integer> orders(JSONObject book) {
        List<Integer> orders = new ArrayList<>();
        orders.add(FRONT_COVER);
        for (Object chapter : DetailRoutes.chapters(book)) {
            orders.add(((JSONObject) chapter).getIntValue("order"));
        }
        orders.add(BACK_COVER);
        return orders;
    }

    /** The book, and the chapter of order_num with its neighbours in the reader's list. */
    private static JSONObject[] chapter(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        int order = Integer.parseInt(call.need("order_num"));
        List<Integer> orders = orders(book);
        for (Object c : DetailRoutes.chapters(book)) {
            JSONObject chapter = (JSONObject) c;
            if (chapter.getIntValue("order") == order) {
                JSONObject reply = new JSONObject(new LinkedHashMap<>());
                reply.put("order", order);
                reply.put("chapter_id", chapter.get("chapter_id"));
                reply.put("title", chapter.get("title"));
                reply.put("prev_chapter_order", orders.get(orders.indexOf(order) - 1));
                reply.put("next_chapter_order", orders.get(orders.indexOf(order) + 1));
                reply.put("update_time", chapter.getLongValue("update_time"));
                return new JSONObject[]{book, chapter, reply};
            }
        }
        throw new ApiServer.ApiError(20002, "章节不存在");
    }

    /** Whether the account has the paid chapter, buying it when asked (or set to) and it can pay. */
    private boolean open(ApiServer.Account account, JSONObject book, JSONObject chapter, String key, boolean buy) {
        String bookId = book.getString("novel_id");
        int price = chapter.getIntValue("price");
        if (price == 0 || account != null && (account.bought(key) || account.bought(bookId))) {
            return true;
        }
        if (account != null && (buy || autoBuy.contains(account.uid + ":" + bookId)) && account.balance >= price) {
            ApiServer.buy(account, key, price, "购买章节", "《" + book.getString("novel_name") + "》" + chapter.getString("title"));
            return true;
        }
        return false;
    }

    private static Map<String, Object> item(JSONObject book) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", book.getString("novel_id"));
        item.put("name", book.getString("novel_name"));
        item.put("cover_url", book.getString("cover"));
        item.put("link", ApiServer.schema(book));
        item.put("tag", book.getString("tag_name"));
        item.put("author", book.getString("author_name"));
        item.put("subtitle", book.getString("author_name"));
        item.put("intro", book.getString("introduction"));
        return item;
    }

    /** A group of recommended books ({title, books: [ids]}): one book is style 1, more style 2. */
    private static Map<String, Object> group(JSONObject group) throws ApiServer.ApiError {
        List<Object> items = new ArrayList<>();
        for (Object id : group.getJSONArray("books")) {
            items.add(item(book((String) id)));
        }
        Map<String, Object> recommend = new LinkedHashMap<>();
        recommend.put("title", group.getString("title"));
        recommend.put("style", items.size() == 1 ? 1 : 2);
        recommend.put("items", items);
        return recommend;
    }

    /** The book for the reader: its chapter list, two hot comments and its first recommendation. */
    private Object info(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        Map<String, Object> novel = new LinkedHashMap<>();
        novel.put("id", book.getString("novel_id"));
        novel.put("name", book.getString("novel_name"));
        novel.put("author", book.getString("author_name"));
        novel.put("rating", book.get("rating"));
        novel.put("finish_status", book.getString("finish_status"));
        novel.put("cover_url", host + "/img/cover/" + book.getString("novel_id") + ".png");
        List<Object> chapters = new ArrayList<>();
        chapters.add(Collections.singletonMap("order", FRONT_COVER));
        for (Object c : DetailRoutes.chapters(book)) {
            Map<String, Object> chapter = new LinkedHashMap<>();
            chapter.put("order", ((JSONObject) c).get("order"));
            chapter.put("title", ((JSONObject) c).get("title"));
            chapters.add(chapter);
        }
        chapters.add(Collections.singletonMap("order", BACK_COVER));
        novel.put("chapters", chapters);
        JSONArray comments = book.containsKey("comments") ? book.getJSONArray("comments") : new JSONArray();
        novel.put("hot_comments", comments.subList(0, Math.min(2, comments.size())));
        novel.put("comment_count", comments.size());
        List<Object> recommends = new ArrayList<>();
        if (book.containsKey("recommends")) {
            recommends.add(group(book.getJSONArray("recommends").getJSONObject(0)));
        }
        novel.put("recommends", recommends);
        return novel;
    }

    /**
     * A chapter's text, or while it is not open the pay page data with its first paragraph: the
     * login page (need_pay, logged out), the charge page (need_pay, too little balance) or the
     * confirm page (need_confirm), with data.json's charge_banner. consumption_remind 0 with a
     * purchase buys on without prompts. A chapter with a compel_share opens once the caller has
     * reported a share to its share_callback_url, and sends its share page until then.
     */
    private Object read(ApiServer.Call call) throws ApiServer.ApiError {
        if (chaptersDown) {
            throw new ApiServer.ApiError(503, "章节暂时无法加载");
        }
        JSONObject[] found = chapter(call);
        JSONObject book = found[0], reply = found[2];
        ApiServer.Account account = call.account;
        int price = found[1].getIntValue("price");
        if (account != null && "1".equals(call.param("buy")) && "0".equals(call.param("consumption_remind"))) {
            autoBuy.add(account.uid + ":" + book.getString("novel_id"));
        }
        JSONObject compelShare = found[1].getJSONObject("compel_share");
        boolean open = compelShare != null ? shared(call.param("uid"), book.getString("novel_id"), reply.getString("order"))
                : open(account, book, found[1], book.getString("novel_id") + ":" + reply.get("order"), "1".equals(call.param("buy")));
        List<Object> paragraphs = ApiServer.data().getJSONObject("chapter_texts").getJSONObject(book.getString("novel_id"))
                .getJSONArray(reply.getString("order"));
        reply.put("logged_in", account == null ? 0 : 1);
        reply.put("balance", account == null ? 0 : account.balance);
        reply.put("cacheable", open ? 1 : 0);
        reply.put("paragraphs", open ? paragraphs : paragraphs.subList(0, 1));
        if (!open && compelShare != null) {
            reply.put("compel_share", compelShare);
            reply.put("share_callback_url", "/share/callback?novel_id=" + book.getString("novel_id") + "&order_num=" + reply.get("order"));
        } else if (!open) {
            reply.put("price", price);
            reply.put("discount_price", price);
            reply.put("account_name", account == null ? null : account.nickname);
            reply.put(account == null || account.balance < price ? "need_pay" : "need_confirm", 1);
            reply.put("banner", ApiServer.data().get("charge_banner"));
        }
        return reply;
    }

    /** Whether the uid (a guest's is empty) reported a share of the chapter to its share_callback_url. */
    private boolean shared(String uid, String novelId, String order) {
        for (Map<String, String> share : shares) {
            if (uid.equals(share.getOrDefault("uid", "")) && novelId.equals(share.get("novel_id")) && order.equals(share.get("order_num"))) {
                return true;
            }
        }
        return false;
    }

    /** A chapter read: the server time and the chapter's neighbours with their update times. */
    private Object actualRead(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject reply = chapter(call)[2];
        JSONObject book = book(call.need("novel_id"));
        reply.put("server_time", System.currentTimeMillis());
        for (String side : new String[]{"prev", "next"}) {
            for (Object c : DetailRoutes.chapters(book)) {
                if (((JSONObject) c).getIntValue("order") == reply.getIntValue(side + "_chapter_order")) {
                    reply.put(side + "_update_time", ((JSONObject) c).getLongValue("update_time"));
                }
            }
        }
        return reply;
    }

    /** The chapter's paragraph talks (data.json paragraph_talks) and their count and top one. */
    private List<Object> talks(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject[] found = chapter(call);
        JSONObject byBook = ApiServer.data().getJSONObject("paragraph_talks").getJSONObject(found[0].getString("novel_id"));
        JSONArray talks = byBook == null || byBook.getJSONArray(found[2].getString("order")) == null
                ? new JSONArray() : byBook.getJSONArray(found[2].getString("order"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("count", talks.size());
        info.put("content", talks.isEmpty() ? null : talks.getJSONObject(0).getString("content"));
        List<Object> result = new ArrayList<>();
        result.add(talks);
        result.add(talks.isEmpty() ? null : info);
        return result;
    }

    /** Under a chapter's last page: its paragraph talks and the book's first recommendation. */
    private Object chapterExtras(ApiServer.Call call) throws ApiServer.ApiError {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("p_talk", talks(call).get(1));
        List<Object> rec = new ArrayList<>();
        JSONObject book = book(call.need("novel_id"));
        if (book.containsKey("recommends")) {
            rec.add(group(book.getJSONArray("recommends").getJSONObject(0)));
        }
        extras.put("rec", rec);
        return extras;
    }

    /** The book's ad (its ad_data) for the back cover; none when it has no ad. */
    private Object bottomAd(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        List<Object> ads = new ArrayList<>();
        if (book.containsKey("ad_data")) {
            for (Object a : book.getJSONObject("ad_data").getJSONArray("ads")) {
                Map<String, Object> ad = new LinkedHashMap<>();
                ad.put("image_url", ((JSONObject) a).getString("image_url"));
                ad.put("link", ((JSONObject) a).getString("link_url"));
                ads.add(ad);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ads", ads);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", data);
        return reply;
    }

    /**
     * A comic chapter's pages (data.json comic_pages); a paid one is bought when the balance
     * suffices, else the reply is the not-enough-money page (with comic_pay_page's publisher and
     * banner picture and page).
     */
    private Object comicRead(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        String id = call.need("chapter_id");
        for (Object c : DetailRoutes.chapters(book)) {
            JSONObject chapter = (JSONObject) c;
            if (chapter.getString("chapter_id").equals(id)) {
                ApiServer.Account account = call.account;
                int price = chapter.getIntValue("price");
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("chapter_id", chapter.getIntValue("chapter_id"));
                reply.put("chapter_name", chapter.getString("title"));
                if (open(account, book, chapter, book.getString("novel_id") + ":c" + id, true)) {
                    List<String> pages = new ArrayList<>();
                    for (Object page : ApiServer.data().getJSONObject("comic_pages").getJSONObject(book.getString("novel_id")).getJSONArray(id)) {
                        pages.add(host + page);
                    }
                    reply.put("pages", pages);
                    return reply;
                }
                JSONObject payPage = ApiServer.data().getJSONObject("comic_pay_page").getJSONObject(book.getString("novel_id"));
                reply.put("need_buy", 1);
                reply.put("account_name", account == null ? null : account.nickname);
                reply.put("bean_balance", account == null ? 0 : account.balance);
                reply.put("original_price", price);
                reply.put("discount_price", price);
                reply.put("publisher", payPage.getString("publisher"));
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("image_url", host + payPage.getString("banner_image"));
                banner.put("link", ApiServer.webLink(host + payPage.getString("banner_page")));
                reply.put("banner", banner);
                return reply;
            }
        }
        throw new ApiServer.ApiError(20002, "章节不存在");
    }
}
