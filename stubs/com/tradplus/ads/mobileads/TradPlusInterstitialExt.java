/* Stand-in for the TradPlus ads SDK (not rebuilt): ads load, show and reward at once. */
package com.tradplus.ads.mobileads;

import android.app.Activity;

import com.tradplus.ads.network.CanLoadListener;

/**
 * The interstitial with its ad config. loadConfig has no config to fetch and tells the
 * CanLoadListener on the main thread that loading may start.
 */
public class TradPlusInterstitialExt extends TradPlusInterstitial {
    private CanLoadListener canLoadListener;

    public TradPlusInterstitialExt(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setCanLoadListener(CanLoadListener canLoadListener) {
        this.canLoadListener = canLoadListener;
    }

    public void loadConfig() {
        post(new Runnable() {
            @Override
            public void run() {
                if (canLoadListener != null) {
                    canLoadListener.canLoad();
                }
            }
        });
    }
}
