/*
 * Shows the reading schedule page when the static scheduleInfo has a title and url and the page's
 * flag is unset.
 */
package com.prirenix.app000005.common.guide.rules;

import android.text.TextUtils;

import com.prirenix.app000005.active.ReadScheduleActivity;
import com.prirenix.app000005.common.guide.ActivityGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.account.model.UserInfo;

public class ReadScheduleGuideItem extends ActivityGuideItem {
    /**
     * Must be set before shouldShow runs. While it is null, the page is skipped.
     */
    public static UserInfo.ScheduleInfo scheduleInfo;

    public ReadScheduleGuideItem() {
        super(ReadScheduleActivity.class);
    }

    @Override
    public boolean shouldShow() {
        return scheduleInfo != null && !TextUtils.isEmpty(scheduleInfo.title) && !TextUtils.isEmpty(scheduleInfo.url)
                && !PrefUtils.getBoolean(targetActivity.getSimpleName(), false);
    }
}
