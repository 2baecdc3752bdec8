/*
 * Shows the schedule card from the static scheduleInfo that HomeActivity copies from the account
 * before the queue starts.
 */
package com.prirenix.app000005.active;

import android.os.Bundle;

import com.prirenix.app000005.common.guide.rules.ReadScheduleGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;

/**
 * Guide queue page of the reading schedule (ReadScheduleGuideItem.scheduleInfo). It sets the
 * flag that the rule reads, so it is shown once.
 */
public class ReadScheduleActivity extends GuideCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on create, before any tap, so leaving the card still counts as shown.
        PrefUtils.putBoolean(getClass().getSimpleName(), true);
        // scheduleInfo must not be null here. The button opens its url when that is not empty.
        showCard(ReadScheduleGuideItem.scheduleInfo.title, "按计划阅读，领取阅读奖励", ReadScheduleGuideItem.scheduleInfo.url);
    }
}
