/*
 * Process-wide singleton for purchases. startPurchase does not contact a store: it at once posts a
 * PayResultEvent whose status follows the static storePaid flag. The activity, sku and item type
 * are ignored.
 */
package com.prirenix.app000005.common.pay;

import android.app.Activity;

import de.greenrobot.event.EventBus;

/**
 * In-app purchases. The store behind it is a stand-in: it answers every purchase unpaid
 * (PayResultEvent FAILED) unless a test's own call to setStorePaid(true) makes it answer paid.
 */
public class PayManager {

    private static PayManager instance;

    /**
     * Static, so it is shared by every instance and keeps its value for the whole process; false
     * by default.
     */
    private static boolean storePaid = false;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * For tests only: whether the store stand-in answers purchases paid.
     */
    public static void setStorePaid(boolean paid) {
        storePaid = paid;
    }

    /**
     * @param itemType "inapp" or "subs"
     */
    public void startPurchase(Activity activity, String skuId, String itemType) {
        // The event is posted before this method returns, so a subscriber must be registered
        // before calling it.
        EventBus.getDefault().post(new PayResultEvent(storePaid ? PayResultEvent.PayStatus.SUCCESS : PayResultEvent.PayStatus.FAILED));
    }

    /**
     * Settles purchases the store left pending; the stand-in store leaves none.
     */
    public void refresh() {
    }
}
