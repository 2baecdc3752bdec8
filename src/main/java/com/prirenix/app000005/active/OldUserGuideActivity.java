/*
 * Fills the guide card with fixed welcome-back text and no link, so its button only closes it and
 * the queue moves on.
 */
package com.prirenix.app000005.active;

import android.os.Bundle;

/**
 * Guide queue page for a returning user who has not logged in (AppConfigCache.isOldUser).
 */
public class OldUserGuideActivity extends GuideCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCard("欢迎回来", "登录后即可找回你的书架和阅读记录", null);
    }
}
