/* Stand-in for the TradPlus ads SDK (not rebuilt): ads load, show and reward at once. */
package com.tradplus.ads.network;

/**
 * Told when the ad config has loaded and an ad may be loaded.
 */
public interface CanLoadListener {
    void canLoad();
}
