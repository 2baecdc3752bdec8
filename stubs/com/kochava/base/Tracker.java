/* Stand-in for the Kochava attribution SDK (not rebuilt): records events, sends nothing. */
package com.kochava.base;

import java.util.ArrayList;
import java.util.List;

/**
 * SendEvent records the event in memory and sends nothing. getSentEvents (not in the SDK) lets a
 * test read what was recorded.
 */
public final class Tracker {
    private static final List<Event> sentEvents = new ArrayList<>();

    private Tracker() {
    }

    public static void sendEvent(Event event) {
        sentEvents.add(event);
    }

    public static List<Event> getSentEvents() {
        return sentEvents;
    }

    /** An event of one of the SDK's standard types (e.g. 9 search). */
    public static final class Event {
        private final int eventType;

        public Event(int eventType) {
            this.eventType = eventType;
        }

        public int getEventType() {
            return eventType;
        }
    }
}
