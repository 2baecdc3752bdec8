/*
 * Decides whether the auto check-in page joins the guide queue. It shows the page once for each
 * new reward config update time.
 */
package com.prirenix.app000005.common.guide.rules;

import com.prirenix.app000005.active.AutoCheckInActivity;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.guide.ActivityGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;

public class AutoCheckInGuideItem extends ActivityGuideItem {

    public AutoCheckInGuideItem() {
        super(AutoCheckInActivity.class);
    }

    @Override
    public boolean shouldShow() {
        AdConfigResponse.RewardConfig rewardConfig = AppConfigCache.getInstance().getRewardConfig();
        // No config, or an id of 0, means there is nothing to show.
        if (rewardConfig == null || rewardConfig.id == 0) {
            return false;
        } else {
            long updateTime = rewardConfig.updateTime;
            long stamp = PrefUtils.getLong(targetActivity.getSimpleName(), 0L);
            // The new time is stored before returning true. With a stored 100 and an updateTime of
            // 200, the page shows once, and later checks fail because 200 < 200 is false.
            if (stamp < updateTime) {
                PrefUtils.putLong(targetActivity.getSimpleName(), updateTime);
                return true;
            }
            return false;
        }
    }
}
