/*
 * Keeps book state in PrefUtils under string keys built from ids, and sends chapter and shelf
 * requests through ApiRequest. Two separate progress records exist. The one under "read_progress_"
 * is written by saveReadProgress(Novel) and read by getReadProgress. The one under
 * "reader_progress_" is written by saveReadProgress(Novel, AudioChapter) and read by getRecord.
 * Cached chapter JSON is keyed by account uid, book id and chapter order through chapterKey, so
 * every cache method sees only the current account's chapters.
 */
package com.prirenix.app000005.common.utils;

import android.content.Context;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.search.SearchResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.RequestCallback;

/**
 * The app's local book data: reading progress and per-book flags, and the reader's chapter cache
 * (chapter JSON by account, book id and chapter order) with the chapter requests.
 */
public class BookCacheUtils {

    public static boolean isConsumptionReminded(String novelId) {
        // False until setConsumptionReminded marks the book; nothing here resets it.
        return PrefUtils.getBoolean("consumption_reminded_" + novelId, false);
    }

    public static void setConsumptionReminded(String novelId) {
        PrefUtils.putBoolean("consumption_reminded_" + novelId, true);
    }

    public static void saveReadProgress(Novel novel) {
        // Stored as "order:position" under the book's novelId; lastOrderNum 12 and lastPosition
        // 340 give "12:340", which getReadProgress splits back.
        PrefUtils.putString("read_progress_" + novel.novelId, novel.lastOrderNum + ":" + novel.lastPosition);
    }

    // The reader's chapter cache, progress and chapter requests.

    public static boolean hasChapter(String novelId, String order) {
        // Counts as cached whenever any string is stored under the key; the JSON itself is not
        // checked.
        return readChapter(novelId, order) != null;
    }

    public static String readChapter(String novelId, String order) {
        return PrefUtils.getString(chapterKey(novelId, order), null);
    }

    public static void saveChapter(String novelId, String order, String json) {
        PrefUtils.putString(chapterKey(novelId, order), json);
    }

    public static void deleteChapter(String novelId, String order) {
        PrefUtils.putString(chapterKey(novelId, order), null);
    }

    /** Each account's chapters apart (a guest's too): what one has bought another may not have. */
    private static String chapterKey(String novelId, String order) {
        // Key form is chapter_<uid>_<novelId>_<order>, so logging in as another account switches
        // to another set of cached chapters.
        return "chapter_" + AccountManager.getInstance().getUid() + "_" + novelId + "_" + order;
    }

    /**
     * The reader's place in a book: the chapter order and page index it shows, once its chapter
     * is loaded.
     */
    public static void saveReadProgress(Novel novel, AudioChapter chapter) {
        // A null chapter, one not loaded yet, leaves the last stored place untouched.
        if (chapter != null) {
            // Keyed by novel.id, not novelId as in the other saveReadProgress; getRecord reads
            // this key.
            PrefUtils.putString("reader_progress_" + novel.id, chapter.order + ":" + novel.currentPageIndex);
        }
    }

    /**
     * @return the id of a bookmark in the chapter between the two fractions of it, or 0
     */
    public static long findBookmark(int order, float from, float to, List<Novel.Bookmark> bookmarks) {
        // Returns the first match in list order; both bounds are inclusive, so with order 3, from
        // 0.25 and to 0.5, a chapter-3 bookmark at 0.5 matches.
        for (Novel.Bookmark bookmark : bookmarks) {
            if (bookmark.chapterOrder == order && bookmark.progress >= from && bookmark.progress <= to) {
                return bookmark.id;
            }
        }
        return 0;
    }

    /**
     * A chapter's text or, while it is not bought, its pay page data.
     */
    public static void fetchChapter(Map<String, String> params, HttpCallback<AudioChapter> callback) {
        // The caller builds the params; ApiRequest only adds the common ones.
        new ApiRequest("/book/read").send(params, callback);
    }

    /**
     * A chapter's paragraph talks and the book recommended under it.
     */
    public static void loadChapterExtras(String novelId, String order, HttpCallback<SearchResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        // The order goes as given, in string form, under order_num.
        params.put("order_num", order);
        new ApiRequest("/book/chapter_extras").send(params, callback);
    }

    /**
     * The progress saveReadProgress stored (lastOrderNum, lastPosition), or null when none.
     */
    public static Novel getReadProgress(String novelId) {
        String saved = PrefUtils.getString("read_progress_" + novelId, null);
        if (saved == null) {
            return null;
        }
        // Splits "12:340" into ["12", "340"]; a stored value without a colon or with non-numbers
        // throws when parsed.
        String[] parts = saved.split(":");
        // Only novelId, lastOrderNum and lastPosition are set on this new Novel; every other field
        // keeps its default.
        Novel progress = new Novel();
        progress.novelId = novelId;
        progress.lastOrderNum = Integer.parseInt(parts[0]);
        progress.lastPosition = Integer.parseInt(parts[1]);
        return progress;
    }

    /**
     * The reader's place in the book ("order:page", as the reader keeps it), or null when the book
     * has not been read here.
     */
    public static String getRecord(String novelId) {
        // The raw "order:page" string is returned unparsed; callers split it themselves.
        return PrefUtils.getString("reader_progress_" + novelId, null);
    }

    /**
     * Puts the book on the user's shelf; the server answers 20004 when it is there already.
     */
    public static void addToShelf(String novelId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        new ApiRequest("/bookshelf/add").send(params, callback);
    }

    /**
     * Fetches the book's chapter list (the reply's chapters).
     */
    public static void fetchChapters(Context context, String novelId, HttpCallback<Novel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        // Only novel_id is sent; the context parameter plays no part in the request.
        new ApiRequest("/book/chapters").send(params, callback);
    }
}
