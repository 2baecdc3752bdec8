/* Stand-in for the TradPlus ads SDK (not rebuilt): ads load, show and reward at once. */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The native ad view. Nothing is fetched; loadAd reports the ad loaded on the main thread at once.
 */
public class TradPlusView extends FrameLayout {
    private FSAdViewListener listener;

    public TradPlusView(Context context) {
        super(context);
    }

    public TradPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter and the two below store nothing; the SDK uses the unit, size and layout to load
     * and show the ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(int width, int height) {
    }

    public void setAdLayoutName(String layoutName) {
    }

    public void setAdViewListener(FSAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdViewLoaded(TradPlusView.this);
                }
            }
        });
    }

    public interface FSAdViewListener {
        void onAdViewLoaded(TradPlusView view);

        void onAdViewFailed(TradPlusView view, TradPlusErrorCode errorCode);

        void onAdViewClicked(TradPlusView view);

        void onAdViewExpanded(TradPlusView view);

        void onAdViewCollapsed(TradPlusView view);

        void onAdsSourceLoaded(Object source);
    }
}
