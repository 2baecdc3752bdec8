/* Stand-in for the Umeng analytics SDK (not rebuilt): records events, sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each event is recorded in memory and nothing is sent. getRecordedEvents (not in the SDK) lets a
 * test read what was recorded. Page resume/pause are not events and are ignored.
 */
public final class MobclickAgent {
    private static final List<Event> recordedEvents = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        recordedEvents.add(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        recordedEvents.add(new Event(eventId, label, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        recordedEvents.add(new Event(eventId, null, attributes, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        recordedEvents.add(new Event(eventId, null, attributes, value));
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static List<Event> getRecordedEvents() {
        return recordedEvents;
    }

    /** One recorded event: its id, and the label, attributes or value it was sent with. */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, String label, Map<String, String> attributes, int value) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
            this.value = value;
        }
    }
}
