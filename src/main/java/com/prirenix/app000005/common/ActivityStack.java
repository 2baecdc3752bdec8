/*
 * Static, process-wide list of live activities that any code can query without a reference to one.
 * Lookups walk from the end, so the newest entry wins. Correctness depends on every add being
 * matched by a remove, or finished activities stay reachable here.
 */
package com.prirenix.app000005.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first. BaseActivity adds itself on create and removes itself on
 * destroy.
 */
public class ActivityStack {

    /**
     * Oldest at index 0, newest at the end; shared by all callers through the static methods.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        // List.remove drops the first equal entry; removing an activity that is not listed leaves
        // the list unchanged.
        activities.remove(activity);
    }

    /**
     * @return the newest activity, or null when there is none
     */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * @return the newest activity that is an instance of the class, or null
     */
    public static Activity findActivity(Class<?> cls) {
        // Walks from newest to oldest so that, with several matches, the most recent one is
        // returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps the activity in the orientation it has now.
     */
    public static void lockOrientation(Activity activity) {
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current instead of forcing
        // portrait or landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
