/*
 * Holds one static clock offset and an empty hook for charge-page views; both are plain statics
 * with no synchronization.
 */
package com.prirenix.app000005.active;

/**
 * Activity state kept while the app runs: the offset of the local clock from the server's (local
 * minus server, ms).
 */
public class ActiveManager {

    public static long serverTimeOffset;

    /** Told when a charge page is shown; nothing in the app reads a count of them. */
    public static void onChargePageShown() {
    }
}
