package com.prirenix.app000005.common.utils;

import com.prirenix.app000005.model.Novel;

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
}
