/* Stand-in for the Kochava attribution SDK (not rebuilt): accepts events, keeps and sends nothing. */
package com.kochava.base;

/**
 * SendEvent accepts the event; nothing is kept or sent.
 */
public final class Tracker {

    private Tracker() {
    }

    public static void sendEvent(Event event) {
    }

    /** An event of one of the SDK's standard types (e.g. 9 search). */
    public static final class Event {
        public Event(int eventType) {
        }
    }
}
