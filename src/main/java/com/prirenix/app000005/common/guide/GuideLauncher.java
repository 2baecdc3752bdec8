/*
 * Starts one-time guide screens and guide queues. showGuide and showLandscapeGuide pass layout ids
 * to a portrait or landscape guide activity and record a per-user flag so the same set is not
 * shown again. isGuideShown reads that flag, and startQueue hands items to PageQueueMainActivity.
 */
package com.prirenix.app000005.common.guide;

import android.app.Activity;
import android.os.Bundle;

import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.common.utils.UserKeyUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class GuideLauncher {

    public static void showGuide(Activity activity, int... guideLayoutIds) {
        String userKey = UserKeyUtils.getUserKey();
        // The key is the user key plus the id list, so ids 5,7 give "<user>_[5, 7]". Order
        // matters: [7, 5] is a different key.
        String key = userKey + "_" + Arrays.toString(guideLayoutIds);
        if (!PrefUtils.getBoolean(key, false)) {
            ArrayList<Integer> guideLayoutIDs = new ArrayList<>();
            for (int layoutId : guideLayoutIds) {
                guideLayoutIDs.add(layoutId);
            }
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("guideLayoutIDs", guideLayoutIDs);
            ActivityNavigator.start(activity, InnerGuideActivity.class, bundle);
            // The flag is set when the guide starts, not when it closes, so it counts as shown
            // even if it is dismissed at once.
            PrefUtils.putBoolean(key, true);
        }
    }

    public static void showLandscapeGuide(Activity activity, int... guideLayoutIds) {
        String userKey = UserKeyUtils.getUserKey();
        String key = userKey + "_" + Arrays.toString(guideLayoutIds);
        if (!PrefUtils.getBoolean(key, false)) {
            ArrayList<Integer> guideLayoutIDs = new ArrayList<>();
            for (int layoutId : guideLayoutIds) {
                guideLayoutIDs.add(layoutId);
            }
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("guideLayoutIDs", guideLayoutIDs);
            ActivityNavigator.start(activity, InnerGuideLandscapeActivity.class, bundle);
            PrefUtils.putBoolean(key, true);
        }
    }

    public static void startQueue(Activity activity, GuideItem... queueItems) {
        Bundle bundle = new Bundle();
        // The items travel as a serializable array and are read back under the same key.
        bundle.putSerializable("queueItems", queueItems);
        ActivityNavigator.start(activity, PageQueueMainActivity.class, bundle);
    }

    public static boolean isGuideShown(int... guideLayoutIds) {
        String userKey = UserKeyUtils.getUserKey();
        String key = userKey + "_" + Arrays.toString(guideLayoutIds);
        // The key must be built exactly as showGuide builds it, or the lookup always misses.
        return PrefUtils.getBoolean(key, false);
    }
}
