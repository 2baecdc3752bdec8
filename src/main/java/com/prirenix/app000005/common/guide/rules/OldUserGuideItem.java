/*
 * Shows the old-user guide only to logged-out users that the config marks as old, until its flag
 * is set.
 */
package com.prirenix.app000005.common.guide.rules;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.active.OldUserGuideActivity;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.guide.ActivityGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;

public class OldUserGuideItem extends ActivityGuideItem {
    public OldUserGuideItem() {
        super(OldUserGuideActivity.class);
    }

    @Override
    public boolean shouldShow() {
        // Being logged in sets the flag for good, so later checks return false even after logout.
        if (AccountManager.getInstance().isLoggedIn() || PrefUtils.getBoolean(targetActivity.getSimpleName(), false)) {
            PrefUtils.putBoolean(targetActivity.getSimpleName(), true);
            return false;
        }

        return AppConfigCache.getInstance().isOldUser();
    }
}
