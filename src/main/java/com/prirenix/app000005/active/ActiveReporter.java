/*
 * Sends one named analytics event through MobclickAgent, using the app Context, each time a charge
 * page is shown.
 */
package com.prirenix.app000005.active;

import com.prirenix.app000005.Application;
import com.umeng.analytics.MobclickAgent;

/**
 * Reports activity events to analytics.
 */
public class ActiveReporter {

    public static void onChargePageShown() {
        MobclickAgent.onEvent(Application.getInstance(), "CHARGE_PAGE_SHOW");
    }
}
