package com.prirenix.app000005.common.utils;

import android.content.Context;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.model.Novel;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.RequestCallback;

/**
 * The app's local book data: reading progress and per-book flags.
 */
public class BookCacheUtils {

    public static boolean isConsumptionReminded(String novelId) {
        return PrefUtils.getBoolean("consumption_reminded_" + novelId, false);
    }

    public static void setConsumptionReminded(String novelId) {
        PrefUtils.putBoolean("consumption_reminded_" + novelId, true);
    }

    public static void saveReadProgress(Novel novel) {
        PrefUtils.putString("read_progress_" + novel.novelId, novel.lastOrderNum + ":" + novel.lastPosition);
    }

    /**
     * The reader's place in the book ("order:page", as the reader keeps it), or null when the book
     * has not been read here.
     */
    public static String getRecord(String novelId) {
        return PrefUtils.getString("reader_progress_" + novelId, null);
    }

    /**
     * Puts the book on the logged-in user's shelf; the server answers 20004 when it is there
     * already.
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
        new ApiRequest("/book/chapters").send(params, callback);
    }

    /**
     * Whether the chapter's text is in the local cache.
     */
    public static boolean hasChapter(String novelId, String order) {
        return PrefUtils.getString("chapter_" + novelId + "_" + order, null) != null;
    }
}
