/*
 * Part of the app's API server on this machine (a small replacement written from the app's calls):
 * the book detail (with its shelf state), chapter list, comments and rewards, from data.json's
 * books and the server's state.
 */
package localapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State: each book's comments (data.json's first, then the written ones) with the accounts that
 * liked them, and each book's rewards. A book's limited-time offer ends limit_seconds after the
 * server started. Also the pages of a book's reward ranking and of its limited-time discount.
 */
class DetailRoutes {
    private static final int PAGE_SIZE = 10;

    private final long startSeconds = System.currentTimeMillis() / 1000;
    /** The book ids on each uid's shelf ("" for a guest), ApiServer's. */
    private final Map<String, Set<String>> shelves;
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** Book id to rewarder name to beans; data.json's rewards first. */
    private final Map<String, Map<String, Integer>> rewards = new HashMap<>();
    private int commentCount;
    /** The start of the server's own URLs, for its pages. */
    private final String host;

    DetailRoutes(Map<String, Set<String>> shelves, int port) {
        this.shelves = shelves;
        host = "http://localhost:" + port;
    }

    static JSONObject book(String id) throws ApiServer.ApiError {
        JSONObject book = ApiServer.book(id);
        if (book == null) {
            throw new ApiServer.ApiError(20001, "书籍不存在");
        }
        return book;
    }

    /** The link that opens the book in its reader at the chapter (a comic's by its id). */
    static String readLink(JSONObject book, JSONObject chapter) {
        return book.getIntValue("type") == 2
                ? "wandu://comic_read?id=" + book.getString("novel_id") + "&chapter_id=" + chapter.getIntValue("chapter_id")
                : "wandu://read?id=" + book.getString("novel_id") + "&order=" + chapter.getIntValue("order");
    }

    /** The book as the detail reads it, without its stored lists (and limit_seconds). */
    private static JSONObject brief(JSONObject book) {
        JSONObject brief = (JSONObject) book.clone();
        brief.keySet().removeAll(Arrays.asList("chapters", "recommends", "comments", "rewards", "limit_seconds"));
        brief.put("id", book.getString("novel_id"));
        brief.put("name", book.getString("novel_name"));
        brief.put("author", book.getString("author_name"));
        brief.put("tag", book.getString("tag_name"));
        brief.put("cover_url", book.getString("cover"));
        return brief;
    }

    Object detail(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        JSONObject novel = brief(book);
        String id = book.getString("novel_id");
        String uid = call.account == null ? "" : call.account.uid;
        novel.put("in_bookshelf", shelves.getOrDefault(uid, Collections.emptySet()).contains(id) ? 1 : 0);
        novel.put("last_read_chapter", -1);
        novel.put("link", "wandu://read?id=" + id);
        if (book.containsKey("limit_seconds")) {
            novel.put("limit_end_time", startSeconds + book.getLongValue("limit_seconds"));
            novel.put("limit_pay_link", ApiServer.webLink(host + "/book/limit_pay?novel_id=" + id));
            novel.put("limit_bought", call.account != null && call.account.bought(id) ? 1 : 0);
        }
        JSONArray chapters = chapters(book);
        novel.put("chapter_count", chapters.size());
        if (!chapters.isEmpty()) {
            novel.put("read_url", readLink(book, chapters.getJSONObject(0)));
            JSONObject latest = (JSONObject) chapters.getJSONObject(chapters.size() - 1).clone();
            latest.put("audio_flag", book.getIntValue("audio"));
            novel.put("latest_chapter", latest);
            novel.put("latest_chapter_url", readLink(book, latest));
        }

        List<JSONObject> newest = newest(comments(id));
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject comment : newest.subList(0, Math.min(3, newest.size()))) {
            shown.add(comment(comment, call.account));
        }
        novel.put("comments", shown);
        novel.put("comment_count", newest.size());
        novel.put("reward_rank", rewardRank(id));

        List<JSONObject> recommends = new ArrayList<>();
        for (Object r : book.containsKey("recommends") ? book.getJSONArray("recommends") : new JSONArray()) {
            JSONObject recommend = (JSONObject) ((JSONObject) r).clone();
            List<JSONObject> books = new ArrayList<>();
            for (Object bookId : recommend.getJSONArray("books")) {
                JSONObject other = book((String) bookId);
                JSONObject brief = brief(other);
                brief.put("schema", ApiServer.schema(other));
                books.add(brief);
            }
            recommend.put("books", books);
            recommends.add(recommend);
        }
        novel.put("recommends", recommends);
        return novel;
    }

    Object chapters(ApiServer.Call call) throws ApiServer.ApiError {
        List<JSONObject> chapters = new ArrayList<>();
        for (Object c : chapters(book(call.need("novel_id")))) {
            JSONObject chapter = (JSONObject) ((JSONObject) c).clone();
            int price = chapter.getIntValue("price");
            chapter.put("status", price > 0 ? "<font color=\"#ef3a3a\">" + price + "书豆</font>" : "免费");
            chapters.add(chapter);
        }
        return Collections.singletonMap("chapters", chapters);
    }

    /** A page (page, from 1) of the book's comments, hottest (sort 0) or newest (sort 1) first. */
    Object comments(ApiServer.Call call) throws ApiServer.ApiError {
        List<JSONObject> all = new ArrayList<>(comments(book(call.need("novel_id")).getString("novel_id")));
        if ("1".equals(call.param("sort"))) {
            all = newest(all);
        } else {
            all.sort(Comparator.comparing((JSONObject c) -> -likeCount(c)));
        }
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        List<JSONObject> shown = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, all.size()); i++) {
            shown.add(comment(all.get(i), call.account));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("comments", shown);
        reply.put("comment_count", all.size());
        return reply;
    }

    Object writeComment(ApiServer.Call call) throws ApiServer.ApiError {
        ApiServer.Account account = call.needAccount();
        String id = book(call.need("novel_id")).getString("novel_id");
        if (call.param("content").trim().isEmpty()) {
            throw new ApiServer.ApiError(1, "请输入书评内容");
        }
        JSONObject comment = new JSONObject(new LinkedHashMap<>());
        comment.put("comment_id", id + "-w" + (++commentCount));
        comment.put("uid", account.uid);
        comment.put("user_name", account.nickname);
        comment.put("avatar_url", account.avatar);
        comment.put("rating", call.param("rating").isEmpty() ? 0 : Float.parseFloat(call.param("rating")));
        comment.put("content", call.param("content"));
        comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comments(id).add(comment);
        return null;
    }

    /** A like by the account; a second like of the same comment is refused. */
    Object like(ApiServer.Call call) throws ApiServer.ApiError {
        ApiServer.Account account = call.needAccount();
        JSONObject comment = findComment(call.need("comment_id"));
        if (!likers(comment).add(account.uid)) {
            throw new ApiServer.ApiError(20007, "已经赞过了");
        }
        return Collections.singletonMap("like_count", likeCount(comment));
    }

    Object commentDetail(ApiServer.Call call) throws ApiServer.ApiError {
        return comment(findComment(call.need("comment_id")), call.account);
    }

    /** Rewards the book from the account's balance; the reply is the account with its new balance. */
    Object reward(ApiServer.Call call) throws ApiServer.ApiError {
        ApiServer.Account account = call.needAccount();
        String id = book(call.need("novel_id")).getString("novel_id");
        int amount = Integer.parseInt(call.need("amount"));
        if (amount <= 0) {
            throw new ApiServer.ApiError(1, "打赏数额有误");
        }
        if (account.balance < amount) {
            throw new ApiServer.ApiError(20005, "书豆余额不足");
        }
        account.balance -= amount;
        rewards(id).merge(account.nickname, amount, Integer::sum);
        return ApiServer.user(account);
    }

    /** The book's chapters (none for a book of data.json that lists none). */
    static JSONArray chapters(JSONObject book) {
        return book.containsKey("chapters") ? book.getJSONArray("chapters") : new JSONArray();
    }

    /** Newest first; of two written in the same second, the later written first. */
    private static List<JSONObject> newest(List<JSONObject> comments) {
        List<JSONObject> newest = new ArrayList<>(comments);
        Collections.reverse(newest);
        newest.sort(Comparator.comparing((JSONObject c) -> c.getString("time")).reversed());
        return newest;
    }

    private List<JSONObject> comments(String bookId) throws ApiServer.ApiError {
        List<JSONObject> list = comments.get(bookId);
        if (list == null) {
            list = new ArrayList<>();
            JSONArray seeded = book(bookId).getJSONArray("comments");
            if (seeded != null) {
                for (Object c : seeded) {
                    list.add((JSONObject) ((JSONObject) c).clone());
                }
            }
            comments.put(bookId, list);
        }
        return list;
    }

    private JSONObject findComment(String commentId) throws ApiServer.ApiError {
        String bookId = commentId.substring(0, Math.max(0, commentId.indexOf('-')));
        for (JSONObject comment : comments(bookId)) {
            if (comment.getString("comment_id").equals(commentId)) {
                return comment;
            }
        }
        throw new ApiServer.ApiError(1, "书评不存在");
    }

    private Set<String> likers(JSONObject comment) {
        return likes.computeIfAbsent(comment.getString("comment_id"), k -> new HashSet<>());
    }

    private int likeCount(JSONObject comment) {
        return comment.getIntValue("likes") + likers(comment).size();
    }

    /** The comment as the app reads it (ChapterGroup), liked or not by the account. */
    private JSONObject comment(JSONObject stored, ApiServer.Account account) {
        JSONObject comment = (JSONObject) stored.clone();
        comment.remove("likes");
        comment.remove("uid");
        comment.put("like_count", likeCount(stored));
        comment.put("liked", account != null && likers(stored).contains(account.uid) ? 1 : 0);
        JSONArray replies = stored.getJSONArray("replies");
        comment.put("reply_count", replies == null ? 0 : replies.size());
        return comment;
    }

    private Map<String, Integer> rewards(String bookId) throws ApiServer.ApiError {
        Map<String, Integer> map = rewards.get(bookId);
        if (map == null) {
            map = new LinkedHashMap<>();
            JSONArray seeded = book(bookId).getJSONArray("rewards");
            if (seeded != null) {
                for (Object r : seeded) {
                    map.merge(((JSONObject) r).getString("nickname"), ((JSONObject) r).getIntValue("amount"), Integer::sum);
                }
            }
            rewards.put(bookId, map);
        }
        return map;
    }

    /** The book's rewarders, most beans first. */
    private List<Map.Entry<String, Integer>> ranked(String bookId) throws ApiServer.ApiError {
        List<Map.Entry<String, Integer>> all = new ArrayList<>(rewards(bookId).entrySet());
        all.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        return all;
    }

    /** The book's top three rewarders, and the link to the page of all of them. */
    private Map<String, Object> rewardRank(String bookId) throws ApiServer.ApiError {
        List<Map.Entry<String, Integer>> all = ranked(bookId);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map.Entry<String, Integer> e : all.subList(0, Math.min(3, all.size()))) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("nickname", e.getKey());
            user.put("amount", e.getValue());
            users.add(user);
        }
        Map<String, Object> rank = new LinkedHashMap<>();
        rank.put("users", users);
        rank.put("rank_url", ApiServer.webLink(host + "/reward/rank?novel_id=" + bookId));
        return rank;
    }

    /** The page of the book's reward ranking: every rewarder, most beans first. */
    String rankPage(ApiServer.Call call) throws ApiServer.ApiError {
        JSONObject book = book(call.need("novel_id"));
        StringBuilder body = new StringBuilder("<ol>");
        for (Map.Entry<String, Integer> e : ranked(book.getString("novel_id"))) {
            body.append("<li>").append(e.getKey()).append(" ").append(e.getValue()).append("书豆</li>");
        }
        return ApiServer.page("《" + book.getString("novel_name") + "》打赏榜", body.append("</ol>").toString(), "");
    }

    /**
     * The page of the book's limited-time discount (limit_type 2): its limit price and the
     * account's balance, with a link (buy=1) that buys the whole book at that price from the
     * balance while the offer lasts. Refused when logged out or when the balance is short.
     */
    String limitPayPage(ApiServer.Call call) throws ApiServer.ApiError {
        ApiServer.Account account = call.needAccount();
        JSONObject book = book(call.need("novel_id"));
        String id = book.getString("novel_id"), name = "《" + book.getString("novel_name") + "》";
        if (book.getIntValue("limit_type") != 2 || System.currentTimeMillis() / 1000 > startSeconds + book.getLongValue("limit_seconds")) {
            throw new ApiServer.ApiError(1, "没有进行中的限时折扣");
        }
        int price = Integer.parseInt(book.getString("limit_price").replaceAll("\\D", ""));
        if (!account.bought(id) && "1".equals(call.param("buy"))) {
            if (account.balance < price) {
                throw new ApiServer.ApiError(20005, "书豆余额不足");
            }
            ApiServer.buy(account, id, price, "购买全本", name + "全本");
        }
        String body = account.bought(id) ? "<p id=\"msg\">已购买，全本可读</p>"
                : "<p>限时价：" + price + "书豆（原价" + book.getIntValue("origin_price") + "书豆）</p><p>余额：" + account.balance
                + "书豆</p><p><a href=\"javascript:go(location.href + '&buy=1')\">购买全本</a></p>";
        return ApiServer.page(name + "限时折扣", body, "");
    }
}
