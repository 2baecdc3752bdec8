/*
 * Wraps a TradPlus interstitial ad so callers can preload it, show it on demand and learn of
 * rewards through EventBus. The constructor wires the ad listener and a can-load callback, then
 * starts config loading. loadAd and showAd store the reward params and drive loading and showing.
 * Two flags link a show that was asked for too early to the later load callbacks.
 */
package com.prirenix.app000005.common.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prirenix.app000005.common.utils.ToastUtils;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.network.CanLoadListener;

import de.greenrobot.event.EventBus;

/**
 * Keeps one shared instance, rebuilt whenever the activity or placement changes. Reward params
 * from the last started load, or from showAd when the ad is ready, are copied into the RewardEvent.
 */
public class InterstitialAd {
    /**
     * Shared by every getInstance call, so only one wrapper is held at a time.
     */
    private static InterstitialAd instance;
    private Context context;
    private TradPlusInterstitialExt interstitialExt;
    /**
     * Set by showAd when the ad was not ready. The next loaded callback uses it up, and a failed
     * load clears it.
     */
    private boolean showWhenLoaded = false;
    /**
     * True from a loadAd call until its loaded or failed callback, so showAd does not start a
     * second load.
     */
    private boolean loadRequested = false;
    /**
     * Copied into the RewardEvent when the reward callback fires. Null or empty values are posted
     * as empty strings.
     */
    private String rewardParam1;
    private String rewardParam2;
    private String rewardParam3;
    private String placementId;

    /**
     * Reuses the cached instance only when both the activity and the placement id match. Otherwise
     * it destroys the old ad and replaces it with a new instance that starts loading its config.
     */
    public static InterstitialAd getInstance(Activity activity, String adKeyId) {
        if (instance != null && instance.context == activity
                && TextUtils.equals(instance.placementId, adKeyId)) {
            return instance;
        } else {
            if (instance != null) {
                instance.interstitialExt.destroy();
            }
            instance = new InterstitialAd(activity, adKeyId);
            return instance;
        }
    }

    private InterstitialAd(final Activity activity, String adKeyId) {
        this.context = activity;
        this.placementId = adKeyId;
        interstitialExt = new TradPlusInterstitialExt(activity, adKeyId);
        interstitialExt.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(TradPlusInterstitial interstitialAd) {
                loadRequested = false;
                if (showWhenLoaded) {
                    interstitialExt.show();
                    showWhenLoaded = false;
                }
            }

            @Override
            public void onInterstitialFailed(TradPlusInterstitial tradPlusInterstitial, TradPlusErrorCode errorCode) {
                loadRequested = false;
                // A failed load drops any show that was waiting, so the caller must call showAd
                // again.
                showWhenLoaded = false;
            }

            @Override
            public void onInterstitialShown(TradPlusInterstitial tradPlusInterstitial) {

            }

            @Override
            public void onInterstitialRewarded(TradPlusInterstitial tradPlusInterstitial,
                                               String reward_amount, int reward_number) {
                RewardEvent event = new RewardEvent();
                event.rewardParam1 = TextUtils.isEmpty(rewardParam1) ? "" : rewardParam1;
                event.rewardParam2 = TextUtils.isEmpty(rewardParam2) ? "" : rewardParam2;
                event.rewardParam3 = TextUtils.isEmpty(rewardParam3) ? "" : rewardParam3;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onInterstitialClicked(TradPlusInterstitial tradPlusInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(TradPlusInterstitial tradPlusInterstitial) {

            }
        });
        interstitialExt.setCanLoadListener(new CanLoadListener() {
            @Override
            public void canLoad() {
                // Load runs whenever the SDK reports that it can load, not only through loadAd.
                // That path leaves loadRequested unchanged.
                interstitialExt.load();
            }
        });
        // Starts fetching the placement config when the object is built, before any loadAd call.
        interstitialExt.loadConfig();
    }

    public void loadAd(String rewardParam1, String rewardParam2, String rewardParam3) {
        this.rewardParam1 = rewardParam1;
        this.rewardParam2 = rewardParam2;
        this.rewardParam3 = rewardParam3;
        loadRequested = true;
        interstitialExt.load();
    }

    public void showAd(String rewardParam1, String rewardParam2, String rewardParam3) {
        if (interstitialExt.isReady()) {
            this.rewardParam1 = rewardParam1;
            this.rewardParam2 = rewardParam2;
            this.rewardParam3 = rewardParam3;
            interstitialExt.show();
        } else {
            // Tells the user the ad is not ready yet, then marks it to be shown as soon as it
            // loads.
            ToastUtils.show("\u6211\u5011\u6b63\u5728\u5f88\u52aa\u529b\u7684\u70ba\u60a8\u7372\u53d6\u5ee3\u544a!");
            showWhenLoaded = true;
            // The params are stored only when no load is in flight. For example, if
            // loadAd("x","y","z") is still pending, showAd("a","b","c") keeps x, y, z for the
            // reward.
            if (!loadRequested) {
                loadAd(rewardParam1, rewardParam2, rewardParam3);
            }
        }
    }
}
