package com.prirenix.app000005.common.utils;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.model.Novel;

import java.util.HashMap;
import java.util.Map;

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
}
