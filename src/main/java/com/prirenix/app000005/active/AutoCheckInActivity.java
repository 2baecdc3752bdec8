/*
 * Fills the shared guide card with fixed check-in text and no link, so its button only closes the
 * card.
 */
package com.prirenix.app000005.active;

import android.os.Bundle;

/**
 * Guide queue page of the check-in reward (AppConfigCache's RewardConfig).
 */
public class AutoCheckInActivity extends GuideCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCard("每日签到", "每天打开即自动签到，连续签到奖励更多", null);
    }
}
