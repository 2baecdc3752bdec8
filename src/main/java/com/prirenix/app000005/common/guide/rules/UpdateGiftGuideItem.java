/*
 * Shows the update gift page once for each gift config update time, per user. The stored time is
 * kept under the page name plus the uid.
 */
package com.prirenix.app000005.common.guide.rules;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.active.UpdateGiftActivity;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.guide.ActivityGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;

public class UpdateGiftGuideItem extends ActivityGuideItem {

    public UpdateGiftGuideItem() {
        super(UpdateGiftActivity.class);
    }

    @Override
    public boolean shouldShow() {
        AdConfigResponse.GiftConfig giftConfig = AppConfigCache.getInstance().getGiftConfig();
        // No config, or an id of 0, shows nothing.
        if (giftConfig == null || giftConfig.id == 0) {
            return false;
        } else {
            long updateTime = giftConfig.updateTime;
            // The key appends the uid. A user with no stored stamp reads 0 and sees the page for
            // any updateTime above 0.
            long stamp = PrefUtils.getLong(targetActivity.getSimpleName() + AccountManager.getInstance().getUid(), 0L);
            // The time is saved before returning true, so the same updateTime shows only once for
            // each user.
            if (stamp < updateTime) {
                PrefUtils.putLong(targetActivity.getSimpleName() + AccountManager.getInstance().getUid(), updateTime);
                return true;
            }
            return false;
        }
    }
}
