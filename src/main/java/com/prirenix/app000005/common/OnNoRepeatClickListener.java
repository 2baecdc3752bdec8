/*
 * Debounces clicks per listener instance: onClick lets a click through only when at least 500 ms
 * have passed since the last accepted one, and only then calls onNoRepeatClick.
 */
package com.prirenix.app000005.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within 500 ms of the last one it accepted.
 */
public abstract class OnNoRepeatClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    /**
     * Starts at -500 so the first click always passes; at elapsed time 300 ms, 300 - (-500) = 800
     * >= 500.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot block or free clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onNoRepeatClick(v);
        }
    }

    public abstract void onNoRepeatClick(View v);
}
