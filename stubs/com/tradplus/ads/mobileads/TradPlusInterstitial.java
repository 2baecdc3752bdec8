/* Stand-in for the TradPlus ads SDK (not rebuilt): ads load, show and reward at once. */
package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded interstitial. Nothing is fetched or shown; load reports loaded on the main thread,
 * show reports shown, rewarded and dismissed at once. An ad is shown once, then it has to be loaded
 * again.
 */
public class TradPlusInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    /**
     * The activity and ad unit id are ignored, where the SDK loads the ad of that unit.
     */
    public TradPlusInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(TradPlusInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void show() {
        if (!isReady()) {
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(TradPlusInterstitial.this);
                    listener.onInterstitialRewarded(TradPlusInterstitial.this, "reward", 1);
                    listener.onInterstitialDismissed(TradPlusInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Runs the callback later on the main thread; destroy drops the pending ones. */
    protected void post(Runnable callback) {
        if (!destroyed) {
            handler.post(callback);
        }
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(TradPlusInterstitial interstitial);

        void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode);

        void onInterstitialShown(TradPlusInterstitial interstitial);

        void onInterstitialClicked(TradPlusInterstitial interstitial);

        void onInterstitialDismissed(TradPlusInterstitial interstitial);

        void onInterstitialRewarded(TradPlusInterstitial interstitial, String currencyName, int amount);
    }
}
