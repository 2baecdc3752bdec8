/*
 * Records the battery level from the battery broadcasts as a fraction in level, which stays 1
 * until the first broadcast arrives.
 */
package com.prirenix.app000005.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, as a fraction from 0 to 1, for the reader's status line.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    public float level = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 45 on scale 100 gives 0.45. If the level extra is missing, it defaults to
        // the scale, which gives 1.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, scale) / (float) scale;
    }
}
