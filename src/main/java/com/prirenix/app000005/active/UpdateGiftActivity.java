package com.prirenix.app000005.active;

import android.os.Bundle;

/**
 * Guide queue page of the update gift (AppConfigCache's GiftConfig).
 */
public class UpdateGiftActivity extends GuideCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCard("更新礼包", "感谢更新，礼包已发放到你的账户", null);
    }
}
