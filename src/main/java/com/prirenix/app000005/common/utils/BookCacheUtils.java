package com.prirenix.app000005.common.utils;

import android.content.Context;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.model.Novel;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.RequestCallback;
import platform.http.handler.EmptyResponseHandler;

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
     * The progress saveReadProgress stored (lastOrderNum, lastPosition), or null when none.
     */
    public static Novel getReadProgress(String novelId) {
        String saved = PrefUtils.getString("read_progress_" + novelId, null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split(":");
        Novel progress = new Novel();
        progress.novelId = novelId;
        progress.lastOrderNum = Integer.parseInt(parts[0]);
        progress.lastPosition = Integer.parseInt(parts[1]);
        return progress;
    }

    /**
     * Puts the book on the shelf on the server.
     */
    public static void addToBookshelf(String novelId, EmptyResponseHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        new ApiRequest("/bookshelf/add").send(params, handler);
    }

    /**
     * The reader's place in the book ("order:page", as the reader keeps it), or null when the book
     * has not been read here.
     */
    public static String getRecord(String novelId) {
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
        new ApiRequest("/book/chapters").send(params, callback);
    }

    /**
     * Whether the chapter's text is in the local cache.
     */
    public static boolean hasChapter(String novelId, String order) {
        return PrefUtils.getString("chapter_" + novelId + "_" + order, null) != null;
    }
}
