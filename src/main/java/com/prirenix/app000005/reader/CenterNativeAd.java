/*
 * Builds a TradPlus ad view for the given unit, wraps it in a FrameLayout and starts loading it at
 * once. Callers place getContainer on the ad page and can call loadAd again to load a new ad in
 * the same view.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.mobileads.TradPlusView;

/**
 * The native ad of the reader's ad pages: a TradPlus ad view of the given unit, centred in a
 * full-page container.
 */
class CenterNativeAd {

    private final FrameLayout container;
    private final TradPlusView adView;

    CenterNativeAd(Context context, String adId) {
        container = new FrameLayout(context);
        adView = new TradPlusView(context);
        adView.setAdUnitId(adId);
        // With WRAP_CONTENT size and CENTER gravity, the ad stays in the middle of the container
        // whatever size the container is laid out to.
        container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The ad starts loading as soon as it is constructed, so a page can show it without a
        // separate call.
        loadAd();
    }

    View getContainer() {
        return container;
    }

    void loadAd() {
        adView.loadAd();
    }
}
