/*
 * Creates a TradPlus banner view for the given ad unit, adds it to the caller's container at full
 * width and starts loading it at once.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.ViewGroup;

import com.tradplus.ads.mobileads.TradPlusView;

/**
 * A TradPlus banner of the given ad unit, loaded into its container at once; the position names
 * the screen spot it fills.
 */
public class ReaderBannerAd {

    /**
     * Where the banner sits.
     */
    public enum AdPosition {
        COMIC_DETAIL_CENTER_BANNER, NOVEL_DETAIL_CENTER_BANNER
    }

    public ReaderBannerAd(Context context, ViewGroup container, AdPosition position, String adId) {
        TradPlusView adView = new TradPlusView(context);
        adView.setAdUnitId(adId);
        // The banner takes the container's full width and its own height; the container must be a
        // ViewGroup that accepts plain LayoutParams.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Loading starts in the constructor, so the caller keeps no reference to the banner and
        // has nothing left to call.
        adView.loadAd();
    }
}
