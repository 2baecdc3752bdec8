package com.prirenix.app000005.active;

/**
 * Activity state kept while the app runs: the offset of the local clock from the server's (local
 * minus server, ms) and how often a charge page was shown.
 */
public class ActiveManager {

    public static long serverTimeOffset;
    public static int chargePageShownCount;

    public static void onChargePageShown() {
        chargePageShownCount++;
    }
}
