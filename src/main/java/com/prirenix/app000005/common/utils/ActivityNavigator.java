/*
 * Thin static helpers. Every class-based method builds its Intent the same way through
 * createIntent, then calls startActivity or startActivityForResult on the given activity.
 */
package com.prirenix.app000005.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities by class, with optional extras, for a result or not.
 */
public class ActivityNavigator {

    /**
     * Same as start with no extras.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        start(activity, cls, null);
    }

    public static void start(Activity activity, Class<?> cls, Bundle extras) {
        activity.startActivity(createIntent(activity, cls, extras));
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        startForResult(activity, cls, null, requestCode);
    }

    public static void startForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        activity.startActivityForResult(createIntent(activity, cls, extras), requestCode);
    }

    /**
     * Takes an already built Intent and passes it on unchanged, for callers needing flags or data
     * that createIntent cannot set.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent createIntent(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        // Null extras add nothing, so the intent carries only its target class.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
