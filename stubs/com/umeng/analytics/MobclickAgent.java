/* Stand-in for the Umeng analytics SDK (not rebuilt): accepts events, keeps and sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Each call is accepted; nothing is kept or sent.
 */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
