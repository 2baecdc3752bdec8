/*
 * Converts density-independent sizes to whole pixels for the current screen.
 */
package com.prirenix.app000005.common.utils;

import android.content.Context;

/**
 * dp to pixel conversion for the screen's density.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width of the screen edge that starts a swipe-back: 20 dp.
     */
    public static int getSwipeEdgeSize(Context context) {
        return dip2px(context, 20);
    }
}
